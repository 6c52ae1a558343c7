/*
 * Opens the results page of the matches pager, with today set through CalendarioTest.hoyEs, and
 * checks the rows the list draws. The CalendarioTest helpers abrirPagina and filas turn the list
 * into strings. Headers start with "# " and ad rows with "AD ". The last test rotates the activity
 * through its controller, so the kept and the refetched results can be compared.
 */
package com.ralnolin.oncefutbol;

import static com.ralnolin.oncefutbol.CalendarioTest.abrirPagina;
import static com.ralnolin.oncefutbol.CalendarioTest.filas;
import static com.ralnolin.oncefutbol.CalendarioTest.hoyEs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.entidades.Match;
import com.ralnolin.oncefutbol.fragments.matches.ResultadosFragment;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The results sub-tab of the matches tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-w360dp-h4000dp")
public class ResultadosTest {
    @Rule
    public final CalendarioTest.EnEcuador ecuador = new CalendarioTest.EnEcuador();

    /**
     * Newest first under local-date headers; the two oldest days are today and yesterday, so the
     * first header built (the oldest day) must be worded too. A finished match opens its minute by minute.
     */
    @Test
    public void resultadosDelMasRecienteAlMasAntiguoBajoCabecerasDeFecha() throws Exception {
        TestUtil.preparar();
        // 12:00 at -05:00 on 2026-11-08 is a Sunday, so the expected "Hoy" header is 8 November
        // and "Ayer" is 7 November.
        hoyEs("2026-11-08T12:00:00-05:00");
        MainActivity main = TestUtil.abrirMain();
        RecyclerView lista = abrirPagina(main, 2, R.id.lvPartidosFinalizados);

        // Ad rows are dropped, so the expected list depends only on the match data and not on
        // where ads are placed.
        List<String> partidos = filas(lista).stream().filter(f -> !f.startsWith("AD ")).collect(Collectors.toList());
        assertEquals(Arrays.asList(
                "# domingo 06 de diciembre",
                "Real Tungurahua 3:1 Sporting Esmeraldas",
                "# sábado 05 de diciembre",
                "Independiente Azuay 1:2 Unión Guayas",
                "Atlético Pichincha 2:1 Deportivo Chimborazo",
                "# domingo 29 de noviembre",
                "Independiente Azuay 2:1 Sporting Esmeraldas",
                "# sábado 28 de noviembre",
                "Real Tungurahua 2:2 Deportivo Chimborazo",
                "Unión Guayas 1:0 Atlético Pichincha",
                "# domingo 22 de noviembre",
                "Independiente Azuay 2:0 Deportivo Chimborazo",
                "# sábado 21 de noviembre",
                "Unión Guayas 0:0 Sporting Esmeraldas",
                "Atlético Pichincha 0:1 Real Tungurahua",
                "# domingo 15 de noviembre",
                "Unión Guayas 1:1 Deportivo Chimborazo",
                "# sábado 14 de noviembre",
                "Independiente Azuay 0:2 Real Tungurahua",
                "Sporting Esmeraldas 1:3 Atlético Pichincha",
                "# Hoy",
                "Unión Guayas 3:1 Real Tungurahua",
                "# Ayer",
                "Sporting Esmeraldas 4:1 Deportivo Chimborazo",
                "Atlético Pichincha 3:2 Independiente Azuay"), partidos);

        // Child 0 is the newest date header; child 1, the row right under it, must be a match for
        // the asserts below to hold.
        lista.getChildAt(1).performClick();
        // Robolectric records started activities instead of opening them; this returns the intent
        // the click produced.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MinutoAMinutoActivity.class.getName(), intent.getComponent().getClassName());
        // The match travels as a Parcelable Match and the league as a string extra.
        assertEquals("634015", ((Match) intent.getParcelableExtra("partidoSeleccionado")).getId());
        assertEquals("63424", intent.getStringExtra("ligaSeleccionada"));
    }

    /** 34 rows, so the sort merges runs: a day's header stays above all of that day's matches. */
    @Test
    public void cabeceraSobreTodosLosPartidosDeSuDia() throws Exception {
        TestUtil.preparar();
        // The league is set in preferences before the activity opens, so the first fetch is
        // already for it.
        new PreferenciasUsuario(RuntimeEnvironment.getApplication()).setLigaSeleccionada("192124");
        hoyEs("2027-01-12T12:00:00-05:00");
        List<String> filas = filas(abrirPagina(TestUtil.abrirMain(), 2, R.id.lvPartidosFinalizados));
        // If the header is missing, indexOf gives -1 and subList then throws instead of failing
        // the assertion.
        int i = filas.indexOf("# sábado 28 de noviembre");
        assertEquals(Arrays.asList("# sábado 28 de noviembre", "Unión Deportiva Almenara 3:1 Atlético Guadalquivir",
                "Racing del Duero 1:1 Real Club Meseta"), filas.subList(i, i + 3));
    }

    /** A rotation shows the kept results and then the new fetch's, never both at once. */
    @Test
    public void rotacionNoDuplicaResultados() throws Exception {
        TestUtil.preparar();
        new PreferenciasUsuario(RuntimeEnvironment.getApplication()).setOnBoardingCompletado(true);
        // The activity is built through a controller, not TestUtil.abrirMain, so the test can
        // rotate this same activity.
        ActivityController<MainActivity> control = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView lista = abrirPagina(control.get(), 2, R.id.lvPartidosFinalizados);
        // Waits until the first native ad row is placed, so the item count below includes ads.
        TestUtil.esperar(() -> filas(lista).contains("AD Anuncio 1"));
        // Java evaluates arguments left to right, so getItemCount is read before masFilasAlRotar
        // rotates the activity.
        assertEquals(lista.getAdapter().getItemCount(), CalendarioTest.masFilasAlRotar(control,
                PantallaPrincipalTest.viewModel(control.get()).getFinishedChampionships(), ResultadosFragment.class, R.id.lvPartidosFinalizados));
    }
}
