package com.ralnolin.oncefutbol.entidades;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Gol de un partido. type es "Normal", "Pen" u "Own"; period es el tiempo en que se marcó.
 */
@Data
@NoArgsConstructor
public class Scorer implements Parcelable {
    String teamID;
    String type;
    String playerName;
    String minute;
    String period;

    /**
     * Lee en el mismo orden que writeToParcel.
     */
    protected Scorer(Parcel in) {
        teamID = in.readString();
        type = in.readString();
        playerName = in.readString();
        minute = in.readString();
        period = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(teamID);
        dest.writeString(type);
        dest.writeString(playerName);
        dest.writeString(minute);
        dest.writeString(period);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Scorer> CREATOR = new Creator<Scorer>() {
        @Override
        public Scorer createFromParcel(Parcel in) {
            return new Scorer(in);
        }

        @Override
        public Scorer[] newArray(int size) {
            return new Scorer[size];
        }
    };
}
