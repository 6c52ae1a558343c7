/*
 * Describes one substitution: the player coming in and the one going out, with team, period and
 * added minutes. It is carried through a Parcel. Equality and hashCode use only minute, inPlayerID
 * and outPlayerID.
 */
package com.ralnolin.oncefutbol.entidades.incidentes;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class Substitution implements Parcelable {
    /**
     * Example: two records with minute "63", incoming player "10" and outgoing player "7" are
     * equal even if their names, team or plusMinutes differ.
     */
    @EqualsAndHashCode.Include
    String minute;
    String teamID;
    @EqualsAndHashCode.Include
    String inPlayerID;
    String inPlayerName;
    @EqualsAndHashCode.Include
    String outPlayerID;
    String outPlayerName;
    String period;
    String plusMinutes;

    /**
     * The field order here must mirror writeToParcel, eight strings in all. Any added field needs
     * a matching read and write at the same position.
     */
    protected Substitution(Parcel in) {
        minute = in.readString();
        teamID = in.readString();
        inPlayerID = in.readString();
        inPlayerName = in.readString();
        outPlayerID = in.readString();
        outPlayerName = in.readString();
        period = in.readString();
        plusMinutes = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(minute);
        dest.writeString(teamID);
        dest.writeString(inPlayerID);
        dest.writeString(inPlayerName);
        dest.writeString(outPlayerID);
        dest.writeString(outPlayerName);
        dest.writeString(period);
        dest.writeString(plusMinutes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Substitution> CREATOR = new Creator<Substitution>() {
        @Override
        public Substitution createFromParcel(Parcel in) {
            return new Substitution(in);
        }

        @Override
        public Substitution[] newArray(int size) {
            return new Substitution[size];
        }
    };
}
