/*
 * Tests what happens when a push notification is opened: abrirNotificacion hands JSON data to
 * OneSignal.handleNotificationOpened and returns the next intent the application started. That
 * intent is then built into an activity, mostly through MinutoAMinutoTest helpers, and its screen
 * is checked. Each test first calls TestUtil.preparar and tears its activity controller down in
 * finally, so a failed assertion still destroys the activity.
 */
package com.ralnolin.oncefutbol;

import static com.ralnolin.oncefutbol.MinutoAMinutoTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.koushikdutta.async.http.AsyncHttpClientMiddleware;
import com.koushikdutta.ion.Ion;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

/** Opening a push notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-w360dp-h4000dp")
public class NotificacionAbiertaTest {

    /** The user opens a notification carrying these data; returns the activity the app starts. */
    static Intent abrirNotificacion(String datos) throws Exception {
        // Null data skips parsing and is passed as a null object. Malformed text would throw
        // JSONException here.
        OneSignal.handleNotificationOpened(datos == null ? null : new JSONObject(datos));
        // getNextStartedActivity consumes the recorded intent, so each call sees only what the
        // latest open started.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void notificacionDeUnPartidoEnVivoAbreSuMinutoAMinuto() throws Exception {
        TestUtil.preparar();
        Intent intent = abrirNotificacion("{\"CID\":\"63424\",\"MID\":\"634016\"}");
        // A notification with a live match routes straight to the minute-by-minute screen.
        assertEquals(MinutoAMinutoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MinutoAMinutoActivity> c = MinutoAMinutoTest.abrir(intent);
        MinutoAMinutoActivity a = c.get();
        try {
            assertEquals("Independiente Azuay 2-2 Atlético Pichincha", MinutoAMinutoTest.marcador(a));
            assertEquals(View.VISIBLE, a.findViewById(R.id.tvCabeceraEnVivo).getVisibility());
            assertEquals(15, MinutoAMinutoTest.incidencias(a).size());
            assertEquals("Segundo tiempo", texto(a, R.id.tvStatus));
        } finally {
            c.pause().stop().destroy();
        }
    }

    /**
     * A match no longer live is found among the finished ones (and not shown as live); an unknown
     * match, or a notification without data, opens the main screen.
     */
    @Test
    public void partidoFinalizadoDesconocidoOSinDatos() throws Exception {
        TestUtil.preparar();
        ActivityController<MinutoAMinutoActivity> c = MinutoAMinutoTest.abrir(abrirNotificacion("{\"CID\":\"63424\",\"MID\":\"634015\"}"));
        MinutoAMinutoActivity a = c.get();
        try {
            assertEquals("Real Tungurahua 3-1 Sporting Esmeraldas", MinutoAMinutoTest.marcador(a));
            assertEquals("Finalizado", texto(a, R.id.tvStatus));
            // A finished match hides the live header with INVISIBLE.
            assertEquals(View.INVISIBLE, a.findViewById(R.id.tvCabeceraEnVivo).getVisibility());
        } finally {
            c.pause().stop().destroy();
        }

        Intent intent = abrirNotificacion("{\"CID\":\"63424\",\"MID\":\"999999\"}");
        // An unknown match still opens the minute-by-minute screen, which only hands over to
        // MainActivity after its lookup finds nothing.
        MinutoAMinutoActivity sinPartido = Robolectric.buildActivity(MinutoAMinutoActivity.class, intent).setup().get();
        // The wait uses peek, which does not consume the intent, so the next line can still read
        // it.
        TestUtil.esperar(() -> shadowOf(sinPartido).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(sinPartido).getNextStartedActivity().getComponent().getClassName());

        // Without data, the app starts the main screen directly.
        assertEquals(MainActivity.class.getName(), abrirNotificacion(null).getComponent().getClassName());
    }

    /** The match is looked up while the loading dialog shows, and the screen then fills. */
    @Test
    public void elDialogoDeCargaSeVeMientrasSeBuscaElPartido() throws Exception {
        TestUtil.preparar();
        CountDownLatch suelta = new CountDownLatch(1);
        // The returned middleware holds every /matches request until the latch is released, and is
        // kept so it can be removed.
        AsyncHttpClientMiddleware espera = MinutoAMinutoTest.retener("/matches", suelta);
        ActivityController<MinutoAMinutoActivity> c = Robolectric.buildActivity(MinutoAMinutoActivity.class,
                abrirNotificacion("{\"CID\":\"63424\",\"MID\":\"634016\"}")).setup();
        try {
            // The latch has not been released yet, so the dialog can only be showing while the
            // lookup waits.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            suelta.countDown();
            // MinutoAMinutoTest.llena waits for the released request to fill the screen before the
            // score is read.
            assertEquals("Independiente Azuay 2-2 Atlético Pichincha", MinutoAMinutoTest.marcador(MinutoAMinutoTest.llena(c).get()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The middleware is removed from the default Ion client, so requests made after this
            // test are not held.
            Ion.getDefault(RuntimeEnvironment.getApplication()).getHttpClient().getMiddleware().remove(espera);
            c.pause().stop().destroy();
        }
    }
}
