package com.ralnolin.oncefutbol.entidades;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnolin.oncefutbol.entidades.enums.MatchStatusEnum;

import org.joda.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Partido de un campeonato. date y time llegan en UTC ("yyyy-MM-dd", "HH:mm:ss"); fechaHoraLocal
 * la calculan las pantallas a partir de ellos. viewType indica la fila de la lista: 0 partido,
 * 1 cabecera de programados, 2 cabecera de partidos en vivo.
 */
@Data
@NoArgsConstructor
public class Match implements Parcelable {
    String id;
    String date;
    String time;
    MatchStatusEnum status;
    String[] result;
    Team homeTeam;
    Team awayTeam;
    String championshipID;
    int viewType;
    // El servidor no la envía: transient para que Gson la ignore.
    transient LocalDateTime fechaHoraLocal;

    /**
     * Lee en el mismo orden que writeToParcel. El estado viaja por su nombre y la fecha local como
     * texto ISO; ambos pueden ser null.
     */
    protected Match(Parcel in) {
        id = in.readString();
        date = in.readString();
        time = in.readString();
        String estado = in.readString();
        status = estado == null ? null : MatchStatusEnum.valueOf(estado);
        result = in.createStringArray();
        homeTeam = in.readParcelable(Team.class.getClassLoader());
        awayTeam = in.readParcelable(Team.class.getClassLoader());
        championshipID = in.readString();
        viewType = in.readInt();
        String fecha = in.readString();
        fechaHoraLocal = fecha == null ? null : LocalDateTime.parse(fecha);
    }

    public static final Creator<Match> CREATOR = new Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel in) {
            return new Match(in);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(status == null ? null : status.name());
        dest.writeStringArray(result);
        dest.writeParcelable(homeTeam, flags);
        dest.writeParcelable(awayTeam, flags);
        dest.writeString(championshipID);
        dest.writeInt(viewType);
        dest.writeString(fechaHoraLocal == null ? null : fechaHoraLocal.toString());
    }
}
