/*
 * Holds a formation, a coach name and players keyed by string, with Lombok accessors and
 * Parcelable support. writeToParcel writes the two strings and then the player map, and the
 * constructor reads them back in that same order.
 */
package com.ralnolin.oncefutbol.entidades;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Lineup implements Parcelable {
    private static final long serialVersionUID = -2169093948413235600L;
    String formation;
    String coach;
    LinkedHashMap<String,Player> players;

    protected Lineup(Parcel in) {
        formation = in.readString();
        coach = in.readString();
        // The map goes through Java serialization rather than typed parcelling, so every Player
        // value must be Serializable. The cast back to LinkedHashMap is unchecked.
        players = (LinkedHashMap<String,Player>) in.readSerializable();
    }

    public static final Creator<Lineup> CREATOR = new Creator<Lineup>() {
        @Override
        public Lineup createFromParcel(Parcel in) {
            return new Lineup(in);
        }

        @Override
        public Lineup[] newArray(int size) {
            return new Lineup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(formation);
        dest.writeString(coach);
        dest.writeSerializable(players);
    }
}
