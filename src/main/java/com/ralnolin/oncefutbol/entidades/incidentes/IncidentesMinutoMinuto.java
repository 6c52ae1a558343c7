/*
 * Represents one minute-by-minute incident as a minute string, a list of text lines and an int
 * kind, with Parcelable support so it can travel between Android components. The int constants are
 * fourteen distinct codes from 0 to 13. Lombok adds accessors, equality, an empty constructor and
 * an all-fields constructor.
 */
package com.ralnolin.oncefutbol.entidades.incidentes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class IncidentesMinutoMinuto implements Parcelable {

    /**
     * Codes run from 0 to 13 with no gaps or repeats, so a new code must take an unused value.
     */
    public final static int INICIO_PARTIDO = 0;
    public final static int FIN_PARTIDO = 1;
    public final static int FIN_PRIMER_TIEMPO = 2;
    public final static int FIN_SEGUNDO_TIEMPO = 3;
    public final static int INICIO_SEGUNDO_TIEMPO = 4;
    public final static int INICIO_TIEMPO_EXTRA = 5;
    public final static int RONDA_DE_PENALES = 6;
    public final static int GOL = 7;
    public final static int GOL_PENAL = 8;
    public final static int GOL_AUTOGOL = 9;
    public final static int TARJETA_AMARILLA = 10;
    public final static int TARJETA_DOBLE_AMARILLA = 11;
    public final static int TARJETA_ROJA = 12;
    public final static int CAMBIO = 13;

    String minute;
    List<String> cadena;
    int tipoIncidente;

    protected IncidentesMinutoMinuto(Parcel in) {
        minute = in.readString();
        // Comes back as an ArrayList of the strings that were written, whatever List type was
        // stored.
        cadena = in.createStringArrayList();
        // No range is checked here, so any int, such as 99, round-trips unchanged.
        tipoIncidente = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(minute);
        dest.writeStringList(cadena);
        dest.writeInt(tipoIncidente);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IncidentesMinutoMinuto> CREATOR = new Creator<IncidentesMinutoMinuto>() {
        @Override
        public IncidentesMinutoMinuto createFromParcel(Parcel in) {
            return new IncidentesMinutoMinuto(in);
        }

        @Override
        public IncidentesMinutoMinuto[] newArray(int size) {
            return new IncidentesMinutoMinuto[size];
        }
    };

}
