/*
 * Carries a team's seven table figures as Strings, as Lombok data that can be both Java-serialized
 * and written to an Android Parcel. writeToParcel and the Parcel constructor used by CREATOR go
 * through the fields in the same order, from points to goalsAgainst.
 */
package com.ralnolin.oncefutbol.entidades;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class Stats implements Serializable, Parcelable {

    String points;
    String played;
    String wins;
    String draws;
    String losses;
    String goalsFor;
    String goalsAgainst;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the Parcel layout, so any reordering must be repeated in the
        // constructor below or values land in the wrong fields.
        dest.writeString(this.points);
        dest.writeString(this.played);
        dest.writeString(this.wins);
        dest.writeString(this.draws);
        dest.writeString(this.losses);
        dest.writeString(this.goalsFor);
        dest.writeString(this.goalsAgainst);
    }

    /**
     * Nothing here parses the numbers, so any text, including null, comes back unchanged.
     */
    protected Stats(Parcel in) {
        this.points = in.readString();
        this.played = in.readString();
        this.wins = in.readString();
        this.draws = in.readString();
        this.losses = in.readString();
        this.goalsFor = in.readString();
        this.goalsAgainst = in.readString();
    }

    public static final Creator<Stats> CREATOR = new Creator<Stats>() {
        @Override
        public Stats createFromParcel(Parcel source) {
            return new Stats(source);
        }

        @Override
        public Stats[] newArray(int size) {
            return new Stats[size];
        }
    };
}
