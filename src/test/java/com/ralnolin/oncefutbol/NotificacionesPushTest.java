/*
 * Checks that the OneSignal tags, named ANDROID_<team>_<type>, always equal the cross product of
 * the stored favourite teams and notification types. The first two tests check this when
 * OnceApplication.enviarEquiposFavoritosAOneSignal is called directly, and the third when the
 * Favourites and More tabs of MainActivity save their choices. The static helpers tags,
 * limpiarTags, filas and fila are also imported by OnBoardingTest, so changing them changes both
 * suites. Each test calls TestUtil.preparar and then limpiarTags before it writes any preference,
 * so it starts from an empty tag set.
 */
package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.onesignal.OneSignal;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** The push tags kept in step with favourite teams and notification types. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class NotificacionesPushTest {

    /** The tags the stand-in OneSignal keeps (process-wide, so tests clear them first). */
    static Set<String> tags() {
        // The set is filled inside the getTags callback and returned right after the call, so the
        // result is only complete if the callback has already run by the time getTags returns.
        Set<String> claves = new HashSet<>();
        OneSignal.getTags(tags -> {
            for (Iterator<String> it = tags.keys(); it.hasNext(); ) claves.add(it.next());
        });
        return claves;
    }

    static void limpiarTags() {
        // Deletes exactly the keys that tags() reports at this moment, whatever their form.
        OneSignal.deleteTags(tags());
    }

    /** Waits until the list shows n rows and returns it. */
    static RecyclerView filas(View vista, int id, int n) {
        RecyclerView rv = vista.findViewById(id);
        // Waits for both the adapter count and the number of laid-out children to reach n, so
        // every row has a view and not just an adapter entry; the tall screen qualifier lets all
        // rows fit on screen.
        TestUtil.esperar(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n && rv.getChildCount() == n);
        return rv;
    }

    static View fila(RecyclerView rv, int posicion) {
        // A view holder exists only once its row has been laid out, so this waits for layout
        // instead of reading a null holder.
        TestUtil.esperar(() -> rv.findViewHolderForAdapterPosition(posicion) != null);
        return rv.findViewHolderForAdapterPosition(posicion).itemView;
    }

    @Test
    public void sincronizaAgregaFaltantesYBorraLosDemas() throws Exception {
        TestUtil.preparar();
        limpiarTags();
        // Seeds a mix of tags: 6301_GOL must survive, 6309_GOL (team not chosen), 6301_CAMBIO
        // (type not chosen) and idioma (not in the team and type pattern) must all be removed.
        OneSignal.sendTags(new JSONObject("{\"ANDROID_6301_GOL\":\"1\",\"ANDROID_6309_GOL\":\"1\",\"ANDROID_6301_CAMBIO\":\"1\",\"idioma\":\"es\"}"));
        PreferenciasUsuario pref = new PreferenciasUsuario(RuntimeEnvironment.getApplication());
        pref.addEquiposFavoritosBulk(Set.of("6301", "6302"));
        pref.addTipoNotificacionBulk(Set.of("GOL", "FIN"));

        OnceApplication.enviarEquiposFavoritosAOneSignal(pref);

        // 2 teams × 2 types gives these 4 tags; idioma missing from the result shows that the sync
        // also deletes tags outside the pattern.
        assertEquals(Set.of("ANDROID_6301_GOL", "ANDROID_6301_FIN", "ANDROID_6302_GOL", "ANDROID_6302_FIN"), tags());
    }

    @Test
    public void sinFavoritosBorraTodosLosTags() throws Exception {
        TestUtil.preparar();
        limpiarTags();
        OneSignal.sendTags(new JSONObject("{\"ANDROID_6301_GOL\":\"1\",\"ANDROID_6302_FIN\":\"1\"}"));
        PreferenciasUsuario pref = new PreferenciasUsuario(RuntimeEnvironment.getApplication());
        // Types are stored but no team is, so the cross product is empty and every seeded tag must
        // go.
        pref.addTipoNotificacionBulk(Set.of("GOL", "FIN"));

        OnceApplication.enviarEquiposFavoritosAOneSignal(pref);

        assertEquals(Set.of(), tags());
    }

    @Test
    public void pestanasFavoritosYMasGuardanYSincronizan() throws Exception {
        TestUtil.preparar();
        limpiarTags();
        PreferenciasUsuario pref = new PreferenciasUsuario(RuntimeEnvironment.getApplication());
        pref.addTipoNotificacionBulk(Set.of("GOL"));
        MainActivity main = TestUtil.abrirMain();
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);

        // Favourites tab: the stored league's teams (Serie A, with a fan box).
        nav.setSelectedItemId(R.id.action_favorites);
        View favoritos = main.getSupportFragmentManager().findFragmentByTag("favorites").getView();
        RecyclerView equipos = filas(favoritos, R.id.rvEquiposFavoritos, 6);
        // Row 0 becomes the fan team and row 2 is picked through its row layout; the assertions
        // below show that the fan team 6301 is neither a favourite nor tagged.
        fila(equipos, 0).findViewById(R.id.chkEquipoHincha).performClick();
        fila(equipos, 2).findViewById(R.id.rlEquipo).performClick();
        favoritos.findViewById(R.id.btnSiguiente).performClick();
        TestUtil.esperar(() -> true);

        assertEquals("Preferencias guardadas", ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of("6303"), pref.getEquiposFavoritos());
        // One favourite × one stored type gives a single tag.
        assertEquals(Set.of("ANDROID_6303_GOL"), tags());

        // More tab: the stored type is checked; adding red cards syncs the new tag.
        ShadowToast.reset();
        nav.setSelectedItemId(R.id.action_more);
        View mas = main.getSupportFragmentManager().findFragmentByTag("more").getView();
        RecyclerView tipos = filas(mas, R.id.lvTipoNotificaciones, 5);
        assertEquals(true, ((CheckBox) fila(tipos, 0).findViewById(R.id.chkTipoNotificacion)).isChecked());
        assertEquals(false, ((CheckBox) fila(tipos, 1).findViewById(R.id.chkTipoNotificacion)).isChecked());
        fila(tipos, 1).performClick();
        mas.findViewById(R.id.btnSiguiente).performClick();
        TestUtil.esperar(() -> true);

        assertEquals("Preferencias guardadas", ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of("GOL", "ROJA"), pref.getTiposNotificacion());
        // The same team × the two types now stored gives two tags.
        assertEquals(Set.of("ANDROID_6303_GOL", "ANDROID_6303_ROJA"), tags());
    }
}
