/*
 * Round-trips Match and Championship through an Android Parcel and checks that the copy equals the
 * original. The checks include fields set after Gson parsing: view type, local date time, standing
 * extras and the selection flag. ida_y_vuelta writes the object, rewinds, rebuilds it with the
 * class's CREATOR and recycles the Parcel on every path. PARTIDO is lenient JSON (unquoted keys,
 * single quotes), which Gson's fromJson(String) accepts, and it is embedded again inside the
 * championship JSON.
 */
package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.ralnolin.oncefutbol.entidades.Championship;
import com.ralnolin.oncefutbol.entidades.Match;
import com.ralnolin.oncefutbol.entidades.Standing;

import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Matches travel to the minute by minute in Intents and Bundles, so they go through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ParcelableTest {

    static <T extends Parcelable> T ida_y_vuelta(T objeto, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            objeto.writeToParcel(parcel, 0);
            // Rewinds to the start; without it the read would begin after the written data.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Recycled in finally, so the Parcel is returned even when createFromParcel throws.
            parcel.recycle();
        }
    }

    static final String PARTIDO = "{id:'634016',date:'2026-12-17',time:'20:00:00',status:'LIVE',result:['2','1'],"
            + "homeTeam:{id:'6306',name:'Independiente Azuay'},awayTeam:{id:'6301',name:'Atlético Pichincha'},championshipID:'63424'}";

    @Test
    public void partidoConEstadoMarcadorEquiposYFechaLocal() {
        Match partido = new Gson().fromJson(PARTIDO, Match.class);
        // These two fields do not come from the JSON, so setting them makes the round trip cover
        // them as well.
        partido.setViewType(2);
        partido.setFechaHoraLocal(new LocalDateTime(2026, 12, 17, 15, 0));
        Match copia = ida_y_vuelta(partido, Match.CREATOR);
        assertEquals(partido, copia);
        // Checked on its own, because equality alone does not show that the array contents came
        // through in order.
        assertArrayEquals(new String[]{"2", "1"}, copia.getResult());
        assertEquals(new LocalDateTime(2026, 12, 17, 15, 0), copia.getFechaHoraLocal());
    }

    @Test
    public void campeonatoConPartidosEquiposYEtapas() {
        Championship campeonato = new Gson().fromJson("{id:'63424',name:'Serie A',ordinal:1,active:true,fanTeams:1,"
                + "matches:{'634016':" + PARTIDO + ",'634001':{id:'634001',status:'FIN',result:['3','2']}},"
                + "teams:[{id:'6301',name:'Atlético Pichincha',lineup:{formation:'4-3-3',coach:'Ramiro Ordóñez',"
                + "players:{'630101':{name:'Marcelo Mina',shirt:'1',status:'1'}}}},{id:'6306',name:'Independiente Azuay'}],"
                + "leagues:[{id:'634241',localizableLabel:'primera_etapa',defaultTitle:'Primera etapa',active:false,"
                + "standingsCalculation:['points'],standings:[{teamID:'6306',group:'',points:'21',played:'10',wins:'7',draws:'0',"
                + "losses:'3',goalsFor:'17',goalsAgainst:'12'}]},{id:'634242',defaultTitle:'Segunda etapa',active:true,standings:[]}]}",
                Championship.class);
        Standing posicion = campeonato.getLeagues().get(0).getStandings().get(0);
        // Standing extras and the championship's selection flag are set by hand so they are
        // written to and read from the Parcel too.
        posicion.setNombreEquipo("Independiente Azuay");
        posicion.setChampionshipId("63424");
        posicion.setPosition(1);
        campeonato.setSelecionada(true);

        Championship copia = ida_y_vuelta(campeonato, Championship.CREATOR);
        assertEquals(campeonato, copia);
        // Keys must keep their JSON order (634016 before 634001) after the round trip, so the map
        // has to preserve insertion order through the Parcel.
        assertEquals(Arrays.asList("634016", "634001"), new ArrayList<>(copia.getMatches().keySet()));
        assertEquals("Marcelo Mina", copia.getTeams().get(0).getLineup().getPlayers().get("630101").getName());
    }
}
