/*
 * Represents a team with its lineup, an int kind, two selection flags and a league id, and carries
 * it across an Android Parcel. The Parcel constructor, used by CREATOR, reads the fields in
 * exactly the order writeToParcel writes them, and the Lineup is nested as its own Parcelable.
 */
package com.ralnolin.oncefutbol.entidades;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class Team implements Parcelable {

    public static final int EQUIPO = 0;
    public static final int CABECERA = 1;
    String id;
    String name;
    Lineup lineup;
    int tipo;
    boolean seleccionadoNotificacion;
    boolean seleccionadoHincha;
    String ligaId;

    protected Team(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // Lineup's class loader lets the nested Parcelable be rebuilt from the class name written
        // with it.
        this.lineup = in.readParcelable(Lineup.class.getClassLoader());
        this.tipo = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        this.seleccionadoNotificacion = in.readByte() != 0;
        this.seleccionadoHincha = in.readByte() != 0;
        this.ligaId = in.readString();
    }

    public static final Creator<Team> CREATOR = new Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel in) {
            return new Team(in);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.id);
        dest.writeString(this.name);
        // flags are passed on so the nested Lineup is written with the same options as this Team.
        dest.writeParcelable(this.lineup, flags);
        dest.writeInt(this.tipo);
        dest.writeByte(this.seleccionadoNotificacion ? (byte) 1 : (byte) 0);
        dest.writeByte(this.seleccionadoHincha ? (byte) 1 : (byte) 0);
        dest.writeString(this.ligaId);

    }
}
