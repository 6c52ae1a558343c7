/*
 * Opens the standings page, at pager index 3 of the matches tab, and reads its rows as strings
 * through filas, checking stage tabs, group headers and positions. Two tests post
 * CincoMinutosEvent on the default EventBus, which preparar creates anew for each test. They start
 * a refresh this way and then tap or scroll while it is still pending. The class runs on a
 * 4000dp-tall screen so every row is laid out at once; the scroll test overrides this with 400dp.
 */
package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralnolin.oncefutbol.eventos.CincoMinutosEvent;
import com.ralnolin.oncefutbol.fragments.matches.TablaFragment;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The table sub-tab of the matches tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-w360dp-h4000dp")
public class TablaTest {

    /** What each row shows: "#" column header, "## group" or "position team played difference points". */
    static List<String> filas(RecyclerView lista) {
        // getChildCount counts laid-out children, not adapter items, so rows scrolled out of view
        // are absent.
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            View v = lista.getChildAt(i);
            // A team row is known by its position view; any other row is a group header when it is
            // a bare TextView, and the column header otherwise.
            if (v.findViewById(R.id.tvPosicion) != null) {
                // Example: position 1, Unión Guayas, 5 played, goal difference 4 and 11 points
                // give "1 Unión Guayas 5 4 11".
                filas.add(CalendarioTest.texto(v, R.id.tvPosicion) + " " + CalendarioTest.texto(v, R.id.tvEquipo) + " "
                        + CalendarioTest.texto(v, R.id.tvPartidosJugados) + " " + CalendarioTest.texto(v, R.id.tvGolDiferencia)
                        + " " + CalendarioTest.texto(v, R.id.tvPuntos));
            } else {
                filas.add(v instanceof TextView ? "## " + ((TextView) v).getText() : "#");
            }
        }
        return filas;
    }

    @Test
    public void tablaConEtapasPreseleccionaLaActivaYUnToqueMuestraOtra() throws Exception {
        TestUtil.preparar();
        MainActivity main = TestUtil.abrirMain();
        RecyclerView lista = CalendarioTest.abrirPagina(main, 3, R.id.rvStandings);

        ViewGroup etapas = main.findViewById(R.id.llEtapas);
        assertEquals(View.VISIBLE, main.findViewById(R.id.hsvEtapas).getVisibility());
        assertEquals(2, etapas.getChildCount());
        assertEquals("Primera etapa", ((TextView) etapas.getChildAt(0)).getText().toString());
        assertEquals("Segunda etapa", ((TextView) etapas.getChildAt(1)).getText().toString());
        assertFalse(etapas.getChildAt(0).isSelected());
        // The second stage starts selected even though it comes second in the strip.
        assertTrue(etapas.getChildAt(1).isSelected());
        assertEquals(Arrays.asList("#",
                "1 Unión Guayas 5 4 11",
                "2 Real Tungurahua 5 3 10",
                "3 Atlético Pichincha 5 2 9",
                "4 Independiente Azuay 5 -1 6",
                "5 Sporting Esmeraldas 5 -2 4",
                "6 Deportivo Chimborazo 5 -6 2"), filas(lista));

        etapas.getChildAt(0).performClick();
        // The tap reloads the rows asynchronously, so the wait looks for the new leader rather
        // than reading the old table.
        TestUtil.esperar(() -> filas(lista).get(1).startsWith("1 Independiente Azuay"));
        assertTrue(etapas.getChildAt(0).isSelected());
        assertFalse(etapas.getChildAt(1).isSelected());
        // Order follows points, not goal difference: Atlético Pichincha, with +1 and 13 points,
        // sits below Sporting Esmeraldas, with 0 and 14.
        assertEquals(Arrays.asList("#",
                "1 Independiente Azuay 10 5 21",
                "2 Deportivo Chimborazo 10 1 17",
                "3 Sporting Esmeraldas 10 0 14",
                "4 Atlético Pichincha 10 1 13",
                "5 Real Tungurahua 10 -2 11",
                "6 Unión Guayas 10 -5 9"), filas(lista));
    }

    /** One stage with groups: no stage tabs; each group has its header and positions from 1. */
    @Test
    public void gruposConCabeceraYPosicionesPorGrupo() throws Exception {
        TestUtil.preparar();
        new PreferenciasUsuario(RuntimeEnvironment.getApplication()).setLigaSeleccionada("64548");
        MainActivity main = TestUtil.abrirMain();
        RecyclerView lista = CalendarioTest.abrirPagina(main, 3, R.id.rvStandings);

        // With a single stage the strip is GONE, so it takes no space.
        assertEquals(View.GONE, main.findViewById(R.id.hsvEtapas).getVisibility());
        // Each group gets a "## name" header and then a "#" column header, and positions restart
        // at 1 in Grupo B.
        assertEquals(Arrays.asList(
                "## Grupo A", "#",
                "1 Deportivo Altiplano 3 2 6",
                "2 Club Atlético Sol del Plata 3 1 6",
                "3 Unión Pampeana 2 -3 0",
                "## Grupo B", "#",
                "1 Defensores del Llano 2 1 3",
                "2 Real Cafetero 2 1 3",
                "3 Sportivo Cordillera 2 -2 3"), filas(lista));
    }

    /**
     * A stage tapped while the table refreshes (MainActivity posts CincoMinutosEvent every 5
     * minutes) is shown, and stays chosen once the new standings arrive.
     */
    @Test
    public void etapaTocadaMientrasLaTablaSeRefresca() throws Exception {
        TestUtil.preparar();
        MainActivity main = TestUtil.abrirMain();
        RecyclerView lista = CalendarioTest.abrirPagina(main, 3, R.id.rvStandings);
        ViewGroup etapas = main.findViewById(R.id.llEtapas);
        View primera = etapas.getChildAt(0);

        // The refresh is started by posting the event directly rather than by advancing the clock
        // five minutes.
        EventBus.getDefault().post(new CincoMinutosEvent());
        // The tap comes before the new standings arrive, while the refresh is still pending.
        primera.performClick();
        // A different child at index 0 shows that the strip was rebuilt from the new standings;
        // the 7 rows are the column header and six teams.
        TestUtil.esperar(() -> etapas.getChildAt(0) != primera && filas(lista).size() == 7);
        // After the rebuild, the tapped first stage is still the selected one and the table shown
        // is its own.
        assertTrue(etapas.getChildAt(0).isSelected());
        assertEquals("1 Independiente Azuay 10 5 21", filas(lista).get(1));
    }

    /** A scroll while the 5-minute refresh waits for the standings finds the list emptied. */
    @Test
    @Config(qualifiers = "es-w360dp-h400dp")
    public void desplazarMientrasLaTablaSeRefresca() throws Exception {
        TestUtil.preparar();
        MainActivity main = TestUtil.abrirMain();
        ((ViewPager) main.findViewById(R.id.viewPagerPartidos)).setCurrentItem(3);
        RecyclerView lista = main.findViewById(R.id.rvStandings);
        TestUtil.esperar(() -> lista.getChildCount() > 0);
        EventBus.getDefault().post(new CincoMinutosEvent());
        // On the 400dp screen only part of the table fits, so scrolling 1000 pixels asks the list
        // for rows not yet bound.
        lista.scrollBy(0, 1000);
        // Passes once rows come back; if the list stays empty, esperar fails after 30 seconds.
        TestUtil.esperar(() -> lista.getChildCount() > 0);
    }

    /** After a rotation the kept standings are shown with their header rows once, then the new ones alone. */
    @Test
    public void rotacionNoRepiteFilas() throws Exception {
        TestUtil.preparar();
        PreferenciasUsuario preferencias = new PreferenciasUsuario(RuntimeEnvironment.getApplication());
        preferencias.setOnBoardingCompletado(true);
        // This league's standings have groups, so the rotation also covers the header rows.
        preferencias.setLigaSeleccionada("64548");
        ActivityController<MainActivity> control = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView lista = CalendarioTest.abrirPagina(control.get(), 3, R.id.rvStandings);
        // As in ResultadosTest, the item count is read first because arguments are evaluated left
        // to right, before masFilasAlRotar rotates.
        assertEquals(lista.getAdapter().getItemCount(), CalendarioTest.masFilasAlRotar(control,
                PantallaPrincipalTest.viewModel(control.get()).getTableResultsChampionships(), TablaFragment.class, R.id.rvStandings));
    }
}
