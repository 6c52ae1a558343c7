package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralnolin.oncefutbol.entidades.Match;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The calendar sub-tab of the matches tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-w360dp-h4000dp")
public class CalendarioTest {
    @Rule
    public final EnEcuador ecuador = new EnEcuador();

    /** The device is in Ecuador (UTC-5 all year); a test may fix today with hoyEs. Restored after. */
    static class EnEcuador extends ExternalResource {
        private final TimeZone zona = TimeZone.getDefault();
        private final DateTimeZone zonaJoda = DateTimeZone.getDefault();

        @Override
        protected void before() {
            TimeZone.setDefault(TimeZone.getTimeZone("America/Guayaquil"));
            DateTimeZone.setDefault(DateTimeZone.forID("America/Guayaquil"));
        }

        @Override
        protected void after() {
            org.joda.time.DateTimeUtils.setCurrentMillisSystem();
            TimeZone.setDefault(zona);
            DateTimeZone.setDefault(zonaJoda);
        }
    }

    static void hoyEs(String fechaHora) {
        org.joda.time.DateTimeUtils.setCurrentMillisFixed(new DateTime(fechaHora).getMillis());
    }

    /** Opens the main screen's matches tab on the given sub-tab page and returns its list. */
    static RecyclerView abrirPagina(MainActivity main, int pagina, int idLista) {
        ((ViewPager) main.findViewById(R.id.viewPagerPartidos)).setCurrentItem(pagina);
        RecyclerView lista = main.findViewById(idLista);
        TestUtil.esperar(() -> lista.getChildCount() > 0 && lista.getChildCount() == lista.getAdapter().getItemCount());
        return lista;
    }

    /** What each row of a match list shows: "# header", "AD headline" or "home score/time away". */
    static List<String> filas(RecyclerView lista) {
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            View v = lista.getChildAt(i);
            if (v instanceof UnifiedNativeAdView) {
                filas.add("AD " + texto(v, R.id.tvAdHeadline));
            } else if (v instanceof TextView) {
                filas.add("# " + ((TextView) v).getText());
            } else {
                boolean jugado = v.findViewById(R.id.tvResultado).getVisibility() == View.VISIBLE;
                filas.add(texto(v, R.id.tvEquipoLocal) + " " + texto(v, jugado ? R.id.tvResultado : R.id.tvHora)
                        + " " + texto(v, R.id.tvEquipoVisitante));
            }
        }
        return filas;
    }

    /**
     * Rotates the main screen; returns the most rows the page's list held: before it, each time the
     * league or the given data came again (seen here before the page sees it), and at the end.
     */
    static int masFilasAlRotar(ActivityController<MainActivity> control, LiveData<?> datos, Class<? extends Fragment> pagina, int id) {
        int[] mas = {0};
        Observer<Object> mirar = x -> mas[0] = Math.max(mas[0], CambioDeLigaTest.lista(control.get(), pagina, id).getAdapter().getItemCount());
        PantallaPrincipalTest.viewModel(control.get()).getSelectedLeague().observeForever(mirar);
        datos.observeForever(mirar);
        control.recreate();
        TestUtil.esperar(() -> true);
        mirar.onChanged(null);
        return mas[0];
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void calendarioMuestraEnVivoYProgramadosConAnunciosRefrescaYAbrePartido() throws Exception {
        TestUtil.preparar();
        hoyEs("2027-01-12T12:00:00-05:00");
        MainActivity main = TestUtil.abrirMain();
        RecyclerView lista = abrirPagina(main, 1, R.id.lvPartidos);

        List<String> esperadas = Arrays.asList(
                "# En vivo",
                "Independiente Azuay 2:2 Atlético Pichincha",
                "Deportivo Chimborazo 1:0 Sporting Esmeraldas",
                "# Mañana",
                "Real Tungurahua 16:00 Unión Guayas",
                "# sábado 16 de enero",
                "Atlético Pichincha 14:00 Sporting Esmeraldas",
                "Real Tungurahua 16:30 Independiente Azuay",
                "# domingo 17 de enero",
                "Deportivo Chimborazo 14:00 Unión Guayas",
                "# sábado 23 de enero",
                "Real Tungurahua 14:00 Atlético Pichincha",
                "AD Anuncio 1",
                "Sporting Esmeraldas 16:30 Unión Guayas",
                "# domingo 24 de enero",
                "Deportivo Chimborazo 14:00 Independiente Azuay",
                "# sábado 30 de enero",
                "Unión Guayas 14:00 Real Tungurahua",
                "Independiente Azuay 16:30 Deportivo Chimborazo",
                "# domingo 31 de enero",
                "Atlético Pichincha 14:00 Unión Guayas",
                "Sporting Esmeraldas 16:30 Real Tungurahua");
        assertEquals(esperadas, filas(lista));
        Object anuncio = ((UnifiedNativeAdView) lista.getChildAt(12)).getNativeAd();

        // Pull to refresh: the list is emptied (one change), fetched again and rebuilt (another).
        SwipeRefreshLayout swipe = main.findViewById(R.id.fragment_calendario_swipe_refresh_layout);
        int[] cambios = {0};
        lista.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                cambios[0]++;
            }
        });
        tirarParaRefrescar(swipe);
        TestUtil.esperar(() -> cambios[0] >= 2 && !swipe.isRefreshing() && filas(lista).equals(esperadas));
        // It shows the ad loaded for the new rows, not the old one again.
        assertNotSame(anuncio, ((UnifiedNativeAdView) lista.getChildAt(12)).getNativeAd());

        // A live match opens the minute by minute; a scheduled one does nothing.
        lista.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MinutoAMinutoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("634016", ((Match) intent.getParcelableExtra("partidoSeleccionado")).getId());
        assertEquals("63424", intent.getStringExtra("ligaSeleccionada"));
        lista.getChildAt(4).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A scheduled match dated yesterday (not played yet) is headed by its date. */
    @Test
    public void programadoDeAyerBajoSuFecha() throws Exception {
        TestUtil.preparar();
        hoyEs("2027-01-14T12:00:00-05:00");
        RecyclerView lista = abrirPagina(TestUtil.abrirMain(), 1, R.id.lvPartidos);
        assertEquals("# miércoles 13 de enero", filas(lista).get(3));
    }

    /**
     * What a completed pull on the list ends in: the layout calls its refresh listener. (Its own
     * drag animation never ends under Robolectric, which does not draw views.)
     */
    static void tirarParaRefrescar(SwipeRefreshLayout swipe) throws Exception {
        assertTrue(swipe.isEnabled());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
