/*
 * Stores a league id that the served leagues lack, opens the settings spinner, and checks that it
 * falls back to the first league. Ligas records each CambioDeLigaEvent posted on the default
 * EventBus. It is registered before the screen opens so that an event fired during setup is
 * caught. The assertions cover the selected position, the flag on the selected Championship, the
 * first team row, the rewritten preference, and exactly one announced league change.
 */
package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnolin.oncefutbol.entidades.Championship;
import com.ralnolin.oncefutbol.eventos.CambioDeLigaEvent;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The league spinner (ConfiguracionSpinner) when the stored league is no longer served. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ConfiguracionSpinnerTest {

    /**
     * greenrobot EventBus finds onEvent by its name and parameter type, so the method name, its
     * signature and the public class must stay as they are.
     */
    public static class Ligas {
        final List<String> cambios = new ArrayList<>();

        public void onEvent(CambioDeLigaEvent evento) {
            cambios.add(evento.getNuevaLiga());
        }
    }

    @Test
    public void ligaGuardadaQueYaNoExisteCaeEnLaPrimeraYLaGuarda() throws Exception {
        TestUtil.preparar();
        PreferenciasUsuario pref = new PreferenciasUsuario(RuntimeEnvironment.getApplication());
        pref.setLigaSeleccionada("999");
        Ligas ligas = new Ligas();
        EventBus.getDefault().register(ligas);

        // The settings screen's spinner is filled as in onboarding: picking a league stores nothing.
        View vista = ConfiguracionActivityTest.abrir("HINCHA")
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        View primera = NotificacionesPushTest.fila(NotificacionesPushTest.filas(vista, R.id.rvEquiposFavoritos, 6), 0);

        Spinner spinner = vista.findViewById(R.id.spinner);
        assertEquals(0, spinner.getSelectedItemPosition());
        assertTrue(((Championship) spinner.getSelectedItem()).isSelecionada());
        assertEquals("Atlético Pichincha", ((TextView) primera.findViewById(R.id.tvEquipo)).getText().toString());
        assertEquals("63424", pref.getLigaSeleccionada());
        // Exactly one event, carrying the fallback id, shows the league was announced once, as
        // well as stored.
        assertEquals(List.of("63424"), ligas.cambios);
    }
}
