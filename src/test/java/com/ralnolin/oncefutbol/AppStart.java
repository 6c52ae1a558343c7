/*
 * Walks a fresh install through the first-run path a user takes, saving a PNG at each stop.
 * MainActivity hands off to the loading screen, which finishes and starts onboarding, and
 * onboarding's start button moves its pager to the favourite-teams page. TestUtil.siguiente picks
 * up the activity the previous one started, and esperar waits until a condition holds before each
 * capture. The run then prints what lies under files and requires the league logo to exist there.
 */
package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (not part of the test run): launches the app on a fresh install as
 * its host does, follows the first-run flow and writes a PNG of each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void arrancar() throws Exception {
        TestUtil.preparar();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoadingDataActivity cargando = TestUtil.siguiente(main);
        TestUtil.captura(cargando, "1-cargando.png");

        // The capture waits until the loading screen is finishing, so it shows the completed
        // state; only then is onboarding started from it.
        TestUtil.esperar(() -> cargando.isFinishing());
        TestUtil.captura(cargando, "2-cargando-completo.png");
        OnBoardingActivity onBoarding = TestUtil.siguiente(cargando);
        TestUtil.esperar(() -> true);
        TestUtil.captura(onBoarding, "3-bienvenida.png");

        onBoarding.findViewById(R.id.btnEmpecemosBienvenida).performClick();
        ViewPager pager = onBoarding.getPagerOnBoarding();
        TestUtil.esperar(() -> pager.getCurrentItem() == 1);
        // The wait includes the adapter and not just the view, because the teams list can exist
        // before any teams are bound to it.
        TestUtil.esperar(() -> onBoarding.findViewById(R.id.rvEquiposFavoritos) != null
                && ((androidx.recyclerview.widget.RecyclerView) onBoarding.findViewById(R.id.rvEquiposFavoritos)).getAdapter() != null);
        TestUtil.captura(onBoarding, "4-equipos-favoritos.png");

        // This listing is only printed as output; the check is the assertion below.
        for (String liga : new File(onBoarding.getFilesDir(), ".").list()) {
            System.out.println("files/" + liga);
        }
        assertTrue(new File(onBoarding.getFilesDir(), "63424/championshipLogo.png").exists());
    }
}
