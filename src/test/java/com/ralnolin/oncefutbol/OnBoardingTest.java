/*
 * Drives OnBoardingActivity through its three pager pages (welcome, favourite teams, notification
 * types) and checks the stored preferences, the pushed tags, the warning dialogs and the hand-over
 * to MainActivity. The helpers build on one another: equiposSerieA presses the welcome button and
 * waits for the six team rows on page 1, and hastaTipos continues from there, picks a fan team and
 * one favourite, then waits for the five type rows on page 2. vista finds a page's root view by
 * fragment class, and row access reuses fila and filas from NotificacionesPushTest. Dialog texts
 * are read from the latest dialog Robolectric recorded.
 */
package com.ralnolin.oncefutbol;

import static com.ralnolin.oncefutbol.NotificacionesPushTest.fila;
import static com.ralnolin.oncefutbol.NotificacionesPushTest.filas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.entidades.Championship;
import com.ralnolin.oncefutbol.fragments.FavoriteTeamsFragment;
import com.ralnolin.oncefutbol.fragments.TiposNotificacionFragment;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

/** Onboarding: welcome, favourite teams and notification types. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class OnBoardingTest {

    /**
     * Returns the view of the first attached fragment of the class, or null while that page is not
     * attached yet; hastaTipos waits for non-null for that reason.
     */
    static View vista(OnBoardingActivity actividad, Class<? extends Fragment> clase) {
        for (Fragment f : actividad.getSupportFragmentManager().getFragments()) {
            if (clase.isInstance(f)) return f.getView();
        }
        return null;
    }

    static String mensajeDialogo() {
        // Returns null when no dialog has been shown, instead of failing.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        return dialogo == null ? null : ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    static String primerEquipo(RecyclerView rv) {
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(0);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tvEquipo)).getText().toString();
    }

    /** Welcome, then the league's teams on page 2 (Serie A first). */
    static RecyclerView equiposSerieA(OnBoardingActivity onBoarding) {
        onBoarding.findViewById(R.id.btnEmpecemosBienvenida).performClick();
        // Pager pages count from 0, so item 1 is the teams page.
        TestUtil.esperar(() -> onBoarding.getPagerOnBoarding().getCurrentItem() == 1);
        return filas(vista(onBoarding, FavoriteTeamsFragment.class), R.id.rvEquiposFavoritos, 6);
    }

    /** Fan team and one team chosen, "next" opens page 3; returns its list. */
    static RecyclerView hastaTipos(OnBoardingActivity onBoarding) {
        RecyclerView equipos = equiposSerieA(onBoarding);
        fila(equipos, 0).findViewById(R.id.chkEquipoHincha).performClick();
        fila(equipos, 1).findViewById(R.id.rlEquipo).performClick();
        // Tapping a team's row also ticks its notification box.
        assertTrue(((CheckBox) fila(equipos, 1).findViewById(R.id.chkEquipoNotificacion)).isChecked());
        vista(onBoarding, FavoriteTeamsFragment.class).findViewById(R.id.btnSiguiente).performClick();
        // Both checks are needed because the pager index can change before the types fragment has
        // a view.
        TestUtil.esperar(() -> onBoarding.getPagerOnBoarding().getCurrentItem() == 2
                && vista(onBoarding, TiposNotificacionFragment.class) != null);
        return filas(vista(onBoarding, TiposNotificacionFragment.class), R.id.lvTipoNotificaciones, 5);
    }

    static boolean marcado(RecyclerView rv, int posicion, int id) {
        return ((CheckBox) fila(rv, posicion).findViewById(id)).isChecked();
    }

    @Test
    public void recorridoCompletoGuardaYAbreMain() throws Exception {
        TestUtil.preparar();
        NotificacionesPushTest.limpiarTags();
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        PreferenciasUsuario pref = new PreferenciasUsuario(onBoarding);

        RecyclerView tipos = hastaTipos(onBoarding);
        Spinner spinner = vista(onBoarding, FavoriteTeamsFragment.class).findViewById(R.id.spinner);
        // Three leagues are offered, and Serie A is selected first.
        assertEquals(3, spinner.getCount());
        assertEquals("Serie A", ((Championship) spinner.getSelectedItem()).getName());
        // The fan team is stored apart from the favourites: 6301 is the fan team only, and 6302
        // the only favourite.
        assertEquals(Set.of("6301"), pref.getEquiposHincha());
        assertEquals(Set.of("6302"), pref.getEquiposFavoritos());

        // Goals, red card and start/end come preselected.
        for (int i = 0; i < 5; i++) assertEquals(String.valueOf(i), i < 3, marcado(tipos, i, R.id.chkTipoNotificacion));
        assertEquals("Goles", ((TextView) fila(tipos, 0).findViewById(R.id.tvTipoNotificacion)).getText().toString());
        vista(onBoarding, TiposNotificacionFragment.class).findViewById(R.id.btnSiguiente).performClick();
        TestUtil.esperar(() -> true);

        // Saving unchanged keeps exactly the three preselected types.
        assertEquals(Set.of("GOL", "ROJA", "FIN"), pref.getTiposNotificacion());
        assertTrue(pref.getOnBoardingCompletado());
        // One favourite × three types gives three tags; the fan team 6301 gets none.
        assertEquals(Set.of("ANDROID_6302_GOL", "ANDROID_6302_ROJA", "ANDROID_6302_FIN"), NotificacionesPushTest.tags());
        Intent siguiente = shadowOf(onBoarding).getNextStartedActivity();
        // The finished onboarding opens MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(onBoarding.isFinishing());
    }

    @Test
    public void siguienteSinHinchaOSinEquipoAvisa() throws Exception {
        TestUtil.preparar();
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        PreferenciasUsuario pref = new PreferenciasUsuario(onBoarding);
        // A favourite is stored before the page opens, so the list starts with 6302 ticked.
        pref.addEquiposFavoritosBulk(Set.of("6302"));
        RecyclerView equipos = equiposSerieA(onBoarding);
        // "All" twice unticks every team, the stored favourite too.
        vista(onBoarding, FavoriteTeamsFragment.class).findViewById(R.id.chkTodos).performClick();
        vista(onBoarding, FavoriteTeamsFragment.class).findViewById(R.id.chkTodos).performClick();
        View siguiente = vista(onBoarding, FavoriteTeamsFragment.class).findViewById(R.id.btnSiguiente);

        siguiente.performClick();
        TestUtil.esperar(() -> true);
        // The fan team is checked first, before the favourites.
        assertEquals("Escoge el equipo del que eres hincha.", mensajeDialogo());

        // With a fan team set but no team ticked, "next" only warns; the page stays at 1 and the
        // stored favourite is still 6302 until the choice is confirmed.
        fila(equipos, 3).findViewById(R.id.chkEquipoHincha).performClick();
        siguiente.performClick();
        TestUtil.esperar(() -> true);
        assertEquals("No escogiste ningún equipo, así que no recibirás notificaciones de sus partidos.", mensajeDialogo());
        assertEquals(1, onBoarding.getPagerOnBoarding().getCurrentItem());
        assertEquals(Set.of("6302"), pref.getEquiposFavoritos());

        // "Ignore" drops the favourite that was unticked and ends onboarding.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestUtil.esperar(() -> true);
        // Confirming with the negative button stores the empty selection, so the earlier 6302 is
        // removed.
        assertEquals(Set.of(), pref.getEquiposFavoritos());
        assertTrue(onBoarding.isFinishing());
    }

    @Test
    public void todosYCajaDeHinchaSegunLiga() throws Exception {
        TestUtil.preparar();
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        RecyclerView equipos = equiposSerieA(onBoarding);
        View pagina = vista(onBoarding, FavoriteTeamsFragment.class);
        assertEquals("Atlético Pichincha", primerEquipo(equipos));
        assertEquals(View.VISIBLE, fila(equipos, 0).findViewById(R.id.chkEquipoHincha).getVisibility());
        fila(equipos, 0).findViewById(R.id.chkEquipoHincha).performClick();

        // "All" ticks all six rows; tapping the tvTodos label toggles them back, so both views act
        // as the same switch.
        pagina.findViewById(R.id.chkTodos).performClick();
        TestUtil.esperar(() -> true);
        for (int i = 0; i < 6; i++) assertTrue(marcado(equipos, i, R.id.chkEquipoNotificacion));
        pagina.findViewById(R.id.tvTodos).performClick();
        TestUtil.esperar(() -> true);
        for (int i = 0; i < 6; i++) assertFalse(marcado(equipos, i, R.id.chkEquipoNotificacion));

        // LaLiga has no fan teams: its rows have no fan box. "All" then "next" stores its six teams.
        ((Spinner) pagina.findViewById(R.id.spinner)).setSelection(2);
        // Position 2 is LaLiga; the list reloads after the spinner changes, so the test waits for
        // the new first team instead of reading the rows at once.
        TestUtil.esperar(() -> "Real Club Meseta".equals(primerEquipo(equipos)));
        assertEquals(View.GONE, fila(equipos, 0).findViewById(R.id.chkEquipoHincha).getVisibility());
        pagina.findViewById(R.id.chkTodos).performClick();
        pagina.findViewById(R.id.btnSiguiente).performClick();
        TestUtil.esperar(() -> onBoarding.getPagerOnBoarding().getCurrentItem() == 2);
        // All six LaLiga team ids are stored as favourites, even though no fan team could be
        // chosen.
        assertEquals(Set.of("9201", "9202", "9203", "9204", "9205", "9206"),
                new PreferenciasUsuario(onBoarding).getEquiposFavoritos());
    }

    @Test
    public void sinTiposAvisaYNoTermina() throws Exception {
        TestUtil.preparar();
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        hastaTipos(onBoarding);
        View pagina = vista(onBoarding, TiposNotificacionFragment.class);

        // The first tap selects all five, the second clears them.
        pagina.findViewById(R.id.chkTodos).performClick();
        pagina.findViewById(R.id.chkTodos).performClick();
        pagina.findViewById(R.id.btnSiguiente).performClick();
        TestUtil.esperar(() -> true);

        // With no type chosen, "next" shows this dialog and stops: onboarding is not marked
        // complete, nothing is started and the activity stays open.
        assertEquals("Escoge al menos un tipo de notificación.", mensajeDialogo());
        assertFalse(new PreferenciasUsuario(onBoarding).getOnBoardingCompletado());
        assertNull(shadowOf(onBoarding).getNextStartedActivity());
        assertFalse(onBoarding.isFinishing());
    }
}
