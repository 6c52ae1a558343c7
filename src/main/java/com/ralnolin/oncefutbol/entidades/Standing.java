/*
 * Holds one team's row in a championship table as Lombok data with text statistics, sorts rows by
 * points, and carries itself across an Android Parcel. writeToParcel and the Parcel constructor,
 * reached through CREATOR, must handle the thirteen fields in the same order, with position and
 * viewType placed between nombreEquipo and championshipId.
 */
package com.ralnolin.oncefutbol.entidades;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Standing implements Comparable<Standing>, Parcelable {

    public static final int DATO=0;
    public static final int CABECERA_TABLA=1;
    public static final int TITULO_GRUPO=2;

    /**
     * Every statistic is kept as a String, and compareTo is the only place that parses one
     * (points).
     */
    String teamID;
    String group;
    String points;
    String played;
    String wins;
    String draws;
    String losses;
    String goalsFor;
    String goalsAgainst;
    String nombreEquipo;
    String championshipId;

    int position;
    int viewType;

    // Orders by points, highest first
    @Override
    public int compareTo(Standing standing) {
        // Subtracts this row's points from the other row's points, so with this at 3 and the other
        // at 7 the result is 4 and this row sorts after. A null or non-numeric points value throws
        // NumberFormatException and stops the sort.
        return Integer.parseInt(standing.getPoints()) - Integer.parseInt(this.points);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.teamID);
        dest.writeString(this.group);
        dest.writeString(this.points);
        dest.writeString(this.played);
        dest.writeString(this.wins);
        dest.writeString(this.draws);
        dest.writeString(this.losses);
        dest.writeString(this.goalsFor);
        dest.writeString(this.goalsAgainst);
        dest.writeString(this.nombreEquipo);
        // The two ints go between nombreEquipo and championshipId, and the constructor below reads
        // them at the same place; moving them on only one side shifts every later field.
        dest.writeInt(this.position);
        dest.writeInt(this.viewType);
        dest.writeString(this.championshipId);
    }

    protected Standing(Parcel in) {
        this.teamID = in.readString();
        this.group = in.readString();
        this.points = in.readString();
        this.played = in.readString();
        this.wins = in.readString();
        this.draws = in.readString();
        this.losses = in.readString();
        this.goalsFor = in.readString();
        this.goalsAgainst = in.readString();
        this.nombreEquipo = in.readString();
        this.position = in.readInt();
        this.viewType = in.readInt();
        this.championshipId = in.readString();
    }

    public static final Creator<Standing> CREATOR = new Creator<Standing>() {
        @Override
        public Standing createFromParcel(Parcel source) {
            return new Standing(source);
        }

        @Override
        public Standing[] newArray(int size) {
            return new Standing[size];
        }
    };
}
