/*
 * Exercises MainActivity after onboarding: the league spinner and its stored choice, the five
 * bottom tabs and the fragment each puts in main_container, the four pages of the matches tab, the
 * banner and interstitial ads, back handling, and the selected tab surviving recreation. Helpers
 * find fragments by tag ("matches", "favorites", "more") or by class. visible pairs the
 * container's single child with the fragment owning that root view, so a test fails if two tab
 * views are attached at once. anunciosMostrados reads the private mInterstitialAd field by
 * reflection and depends on the getShowCount method of that object.
 */
package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ralnolin.oncefutbol.entidades.Championship;
import com.ralnolin.oncefutbol.fragments.FavoriteTeamsFragment;
import com.ralnolin.oncefutbol.fragments.TiposNotificacionFragment;
import com.ralnolin.oncefutbol.fragments.main.EarningsFragment;
import com.ralnolin.oncefutbol.fragments.main.MatchesFragment;
import com.ralnolin.oncefutbol.fragments.main.TvFragment;
import com.ralnolin.oncefutbol.fragments.matches.CalendarioFragment;
import com.ralnolin.oncefutbol.fragments.matches.NoticiasFragment;
import com.ralnolin.oncefutbol.fragments.matches.ResultadosFragment;
import com.ralnolin.oncefutbol.fragments.matches.TablaFragment;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;
import com.ralnolin.oncefutbol.viewmodels.MatchesViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The main screen and its matches tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PantallaPrincipalTest {

    static MatchesViewModel viewModel(MainActivity main) {
        // Scoped to the activity, so it returns the same MatchesViewModel instance the activity's
        // own code gets from the same provider.
        return ViewModelProviders.of(main).get(MatchesViewModel.class);
    }

    /** The page of the matches tab shown by the given fragment class. */
    static <T extends Fragment> T pagina(MainActivity main, Class<T> clase) {
        Fragment partidos = main.getSupportFragmentManager().findFragmentByTag("matches");
        // The matches tab keeps its pages in its child fragment manager, not the activity's.
        for (Fragment f : partidos.getChildFragmentManager().getFragments()) {
            if (clase.isInstance(f)) return clase.cast(f);
        }
        // Fails the test with the missing class name rather than returning null.
        throw new AssertionError("sin " + clase.getSimpleName());
    }

    /** Every text shown under the view, one per line. */
    static String textos(View v) {
        // Depth-first: a TextView gives its text plus a newline, a ViewGroup concatenates its
        // children in order, and any other view gives ""; for example, a group holding TextViews
        // "A" and "B" yields "A\nB\n".
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(textos(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** The fragment whose view fills the main container. */
    static Fragment visible(MainActivity main) {
        ViewGroup contenedor = main.findViewById(R.id.main_container);
        // Exactly one child, otherwise the match below would be ambiguous.
        assertEquals(1, contenedor.getChildCount());
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() == contenedor.getChildAt(0)).findFirst().orElseThrow(AssertionError::new);
    }

    static int anunciosMostrados(MainActivity main) throws Exception {
        // The field is private, so reflection with setAccessible is the only way the test can
        // reach it.
        Field campo = MainActivity.class.getDeclaredField("mInterstitialAd");
        campo.setAccessible(true);
        return ((InterstitialAd) campo.get(main)).getShowCount();
    }

    @Test
    public void pantallaPrincipal() throws Exception {
        TestUtil.preparar();
        // Stores league 64548 before the activity opens, so the spinner must preselect it.
        new PreferenciasUsuario(RuntimeEnvironment.getApplication()).setLigaSeleccionada("64548");
        MainActivity main = TestUtil.abrirMain();

        // The stored league is preselected among the active ones.
        Spinner spinner = main.findViewById(R.id.spinner);
        assertEquals(3, spinner.getCount());
        assertEquals("64548", ((Championship) spinner.getSelectedItem()).getId());

        // Five tabs, matches first; each tab shows its fragment, and returning reuses the instance.
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        FragmentManager fm = main.getSupportFragmentManager();
        assertEquals(5, nav.getMenu().size());
        assertEquals(R.id.action_matches, nav.getMenu().getItem(0).getItemId());
        assertEquals(R.id.action_matches, nav.getSelectedItemId());
        Fragment partidos = visible(main);
        assertTrue(partidos instanceof MatchesFragment);
        int[] tabs = {R.id.action_favorites, R.id.action_more, R.id.action_tv, R.id.action_my_earnings, R.id.action_matches};
        Class<?>[] clases = {FavoriteTeamsFragment.class, TiposNotificacionFragment.class, TvFragment.class,
                EarningsFragment.class, MatchesFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            TestUtil.esperar(() -> true);
            assertTrue(clases[i].getSimpleName(), clases[i].isInstance(visible(main)));
        }
        assertSame(partidos, visible(main));
        Fragment favoritos = fm.findFragmentByTag("favorites");
        nav.setSelectedItemId(R.id.action_favorites);
        // Reselecting a tab reuses the fragment already found under its tag.
        assertSame(favoritos, visible(main));
        nav.setSelectedItemId(R.id.action_matches);

        // Bottom banner.
        ViewGroup banner = main.findViewById(R.id.publicidadBot);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());

        // A league change shows the loaded interstitial once.
        MatchesViewModel vm = viewModel(main);
        // The baseline is taken only after the view model holds the stored league, so the first
        // selection is not counted as a change.
        TestUtil.esperar(() -> "64548".equals(vm.getSelectedLeague().getValue()));
        int antes = anunciosMostrados(main);
        // Spinner position 2 is league 192124, and this one change must add exactly one
        // interstitial show.
        spinner.setSelection(2);
        TestUtil.esperar(() -> "192124".equals(vm.getSelectedLeague().getValue()));
        assertEquals(antes + 1, anunciosMostrados(main));

        // Back sends the task to the background instead of closing the screen.
        main.onBackPressed();
        // Back moves the task to the background and leaves the activity running.
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void sinLigaGuardadaSeEligeLaPrimera() throws Exception {
        TestUtil.preparar();
        MainActivity main = TestUtil.abrirMain();
        Spinner spinner = main.findViewById(R.id.spinner);
        // Without a stored league, the first active one (63424) is selected and also saved.
        assertEquals("63424", ((Championship) spinner.getSelectedItem()).getId());
        assertEquals("63424", new PreferenciasUsuario(main).getLigaSeleccionada());
    }

    @Test
    public void pestanaPartidos() throws Exception {
        TestUtil.preparar();
        MainActivity main = TestUtil.abrirMain();
        View vista = main.getSupportFragmentManager().findFragmentByTag("matches").getView();
        TabLayout tabs = vista.findViewById(R.id.tabLayoutPartidos);
        ViewPager pager = vista.findViewById(R.id.viewPagerPartidos);
        String[] titulos = main.getResources().getStringArray(R.array.tabs);
        Class<?>[] clases = {NoticiasFragment.class, CalendarioFragment.class, ResultadosFragment.class, TablaFragment.class};
        assertEquals(4, tabs.getTabCount());
        // Runs from the last tab to the first, so every select moves away from the current page;
        // the first tab is already current when the test starts.
        for (int i = 3; i >= 0; i--) {
            assertEquals(titulos[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            TestUtil.esperar(() -> true);
            assertEquals(i, pager.getCurrentItem());
            // Pages are found by the "android:switcher:<pager id>:<position>" tag that
            // FragmentPagerAdapter gives its fragments.
            Fragment pagina = main.getSupportFragmentManager().findFragmentByTag("matches").getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            assertTrue(clases[i].getSimpleName(), clases[i].isInstance(pagina));
            // The page's view must sit directly inside the pager.
            assertSame(pagina.getView().getParent(), pager);
        }
    }

    /** After a recreation (a rotation) the bar and the content still show the same tab. */
    @Test
    public void recreacionConservaLaPestana() throws Exception {
        TestUtil.preparar();
        // Onboarding is marked done, so MainActivity stays open instead of acting as the launcher
        // that finishes (see PrimerArranqueTest).
        new PreferenciasUsuario(RuntimeEnvironment.getApplication()).setOnBoardingCompletado(true);
        ActivityController<MainActivity> control = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) control.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_tv);
        // recreate replaces the activity, so control.get() below returns the new instance, whose
        // tab must still be TV.
        control.recreate();
        TestUtil.esperar(() -> true);
        MainActivity main = control.get();
        assertEquals(R.id.action_tv, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(visible(main) instanceof TvFragment);
    }
}
