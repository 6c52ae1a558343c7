package com.ralnolin.oncefutbol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;
import com.ralnolin.oncefutbol.services.UnzipService;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Plays the part of the Android system around the app under Robolectric: starts the stand-in
 * server, runs the main looper, runs the services the app starts and opens the activities it starts.
 */
final class TestUtil {
    private TestUtil() {}

    /** Starts the stand-in server and gives each test a new EventBus (it is a process-wide singleton). */
    static void preparar() throws Exception {
        StubServer.start();
        Field instancia = EventBus.class.getDeclaredField("defaultInstance");
        instancia.setAccessible(true);
        instancia.set(null, null);
    }

    /**
     * Runs the main looper, advancing its clock, and the services the app starts, until the
     * condition holds. Ion and AsyncTask deliver their results to the main looper.
     */
    static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 30_000;
        while (!condicion.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            ejecutarServicios();
            if (System.currentTimeMillis() > limite) throw new AssertionError("tiempo agotado");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs each UnzipService intent the app started, as the system would. */
    static void ejecutarServicios() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(UnzipService.class, intent).create().handleIntent().destroy();
        }
    }

    /** Opens the activity that the given one started last, or returns null when it started none. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T siguiente(Activity actual) throws Exception {
        Intent intent = shadowOf(actual).getNextStartedActivity();
        if (intent == null) return null;
        Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Opens the main screen as after onboarding and waits until the leagues fill the spinner. */
    static MainActivity abrirMain() {
        new PreferenciasUsuario(RuntimeEnvironment.getApplication()).setOnBoardingCompletado(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View spinner = main.findViewById(R.id.spinner);
        esperar(spinner::isEnabled);
        return main;
    }

    /** Writes a PNG of the activity's window to the screens folder. */
    static File captura(Activity actividad, String nombre) throws Exception {
        View decor = actividad.getWindow().getDecorView();
        // A second later, and after a first draw, a pager moving page has reached its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        decor.draw(new Canvas(bitmap));
        File carpeta = new File(System.getProperty("screens.dir", "target/screens"));
        carpeta.mkdirs();
        File archivo = new File(carpeta, nombre);
        try (FileOutputStream out = new FileOutputStream(archivo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return archivo;
    }
}
