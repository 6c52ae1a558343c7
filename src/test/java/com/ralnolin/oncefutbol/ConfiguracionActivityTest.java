/*
 * Opens the settings screen once for each value of its CONFIG extra and checks which fragment ends
 * up in its container. abrir builds the activity with or without the extra, and fila and filas,
 * shared from NotificacionesPushTest, take rows of a list. HINCHA gives the favourite-teams
 * fragment, with its spinner hidden, a save button, and the stored league's teams without fan
 * checkboxes. FAVORITOS gives the notification-type list. With no extra, the activity finishes
 * during setup.
 */
package com.ralnolin.oncefutbol;

import static com.ralnolin.oncefutbol.NotificacionesPushTest.fila;
import static com.ralnolin.oncefutbol.NotificacionesPushTest.filas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralnolin.oncefutbol.fragments.FavoriteTeamsFragment;
import com.ralnolin.oncefutbol.fragments.TiposNotificacionFragment;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings screen shows the fragment its CONFIG extra names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ConfiguracionActivityTest {

    static ConfiguracionActivity abrir(String config) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfiguracionActivity.class);
        // The no-CONFIG case is built by leaving the extra out entirely, not by storing a null
        // value.
        if (config != null) intent.putExtra("CONFIG", config);
        return Robolectric.buildActivity(ConfiguracionActivity.class, intent).setup().get();
    }

    @Test
    public void muestraElFragmentoDeSuExtra() throws Exception {
        TestUtil.preparar();
        // The league is stored before any screen opens, so the teams listed come from it and not
        // from the default league.
        new PreferenciasUsuario(RuntimeEnvironment.getApplication()).setLigaSeleccionada("64548");

        ConfiguracionActivity hincha = abrir("HINCHA");
        Fragment equipos = hincha.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(equipos instanceof FavoriteTeamsFragment);
        View vista = equipos.getView();
        assertEquals(View.GONE, vista.findViewById(R.id.spinner).getVisibility());
        assertEquals("Guardar", ((TextView) vista.findViewById(R.id.tvBtnEmpecemos)).getText().toString());
        // The stored league's teams (Copa Libertadores, no fan teams).
        View primera = fila(filas(vista, R.id.rvEquiposFavoritos, 6), 0);
        assertEquals("Club Atlético Sol del Plata", ((TextView) primera.findViewById(R.id.tvEquipo)).getText().toString());
        assertEquals(View.GONE, primera.findViewById(R.id.chkEquipoHincha).getVisibility());

        ConfiguracionActivity favoritos = abrir("FAVORITOS");
        Fragment tipos = favoritos.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(tipos instanceof TiposNotificacionFragment);
        filas(tipos.getView(), R.id.lvTipoNotificaciones, 5);
        // Both earlier screens must still be open, so the finish checked next can only come from
        // the missing extra.
        assertFalse(hincha.isFinishing() || favoritos.isFinishing());

        assertTrue(abrir(null).isFinishing());
    }
}
