/*
 * Checks that picking the second spinner entry moves the news list and all three matches-tab pages
 * to another league. The static helpers are shared with other tests. lista reaches a list inside
 * one page fragment of the main screen, and muestra says whether any name of a team array appears
 * in that list's text. The test waits for the first league on every page and then selects the
 * other league. It then waits in turn for the view model, the stored preference, the unpacked logo
 * and every list to follow.
 */
package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.fragments.matches.CalendarioFragment;
import com.ralnolin.oncefutbol.fragments.matches.ResultadosFragment;
import com.ralnolin.oncefutbol.fragments.matches.TablaFragment;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/** A league chosen in the spinner reaches every page of the matches tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CambioDeLigaTest {

    /**
     * These are the teams of the league shown on first open; the second array belongs to the
     * league chosen at index 1.
     */
    static final String[] SERIE_A = {"Atlético Pichincha", "Deportivo Chimborazo", "Unión Guayas",
            "Real Tungurahua", "Sporting Esmeraldas", "Independiente Azuay"};
    static final String[] LIBERTADORES = {"Sol del Plata", "Deportivo Altiplano", "Unión Pampeana",
            "Real Cafetero", "Defensores del Llano", "Sportivo Cordillera"};

    static RecyclerView lista(MainActivity main, Class<? extends Fragment> pagina, int id) {
        return PantallaPrincipalTest.pagina(main, pagina).getView().findViewById(id);
    }

    static boolean muestra(RecyclerView lista, String[] equipos) {
        String textos = PantallaPrincipalTest.textos(lista);
        // A single matching name is enough, so a list that shows even one team of a league counts
        // as showing it.
        return Arrays.stream(equipos).anyMatch(textos::contains);
    }

    @Test
    public void cambioDeLiga() throws Exception {
        TestUtil.preparar();
        MainActivity main = TestUtil.abrirMain();
        RecyclerView noticias = NoticiasTest.esperarNoticias(main, 3);
        RecyclerView[] partidos = {lista(main, CalendarioFragment.class, R.id.lvPartidos),
                lista(main, ResultadosFragment.class, R.id.lvPartidosFinalizados),
                lista(main, TablaFragment.class, R.id.rvStandings)};
        // All three lists must hold the first league before the change; otherwise the later checks
        // that it is gone could pass on lists that never loaded.
        TestUtil.esperar(() -> Arrays.stream(partidos).allMatch(l -> muestra(l, SERIE_A)));

        Spinner spinner = main.findViewById(R.id.spinner);
        spinner.setSelection(1);
        // The selection reaches the view model's selected league only after a wait, so the stored
        // preference is read after this.
        TestUtil.esperar(() -> "64548".equals(PantallaPrincipalTest.viewModel(main).getSelectedLeague().getValue()));
        assertEquals("64548", new PreferenciasUsuario(main).getLigaSeleccionada());
        // Its logo zip was checked, fetched and unpacked.
        TestUtil.esperar(() -> new File(main.getFilesDir(), "64548/championshipLogo.png").exists());

        // News, calendar, results and table now show the Copa Libertadores.
        TestUtil.esperar(() -> noticias.getChildCount() == 2
                && Arrays.stream(partidos).allMatch(l -> muestra(l, LIBERTADORES)));
        assertEquals("Deportivo Altiplano sueña con los octavos", NoticiasTest.texto(noticias.getChildAt(0), R.id.tvTitulo));
        for (RecyclerView l : partidos) {
            // Each list must also have dropped every first-league team, not merely gained the new
            // ones.
            assertFalse(muestra(l, SERIE_A));
        }
        assertTrue(noticias.getAdapter().getItemCount() == 2);
    }
}
