/*
 * Data holder for a league, with Lombok-generated accessors and Parcelable support. writeToParcel
 * and the Parcel constructor move the id, the two labels, the standings, the calculation strings
 * and the active flag in the same order, and both sides must stay in step.
 */
package com.ralnolin.oncefutbol.entidades;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class League implements Parcelable {

    String id;
    String localizableLabel;
    String defaultTitle;
    List<Standing> standings;
    List<String> standingsCalculation;
    boolean active;

    protected League(Parcel in) {
        id = in.readString();
        localizableLabel = in.readString();
        defaultTitle = in.readString();
        // Standings are rebuilt with Standing.CREATOR to match writeTypedList on the write side. A
        // null list written there reads back as null rather than as an empty list.
        standings = in.createTypedArrayList(Standing.CREATOR);
        standingsCalculation = in.createStringArrayList();
        active = in.readByte() != 0;
    }

    public static final Creator<League> CREATOR = new Creator<League>() {
        @Override
        public League createFromParcel(Parcel in) {
            return new League(in);
        }

        @Override
        public League[] newArray(int size) {
            return new League[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(localizableLabel);
        dest.writeString(defaultTitle);
        dest.writeTypedList(standings);
        dest.writeStringList(standingsCalculation);
        dest.writeByte((byte) (active ? 1 : 0));
    }
}
