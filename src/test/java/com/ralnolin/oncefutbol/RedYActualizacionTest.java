/*
 * Checks two ways the main screen fetches data with no user action: a connectivity broadcast once
 * the network comes back, and timed refreshes that fire as the Robolectric main-looper clock is
 * moved forward. Each test first resets shared state through TestUtil.preparar. The tests then
 * read the views, the MatchesViewModel LiveData and the receivers registered on the application.
 * The first test also takes the activity through pause, stop, start and resume to track when the
 * receiver is registered.
 */
package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.fragments.matches.ResultadosFragment;
import com.ralnolin.oncefutbol.network.NetworkChangeReceiver;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;
import com.ralnolin.oncefutbol.viewmodels.MatchesViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Objects;

/** A network change and the periodic refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RedYActualizacionTest {

    /**
     * Counts NetworkChangeReceiver registrations on the application as Robolectric records them; a
     * receiver registered twice counts 2, so the asserts of 1 also catch a double registration.
     */
    static long receptores() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .map(r -> (BroadcastReceiver) r.getBroadcastReceiver())
                .filter(r -> r instanceof NetworkChangeReceiver).count();
    }

    /**
     * Opened offline, the main screen loads the leagues and the news once the network is back. The
     * rows then stay when the screen is stopped and started again (back from an article).
     */
    @Test
    public void vueltaDeLaRed() throws Exception {
        TestUtil.preparar();
        new PreferenciasUsuario(RuntimeEnvironment.getApplication()).setOnBoardingCompletado(true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the offline phase.
        NetworkInfo red = cm.getActiveNetworkInfo();
        // From here getActiveNetworkInfo returns null, and the asserts below expect the app to
        // treat that as offline from its first start.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MainActivity> control = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = control.get();
        Spinner spinner = main.findViewById(R.id.spinner);
        RecyclerView noticias = NoticiasTest.vista(main).findViewById(R.id.lvNoticias);
        // The condition already holds, so this only idles the main looper once, with no clock
        // advance and no services run.
        TestUtil.esperar(() -> true);
        assertFalse(spinner.isEnabled());
        assertEquals(View.INVISIBLE, noticias.getVisibility());
        assertEquals(1, receptores());

        shadowOf(cm).setActiveNetworkInfo(red);
        // The receiver is reached through this explicit broadcast, which the esperar below
        // delivers on the main looper.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestUtil.esperar(spinner::isEnabled);
        assertEquals(3, spinner.getCount());
        NoticiasTest.esperarNoticias(main, 3);
        assertEquals(View.VISIBLE, noticias.getVisibility());
        RecyclerView resultados = CambioDeLigaTest.lista(main, ResultadosFragment.class, R.id.lvPartidosFinalizados);
        TestUtil.esperar(() -> CambioDeLigaTest.muestra(resultados, CambioDeLigaTest.SERIE_A));

        // The receiver listens only while the screen is resumed.
        control.pause();
        // Pause alone brings the count to zero, before any stop.
        assertEquals(0, receptores());
        control.stop().start().resume();
        // A full stop and restart must register the receiver exactly once again, not add a second
        // one.
        assertEquals(1, receptores());
        TestUtil.esperar(() -> true);
        // The rows from before the stop are still shown after resume, with only one looper idle in
        // between.
        assertEquals(View.VISIBLE, resultados.getVisibility());
        assertTrue(CambioDeLigaTest.muestra(resultados, CambioDeLigaTest.SERIE_A));
    }

    @Test
    public void actualizacionPeriodica() throws Exception {
        TestUtil.preparar();
        MainActivity main = TestUtil.abrirMain();
        MatchesViewModel vm = PantallaPrincipalTest.viewModel(main);
        // Waits for all three values, so that none of the snapshots below is null.
        TestUtil.esperar(() -> vm.getLiveSchedChampSyncTime().getValue() != null
                && vm.getFinishedChampionships().getValue() != null && vm.getTableResultsChampionships().getValue() != null);
        Long calendario = vm.getLiveSchedChampSyncTime().getValue();
        Object resultados = vm.getFinishedChampionships().getValue();
        Object tabla = vm.getTableResultsChampionships().getValue();

        // After 3 minutes calendar and results have been fetched again, the table not yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // Results and table are compared by reference, so the test passes only when a new object
        // has been posted.
        TestUtil.esperar(() -> !Objects.equals(calendario, vm.getLiveSchedChampSyncTime().getValue())
                && vm.getLiveSchedChampSyncTime().getValue() != null && vm.getFinishedChampionships().getValue() != resultados);
        assertSame(tabla, vm.getTableResultsChampionships().getValue());

        // At 5 minutes the table is fetched again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        TestUtil.esperar(() -> vm.getTableResultsChampionships().getValue() != tabla);
    }
}
