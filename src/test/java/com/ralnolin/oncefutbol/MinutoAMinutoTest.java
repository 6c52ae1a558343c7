/*
 * Exercises the match-detail screen: the header, the incidents list, the clock, repeated fetching
 * of incidents, sharing an incident, the two line-ups, finished matches, server answers without
 * status or without readable incidents, recreation, and short line-ups. A screen is reached either
 * through the calendar as a user would, with abrirPartidoEnVivo, or from an intent that intento
 * builds with a chosen match id and status. In both cases llena then waits until the incidents are
 * laid out. Helpers read the screen back as strings: marcador for the header, incidencias for list
 * rows, alineacion and jugadores for line-ups, and imagen for the file behind an image. The
 * request counter and retener hook into the default Ion client's middleware, which requests
 * outside a single screen also pass through.
 */
package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.http.AsyncHttpClientMiddleware;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.ralnolin.oncefutbol.entidades.Lineup;
import com.ralnolin.oncefutbol.entidades.Match;
import com.ralnolin.oncefutbol.entidades.incidentes.IncidentesMinutoMinuto;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The minute by minute of a match and its line-ups. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-w360dp-h4000dp")
public class MinutoAMinutoTest {

    /** Opens the main screen, waits for the league's logos and taps the first live match of the calendar. */
    static ActivityController<MinutoAMinutoActivity> abrirPartidoEnVivo() throws Exception {
        MainActivity main = TestUtil.abrirMain();
        // The calendar is opened only once this shirt file is on disk, so the detail screen finds
        // the league's images when it loads.
        TestUtil.esperar(() -> new File(main.getFilesDir(), "63424/6306/shirt.png").exists());
        RecyclerView lista = CalendarioTest.abrirPagina(main, 1, R.id.lvPartidos);
        // Child 1 is the first match row; child 0 is the "En vivo" header, as the calendar rows in
        // CalendarioTest show.
        lista.getChildAt(1).performClick();
        // The click only records the intent that would be started, and the activity is built from
        // it here.
        return abrir(shadowOf(main).getNextStartedActivity());
    }

    static ActivityController<MinutoAMinutoActivity> abrir(Intent intent) {
        // setup takes the activity through to resumed before llena starts waiting on its list.
        return llena(Robolectric.buildActivity(MinutoAMinutoActivity.class, intent).setup());
    }

    /** Waits until the incidents list shows every row (the activity may be recreated meanwhile). */
    static ActivityController<MinutoAMinutoActivity> llena(ActivityController<MinutoAMinutoActivity> c) {
        TestUtil.esperar(() -> {
            // The view is looked up through c.get() on every pass, because recreate gives the
            // controller a new activity and references to the old one would point at its views.
            ListView incidencias = c.get().findViewById(R.id.lvMinutoMinuto);
            // A child count equal to getCount means every row is laid out, which the 4000dp-tall
            // window allows for these lists.
            return incidencias != null && incidencias.getAdapter() != null && incidencias.getChildCount() == incidencias.getCount();
        });
        return c;
    }

    /** The match as a results row opens it: Real Tungurahua 3-1 Sporting Esmeraldas, with this id and status. */
    static Intent intento(String id, String estado) {
        // Gson accepts this JSON with unquoted names and single quotes; result holds the home
        // goals then the away goals, 3 and 1, as the header checks show.
        Match partido = new Gson().fromJson("{id:'" + id + "',date:'2026-12-06',time:'19:00:00',status:'" + estado + "',result:['3','1'],"
                + "homeTeam:{id:'6304',name:'Real Tungurahua'},awayTeam:{id:'6305',name:'Sporting Esmeraldas'},championshipID:'63424'}", Match.class);
        // These extras carry the same names that the calendar click puts in, as checked in
        // CalendarioTest.
        return new Intent(RuntimeEnvironment.getApplication(), MinutoAMinutoActivity.class)
                .putExtra("partidoSeleccionado", partido).putExtra("ligaSeleccionada", "63424");
    }

    /** Holds each request whose path ends with fin until the latch opens (3 s at most); returns the hold. */
    static AsyncHttpClientMiddleware retener(String fin, CountDownLatch suelta) {
        // onRequest runs before the request goes out, so waiting on the latch holds that request
        // until it opens or until three seconds pass.
        AsyncHttpClientMiddleware m = new SimpleMiddleware() {
            @Override
            public void onRequest(OnRequestData data) {
                try {
                    // Only paths with the given ending are held; all others go straight through.
                    if (data.request.getUri().getPath().endsWith(fin)) suelta.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interruption fails the test instead of letting the held request continue
                    // unnoticed.
                    throw new AssertionError(e);
                }
            }
        };
        // The middleware is added to the default client that every Ion request in the run uses,
        // and it stays there until it is removed from getMiddleware().
        Ion.getDefault(RuntimeEnvironment.getApplication()).getHttpClient().insertMiddleware(m);
        return m;
    }

    static String texto(MinutoAMinutoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The header as a user reads it: "home score-score away". */
    static String marcador(MinutoAMinutoActivity a) {
        return texto(a, R.id.tvEquipoLocal) + " " + texto(a, R.id.tvResultadoLocal) + "-"
                + texto(a, R.id.tvResultadoVisitante) + " " + texto(a, R.id.tvEquipoVisitante);
    }

    static List<String> incidencias(MinutoAMinutoActivity a) {
        ListView lista = a.findViewById(R.id.lvMinutoMinuto);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            // Only laid-out children are read, so the result is the whole list only after llena
            // has seen every row laid out.
            filas.add(CalendarioTest.texto(lista.getChildAt(i), R.id.tvIncidencia));
        }
        return filas;
    }

    /** The file the image shown by the view was decoded from ("" for a resource). */
    static String imagen(View v, int id) {
        // Robolectric's bitmap shadow keeps the path a bitmap was decoded from; a bitmap decoded
        // from a resource has no path.
        String ruta = shadowOf(((BitmapDrawable) ((ImageView) v.findViewById(id)).getDrawable()).getBitmap()).getCreatedFromPath();
        // 7 is the length of "/files/", so a path such as ".../files/63424/6306/shirt.png" becomes
        // "63424/6306/shirt.png".
        return ruta == null ? "" : ruta.substring(ruta.indexOf("/files/") + 7);
    }

    @Test
    public void minutoAMinutoMuestraMarcadorIncidenciasRelojRefrescaYComparte() throws Exception {
        TestUtil.preparar();
        // An AtomicInteger holds the count, since the middleware may be called off the test
        // thread.
        AtomicInteger pedidos = new AtomicInteger();
        AsyncHttpClientMiddleware contador = new SimpleMiddleware() {
            @Override
            public void onRequest(OnRequestData data) {
                // Only this match's incidents endpoint is counted; this is the match that the
                // calendar's first live row opens.
                if (data.request.getUri().getPath().endsWith("/matches/634016/incidents")) pedidos.incrementAndGet();
            }
        };
        // The counter is added before the screen opens, so the first fetch counts as one.
        Ion.getDefault(RuntimeEnvironment.getApplication()).getHttpClient().insertMiddleware(contador);
        ActivityController<MinutoAMinutoActivity> c = abrirPartidoEnVivo();
        MinutoAMinutoActivity a = c.get();
        try {
            assertEquals("Independiente Azuay 2-2 Atlético Pichincha", marcador(a));
            assertEquals(View.VISIBLE, a.findViewById(R.id.tvCabeceraEnVivo).getVisibility());
            // While the incidents list is shown, both team images use the "liveActive" file;
            // opening a line-up switches the other team to "liveInactive".
            assertEquals("63424/6306/liveActive.png", imagen(a.getWindow().getDecorView(), R.id.ivEquipoLocal));
            assertEquals("63424/6301/liveActive.png", imagen(a.getWindow().getDecorView(), R.id.ivEquipoVisitante));
            assertEquals(Arrays.asList(
                    "Cambio en Atlético Pichincha: entra Benjamín Herrera, sale Tomás Palacios, minuto 68 (2T)",
                    "¡Gol de Atlético Pichincha! Anota Sebastián Villalba, minuto 66 (2T). Independiente Azuay 2 - 2 Atlético Pichincha",
                    "Cambio en Independiente Azuay: entra Bruno Torres, sale Daniel Herrera, minuto 63 (2T)",
                    "Tarjeta roja para Andrés Romero (Atlético Pichincha), minuto 61 (2T)",
                    "Tarjeta roja para Daniel Bravo (Independiente Azuay), minuto 58 (2T)",
                    "Cambio en Atlético Pichincha: entra Martín Cedeño, sale Alejandro Caicedo, minuto 55 (2T)",
                    "Autogol de Lucas Figueroa (Atlético Pichincha), minuto 52 (2T). Independiente Azuay 2 - 1 Atlético Pichincha",
                    "Cambio en Independiente Azuay: entra Marcelo Cedeño, sale Tomás Acosta, minuto 46 (2T)",
                    "Inicio del segundo tiempo",
                    "Fin del primer tiempo",
                    "Tarjeta amarilla para Daniel Salazar (Atlético Pichincha), minuto 40 (1T)",
                    "¡Gol de penal de Atlético Pichincha! Anota Esteban Plata, minuto 33 (1T). Independiente Azuay 1 - 1 Atlético Pichincha",
                    "Tarjeta amarilla para Daniel Bravo (Independiente Azuay), minuto 25 (1T)",
                    "¡Gol de Independiente Azuay! Anota Daniel Herrera, minuto 14 (1T). Independiente Azuay 1 - 0 Atlético Pichincha",
                    "Inicio del partido"), incidencias(a));

            // Second half: the clock counts from kick-off less the 15 minutes of half time.
            assertEquals("Segundo tiempo", texto(a, R.id.tvStatus));
            Match partido = a.getIntent().getParcelableExtra("partidoSeleccionado");
            // Kick-off is the match's date and time read as UTC, which is the form the server
            // sends.
            long inicio = new DateTime(partido.getDate() + "T" + partido.getTime(), DateTimeZone.UTC).getMillis();
            // One tick of the clock (the Chronometer only ticks by itself in a visible window).
            Chronometer cronometro = a.findViewById(R.id.tvCronometro);
            // The tick listener is called by hand to set the text once.
            cronometro.getOnChronometerTickListener().onChronometerTick(cronometro);
            // This is elapsed whole minutes less the break: a kick-off 70 minutes ago gives 70 -
            // 15 = 55, so the clock must read "55:ss".
            long minutos = (System.currentTimeMillis() - inicio) / 60_000 - 15;
            String reloj = cronometro.getText().toString();
            // Past 90, the text pins at 90:00 with the added time in brackets; at 100 minutes it
            // must match "90:00 (10:ss)".
            assertTrue(reloj, reloj.matches(minutos < 90 ? String.format("%02d:\\d\\d", minutos)
                    : String.format("90:00 \\(%02d:\\d\\d\\)", minutos - 90)));

            // 15 seconds later the incidents are asked for again.
            assertEquals(1, pedidos.get());
            // Nothing but the screen's own refresh can move the count from one to two, so this
            // wait proves the repeat fetch.
            TestUtil.esperar(() -> pedidos.get() == 2);

            // Sharing the own goal: an analytics hit, then a chooser for a plain-text message.
            View autogol = ((ListView) a.findViewById(R.id.lvMinutoMinuto)).getChildAt(6);
            String mensaje = CalendarioTest.texto(autogol, R.id.tvIncidencia);
            autogol.findViewById(R.id.ibCompartir).performClick();
            List<Map<String, String>> hits = OnceApplication.tracker.getHits();
            // The last recorded hit is taken as the one the share click sent.
            Map<String, String> hit = hits.get(hits.size() - 1);
            // &ec, &ea and &el are the Analytics event category, action and label parameters.
            assertEquals("UI Action", hit.get("&ec"));
            assertEquals("Share incident", hit.get("&ea"));
            assertEquals(mensaje, hit.get("&el"));
            Intent selector = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
            // The chooser carries the actual send intent in its EXTRA_INTENT extra.
            Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, envio.getAction());
            assertEquals("text/plain", envio.getType());
            assertEquals(mensaje + " — vía Once Fútbol", envio.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            // Removing the counter keeps it out of later requests on the shared default client;
            // the activity is then taken through pause, stop and destroy.
            Ion.getDefault(RuntimeEnvironment.getApplication()).getHttpClient().getMiddleware().remove(contador);
            c.pause().stop().destroy();
        }
    }

    /** Each row of starters ("number name, ...") from the top of the pitch, then the substitutes. */
    static List<String> alineacion(MinutoAMinutoActivity a) {
        List<String> filas = new ArrayList<>();
        // Each child of llTitulares wraps one row whose first child holds that row's player views;
        // the substitutes are added as the last string.
        ViewGroup titulares = a.findViewById(R.id.llTitulares);
        for (int i = 0; i < titulares.getChildCount(); i++) {
            filas.add(jugadores((ViewGroup) ((ViewGroup) titulares.getChildAt(i)).getChildAt(0)));
        }
        filas.add(jugadores(a.findViewById(R.id.llSuplentes)));
        return filas;
    }

    static String jugadores(ViewGroup fila) {
        List<String> jugadores = new ArrayList<>();
        for (int i = 0; i < fila.getChildCount(); i++) {
            View j = fila.getChildAt(i);
            // Each player view gives "number name", and a row joins them with ", ".
            jugadores.add(CalendarioTest.texto(j, R.id.tvNumeroCamiseta) + " " + CalendarioTest.texto(j, R.id.tvNombreJugador));
        }
        return String.join(", ", jugadores);
    }

    @Test
    public void alineacionesDeCadaEquipoYVueltaALasIncidencias() throws Exception {
        TestUtil.preparar();
        ActivityController<MinutoAMinutoActivity> c = abrirPartidoEnVivo();
        MinutoAMinutoActivity a = c.get();
        View local = a.findViewById(R.id.rlEquipoLocal);
        View visitante = a.findViewById(R.id.rlEquipoVisitante);
        View cerrar = a.findViewById(R.id.ibCerrarAlineaciones);
        try {
            // The close button is hidden while the incidents list is showing.
            assertEquals(View.GONE, cerrar.getVisibility());
            assertTrue(local.isEnabled());
            local.performClick();
            // The line-up is waited for until its substitutes have been laid out.
            TestUtil.esperar(() -> a.findViewById(R.id.llSuplentes) != null
                    && ((ViewGroup) a.findViewById(R.id.llSuplentes)).getChildCount() > 0);
            // Rows run from the top of the pitch down to the goalkeeper, here 2, 4, 4 and 1
            // starters, followed by five substitutes.
            assertEquals(Arrays.asList(
                    "9 Daniel Herrera, 11 Lucas Bravo",
                    "6 Rodrigo Ríos, 8 Tomás Preciado, 10 Tomás Acosta, 7 Franco Salazar",
                    "2 Cristian Paredes, 3 Bruno Méndez, 4 Daniel Bravo, 5 Santiago Herrera",
                    "1 Samuel Vargas",
                    "12 Franco Figueroa, 14 Marcelo Cedeño, 16 Bruno Torres, 18 Felipe Ríos, 20 Ignacio Rodríguez"),
                    alineacion(a));
            ViewGroup suplentes = a.findViewById(R.id.llSuplentes);
            assertEquals("63424/6306/shirt.png", imagen(suplentes.getChildAt(0), R.id.ivCamiseta));
            // The line-up takes the list's place, so the list view is no longer in the hierarchy.
            assertNull(a.findViewById(R.id.lvMinutoMinuto));
            assertEquals(View.VISIBLE, cerrar.getVisibility());
            assertEquals("63424/6306/liveActive.png", imagen(a.getWindow().getDecorView(), R.id.ivEquipoLocal));
            // The team whose line-up is not shown switches to its inactive image.
            assertEquals("63424/6301/liveInactive.png", imagen(a.getWindow().getDecorView(), R.id.ivEquipoVisitante));
            // The team on screen is disabled and cannot be tapped again; the other team stays
            // tappable.
            assertFalse(local.isEnabled());
            assertTrue(visitante.isEnabled());

            visitante.performClick();
            // The substitutes view already exists from the home line-up, so its first name is what
            // shows that the away line-up has replaced it.
            TestUtil.esperar(() -> a.findViewById(R.id.llSuplentes) != null
                    && jugadores(a.findViewById(R.id.llSuplentes)).startsWith("12 Hernán Cabrera"));
            assertEquals(Arrays.asList(
                    "7 Tomás Palacios, 9 Sebastián Villalba, 11 Esteban Plata",
                    "6 Joaquín Cabrera, 8 Daniel Salazar, 10 Alejandro Caicedo",
                    "2 Leonardo Suárez, 3 Lucas Figueroa, 4 Santiago Arboleda, 5 Andrés Romero",
                    "1 Marcelo Mina",
                    "12 Hernán Cabrera, 14 Martín Cedeño, 16 Benjamín Herrera, 18 Diego Hurtado, 20 Felipe Herrera"),
                    alineacion(a));
            assertEquals("63424/6306/liveInactive.png", imagen(a.getWindow().getDecorView(), R.id.ivEquipoLocal));
            assertEquals("63424/6301/liveActive.png", imagen(a.getWindow().getDecorView(), R.id.ivEquipoVisitante));
            assertTrue(local.isEnabled());
            assertFalse(visitante.isEnabled());

            cerrar.performClick();
            // 15 rows is the full live list from the first test, so closing brings the whole list
            // back.
            TestUtil.esperar(() -> a.findViewById(R.id.lvMinutoMinuto) != null && incidencias(a).size() == 15);
            assertNull(a.findViewById(R.id.llTitulares));
            assertEquals(View.GONE, cerrar.getVisibility());
            assertEquals("63424/6306/liveActive.png", imagen(a.getWindow().getDecorView(), R.id.ivEquipoLocal));
            assertEquals("63424/6301/liveActive.png", imagen(a.getWindow().getDecorView(), R.id.ivEquipoVisitante));
        } finally {
            c.pause().stop().destroy();
        }
    }

    /**
     * A finished match (opened as a results row does): the end marker on top, both phase markers
     * at minute 45 with the start of the second half above, own goals by either side moving the
     * running score to the other team, and the clock stopped at 90:00.
     */
    @Test
    public void partidoFinalizadoOrdenDeMarcasYMarcadorConAutogoles() throws Exception {
        TestUtil.preparar();
        ActivityController<MinutoAMinutoActivity> c = abrir(intento("634015", "FIN"));
        MinutoAMinutoActivity a = c.get();
        try {
            ListView lista = a.findViewById(R.id.lvMinutoMinuto);
            StringBuilder orden = new StringBuilder();
            for (int i = 0; i < lista.getCount(); i++) {
                // Items are read from the adapter rather than from views, so every row counts in
                // data order, whatever has been laid out.
                IncidentesMinutoMinuto inc = (IncidentesMinutoMinuto) lista.getAdapter().getItem(i);
                orden.append(inc.getTipoIncidente()).append('@').append(inc.getMinute()).append(' ');
            }
            // Each entry is type@minute, newest first, falling from 200 down to 0; the two entries
            // tied at minute 45 must stay in this order.
            assertEquals("1@200 12@88 13@84 9@81 11@77 13@75 13@70 13@60 13@55 4@45 2@45 9@44 10@35 8@27 10@19 7@8 0@0 ",
                    orden.toString());
            List<String> filas = incidencias(a);
            assertEquals("Final del partido", filas.get(0));
            // Row 3 carries the latest running score, which matches the header's 3-1; rows 11 and
            // 13 check earlier scores.
            assertTrue(filas.get(3), filas.get(3).endsWith("Real Tungurahua 3 - 1 Sporting Esmeraldas"));
            assertTrue(filas.get(11), filas.get(11).endsWith("Real Tungurahua 2 - 1 Sporting Esmeraldas"));
            assertTrue(filas.get(13), filas.get(13).endsWith("Real Tungurahua 2 - 0 Sporting Esmeraldas"));
            assertEquals("3", texto(a, R.id.tvResultadoLocal));
            assertEquals("1", texto(a, R.id.tvResultadoVisitante));
            assertEquals("Finalizado", texto(a, R.id.tvStatus));
            // For a finished match the clock shows a fixed 90:00 instead of counting.
            assertEquals("90:00", texto(a, R.id.tvCronometro));
            assertEquals(View.INVISIBLE, a.findViewById(R.id.tvCabeceraEnVivo).getVisibility());
        } finally {
            c.pause().stop().destroy();
        }
    }

    /** Incidents with neither status nor prior status: a finished match ends at 90:00, a live one shows no phase. */
    @Test
    public void incidenciasSinEstado() throws Exception {
        TestUtil.preparar();
        // The same goal row appears under both statuses; only the finished status adds the end and
        // phase rows around it.
        String gol = "¡Gol de Real Tungurahua! Anota Rodrigo Bravo, minuto 8 (1T). Real Tungurahua 1 - 0 Sporting Esmeraldas";
        ActivityController<MinutoAMinutoActivity> c = abrir(intento("639901", "FIN"));
        try {
            assertEquals(Arrays.asList("Final del partido", "Inicio del segundo tiempo", "Fin del primer tiempo", gol, "Inicio del partido"),
                    incidencias(c.get()));
            assertEquals("90:00", texto(c.get(), R.id.tvCronometro));
        } finally {
            c.pause().stop().destroy();
        }
        // The same id reopened as live lists only the goal, and the header score is taken from it.
        c = abrir(intento("639901", "LIVE"));
        try {
            assertEquals(Arrays.asList(gol), incidencias(c.get()));
            assertEquals("Real Tungurahua 1-0 Sporting Esmeraldas", marcador(c.get()));
        } finally {
            c.pause().stop().destroy();
        }
    }

    /** Incidents that cannot be read (a body that is not incidents, or none at all) leave both teams tappable. */
    @Test
    public void incidenciasIlegiblesDejanLosEquiposActivos() throws Exception {
        TestUtil.preparar();
        // Each id gets its own activity, which is destroyed before the next one opens.
        for (String id : new String[]{"639902", "639903"}) {
            ActivityController<MinutoAMinutoActivity> c = Robolectric.buildActivity(MinutoAMinutoActivity.class, intento(id, "FIN")).setup();
            try {
                // The wait ends only once the home team becomes tappable, which must happen even
                // though no incidents can be read.
                TestUtil.esperar(() -> c.get().findViewById(R.id.rlEquipoLocal).isEnabled());
                assertTrue(c.get().findViewById(R.id.rlEquipoVisitante).isEnabled());
            } finally {
                c.pause().stop().destroy();
            }
        }
    }

    /** Turning the device: the list restored with the activity loads again, replaced, and the new one fills. */
    @Test
    public void girarLaPantalla() throws Exception {
        TestUtil.preparar();
        ActivityController<MinutoAMinutoActivity> c = abrir(intento("634015", "FIN"));
        try {
            // recreate swaps in a new activity, and llena waits on that activity's list, which
            // loads again.
            llena(c.recreate());
            assertEquals("Real Tungurahua 3-1 Sporting Esmeraldas", marcador(c.get()));
            // 17 is the full finished-match list, the same count as the type@minute string above.
            assertEquals(17, incidencias(c.get()).size());
        } finally {
            c.pause().stop().destroy();
        }
    }

    /** Tapping the other team before the first line-up has come shows the second one. */
    @Test
    public void otroEquipoAntesDeQueLlegueLaAlineacion() throws Exception {
        TestUtil.preparar();
        ActivityController<MinutoAMinutoActivity> c = abrir(intento("634015", "FIN"));
        MinutoAMinutoActivity a = c.get();
        try {
            a.findViewById(R.id.rlEquipoLocal).performClick();
            // Committing the pending transaction puts the home line-up in place before the second
            // tap, so the away tap arrives while that line-up is still loading.
            a.getFragmentManager().executePendingTransactions();
            a.findViewById(R.id.rlEquipoVisitante).performClick();
            TestUtil.esperar(() -> a.findViewById(R.id.llSuplentes) != null && ((ViewGroup) a.findViewById(R.id.llSuplentes)).getChildCount() > 0);
            // Away substitutes show that the later tap won.
            assertEquals("12 Julián Villalba, 14 Javier Sosa, 16 Matías Mina, 18 Nicolás Benítez, 20 Joaquín Paredes",
                    jugadores(a.findViewById(R.id.llSuplentes)));
        } finally {
            c.pause().stop().destroy();
        }
    }

    /** A line-up with two starters fewer than its 4-3-3 asks for: the last row takes the one left. */
    @Test
    public void alineacionConTitularesDeMenos() throws Exception {
        TestUtil.preparar();
        ActivityController<MinutoAMinutoActivity> c = abrir(intento("634015", "FIN"));
        MinutoAMinutoActivity a = c.get();
        List<String> jugadores = new ArrayList<>();
        // There are nine starters, while 4-3-3 plus a goalkeeper needs 1 + 4 + 3 + 3 = 11.
        for (int i = 1; i <= 9; i++) jugadores.add("p" + i + ":{name:'J" + i + "',shirt:'" + i + "',status:'1'}");
        // The line-ups are set directly, keyed by 6304, the home team's id in intento.
        a.setAlineaciones(new Gson().fromJson("{'6304':{formation:'4-3-3',players:{" + String.join(",", jugadores) + "}}}",
                new TypeToken<Map<String, Lineup>>() {}.getType()));
        PrintStream err = System.err;
        // A row retried for ever prints a stack trace each time: stop it after a megabyte of them.
        System.setErr(new PrintStream(new OutputStream() {
            int n;

            @Override
            public void write(int b) {
                // Throwing from write makes the endless printing fail, so the test ends instead of
                // running on.
                if (++n > 1 << 20) throw new AssertionError("la fila se reintenta sin fin");
            }
        }));
        try {
            a.findViewById(R.id.rlEquipoLocal).performClick();
            TestUtil.esperar(() -> a.findViewById(R.id.llTitulares) != null && ((ViewGroup) a.findViewById(R.id.llTitulares)).getChildCount() > 0);
            // Rows fill from the goalkeeper up (1, then 2-5, then 6-8), and the top row keeps only
            // 9; there are no substitutes, so the last string is empty.
            assertEquals(Arrays.asList("9 J9", "6 J6, 7 J7, 8 J8", "2 J2, 3 J3, 4 J4, 5 J5", "1 J1", ""), alineacion(a));
        } finally {
            try {
                c.pause().stop().destroy();
            } finally {
                // The nested finally restores System.err even if tearing down the activity throws.
                System.setErr(err);
            }
        }
    }
}
