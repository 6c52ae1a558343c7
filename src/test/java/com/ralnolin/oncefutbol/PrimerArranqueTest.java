/*
 * Follows the first launch: MainActivity finds onboarding pending and finishes,
 * LoadingDataActivity downloads and unzips every league, then OnBoardingActivity is started.
 * lanzar drives the launcher through pause, stop and destroy before taking the started activity
 * with TestUtil.siguiente. Observador is registered on the default EventBus and records the
 * progress bar on each DescompresionFinalizadaEvent. The offline test instead checks the
 * OnceApplication flag that asks for an update once connectivity returns.
 */
package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ProgressBar;

import com.ralnolin.oncefutbol.eventos.DescompresionFinalizadaEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The first run, from the launcher to onboarding. */
@RunWith(RobolectricTestRunner.class)
public class PrimerArranqueTest {

    /** Sees the bar after LoadingDataActivity has handled each finished league. */
    public static class Observador {
        /**
         * One entry per event, in the order the events are delivered.
         */
        final List<Integer> progresos = new ArrayList<>();
        ProgressBar barra;

        public void onEventMainThread(DescompresionFinalizadaEvent evento) {
            // barra must be set before the observer is registered, or the first event hits a null
            // bar.
            progresos.add(barra.getProgress());
        }
    }

    /** The launcher finds onboarding pending, finishes (the system then ends it) and opens the loading screen. */
    static LoadingDataActivity lanzar() throws Exception {
        ActivityController<MainActivity> lanzador = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(lanzador.get().isFinishing());
        lanzador.pause().stop().destroy();
        return TestUtil.siguiente(lanzador.get());
    }

    @Test
    public void descargaYDescomprimeCadaLigaYAbreOnBoarding() throws Exception {
        TestUtil.preparar();
        LoadingDataActivity cargando = lanzar();

        Observador observador = new Observador();
        observador.barra = cargando.findViewById(R.id.pbDescargaDescompresion);
        EventBus.getDefault().register(observador);
        TestUtil.esperar(cargando::isFinishing);

        // Four leagues (the inactive one too): one share each.
        assertEquals(List.of(25, 50, 75, 100), observador.progresos);
        for (String liga : new String[]{"63424", "64548", "192124", "191665"}) {
            // Both the downloaded zip and the folder extracted from it must exist for every
            // league.
            assertTrue(liga, new File(cargando.getFilesDir(), liga + ".zip").exists());
            assertTrue(liga, new File(cargando.getFilesDir(), liga + "/championshipLogo.png").exists());
        }
        // Extraction keeps nested paths, down to per-team files.
        assertTrue(new File(cargando.getFilesDir(), "63424/6301/schedule.png").exists());
        assertTrue(TestUtil.siguiente(cargando) instanceof OnBoardingActivity);
    }

    @Test
    public void sinInternetPideActualizarAlRegresar() throws Exception {
        TestUtil.preparar();
        // The flag is static and outlives a single test, so it is reset before the test relies on
        // it.
        OnceApplication.actualizarAlRegresarInternet = false;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);

        LoadingDataActivity cargando = lanzar();
        TestUtil.esperar(() -> true);

        assertTrue(OnceApplication.actualizarAlRegresarInternet);
        assertFalse(cargando.isFinishing());
        assertNull(shadowOf(cargando).getNextStartedActivity());
        // No league was processed, so the bar stays at 0 and the screen stays open.
        assertEquals(0, ((ProgressBar) cargando.findViewById(R.id.pbDescargaDescompresion)).getProgress());
    }
}
