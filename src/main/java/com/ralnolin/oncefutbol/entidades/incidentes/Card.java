/*
 * Holds one card shown during a match as six strings, and lets Android pass it between components
 * through a Parcel. Lombok supplies getters, setters, equals, hashCode, toString and the
 * all-fields constructor. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.ralnolin.oncefutbol.entidades.incidentes;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Card implements Parcelable {

    public static final String YELLOW = "Yellow";
    public static final String RED = "Red";
    String minute;
    String type;
    String playerName;
    String playerID;
    String teamID;
    String period;

    /**
     * Reads the fields in the order writeToParcel writes them; reordering either side would shift
     * values into the wrong fields.
     */
    protected Card(Parcel in) {
        minute = in.readString();
        type = in.readString();
        playerName = in.readString();
        playerID = in.readString();
        teamID = in.readString();
        period = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(minute);
        dest.writeString(type);
        dest.writeString(playerName);
        dest.writeString(playerID);
        dest.writeString(teamID);
        dest.writeString(period);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
