/*
 * Carries a live snapshot of a match: status strings, a correction and update time, scorers, and
 * cards and substitutions split by home and away, all Parcelable. Equality ignores
 * updatedAtMillis, so two snapshots that differ only in their update time compare equal. Comparing
 * them therefore shows whether anything besides the update time changed.
 */
package com.ralnolin.oncefutbol.entidades.incidentes;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnolin.oncefutbol.entidades.Scorer;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(exclude = "updatedAtMillis")
public class LiveIncidents implements Parcelable {

    String correctionMinutes;
    String updatedAtMillis;
    String status;
    String priorStatus;
    List<Scorer> scorers;
    List<Card> homeCards;
    List<Card> awayCards;
    List<Substitution> homeSubs;
    List<Substitution> awaySubs;

    protected LiveIncidents(Parcel in) {
        correctionMinutes = in.readString();
        updatedAtMillis = in.readString();
        status = in.readString();
        priorStatus = in.readString();
        // Each list is rebuilt with its element type's CREATOR, so every element type must stay
        // Parcelable.
        scorers = in.createTypedArrayList(Scorer.CREATOR);
        homeCards = in.createTypedArrayList(Card.CREATOR);
        awayCards = in.createTypedArrayList(Card.CREATOR);
        homeSubs = in.createTypedArrayList(Substitution.CREATOR);
        awaySubs = in.createTypedArrayList(Substitution.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(correctionMinutes);
        dest.writeString(updatedAtMillis);
        dest.writeString(status);
        dest.writeString(priorStatus);
        dest.writeTypedList(scorers);
        dest.writeTypedList(homeCards);
        dest.writeTypedList(awayCards);
        dest.writeTypedList(homeSubs);
        dest.writeTypedList(awaySubs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveIncidents> CREATOR = new Creator<LiveIncidents>() {
        @Override
        public LiveIncidents createFromParcel(Parcel in) {
            return new LiveIncidents(in);
        }

        @Override
        public LiveIncidents[] newArray(int size) {
            return new LiveIncidents[size];
        }
    };
}
