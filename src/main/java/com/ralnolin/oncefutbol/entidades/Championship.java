/*
 * Data holder for a competition. Lombok generates the accessors, equals, hashCode, toString and
 * both constructors, and the Parcelable code flattens the object so it can be passed between
 * Android components. writeToParcel and the Parcel constructor must handle the fields in exactly
 * the same order and with the same encodings, because any mismatch shifts every later read.
 * Matches travel as a count followed by key/value pairs, while teams and leagues travel as typed
 * lists rebuilt with their CREATORs.
 */
package com.ralnolin.oncefutbol.entidades;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Championship implements Parcelable {
    String id;
    String name;
    int ordinal;
    boolean active;
    LinkedHashMap<String, Match> matches;
    List<Team> teams;
    List<League> leagues;
    boolean selecionada;
    int fanTeams;

    protected Championship(Parcel in) {
        id = in.readString();
        name = in.readString();
        ordinal = in.readInt();
        // Booleans are stored as one byte, 1 or 0, and any nonzero byte reads back as true.
        active = in.readByte() != 0;
        int size = in.readInt();
        // A count of zero leaves matches null, so a null map and an empty map both arrive as null
        // after a round trip.
        if (size != 0) {
            // A LinkedHashMap keeps insertion order, so the matches come back in the order they
            // were written.
            matches = new LinkedHashMap<>(size);
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                Match value = in.readParcelable(Match.class.getClassLoader());
                matches.put(key, value);
            }
        }
        teams = in.createTypedArrayList(Team.CREATOR);
        leagues = in.createTypedArrayList(League.CREATOR);
        selecionada = in.readByte() != 0;
        fanTeams = in.readInt();
    }

    public static final Creator<Championship> CREATOR = new Creator<Championship>() {
        @Override
        public Championship createFromParcel(Parcel in) {
            return new Championship(in);
        }

        @Override
        public Championship[] newArray(int size) {
            return new Championship[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(ordinal);
        dest.writeByte((byte) (active ? 1 : 0));
        if (matches != null) {
            dest.writeInt(matches.size());
            for (Map.Entry<String, Match> entry : matches.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        } else {
            // the reader always expects a size
            dest.writeInt(0);
        }
        dest.writeTypedList(teams);
        dest.writeTypedList(leagues);
        dest.writeByte((byte) (selecionada ? 1 : 0));
        dest.writeInt(fanTeams);
    }
}
