/*
 * Robolectric tests drive the news page of MainActivity and the article activity a row opens,
 * checking rows, images, refresh, offline and empty states, and behaviour across recreation. Each
 * test calls TestUtil.preparar before opening any activity, then reaches the page through vista,
 * which finds the NoticiasFragment page anew on each call. esperarNoticias gates every test until
 * the rows exist. The other helpers pull to refresh, load Ion images by drawing, and read the HTML
 * the article's WebView was given.
 */
package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.koushikdutta.ion.bitmap.BitmapInfo;
import com.ralnolin.oncefutbol.fragments.matches.NoticiasFragment;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The news list and a news article. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NoticiasTest {

    /**
     * The page is looked up on each call, so after a recreate or a league change the current
     * fragment's view is used, not a stale one.
     */
    static View vista(MainActivity main) {
        return PantallaPrincipalTest.pagina(main, NoticiasFragment.class).getView();
    }

    /** Waits until the news list shows n rows. */
    static RecyclerView esperarNoticias(MainActivity main, int n) {
        TestUtil.esperar(() -> {
            RecyclerView lv = vista(main).findViewById(R.id.lvNoticias);
            // Both counts must match, because callers use getChildAt, which sees only rows already
            // laid out. The tall screen set in @Config leaves room for every row.
            return lv.getAdapter() != null && lv.getAdapter().getItemCount() == n && lv.getChildCount() == n;
        });
        // The list is fetched again here, because the lambda's local variable is not visible
        // outside the wait.
        return vista(main).findViewById(R.id.lvNoticias);
    }

    /** Pulls the list down as a user does: the layout calls its refresh listener. */
    static void tirarParaActualizar(SwipeRefreshLayout swipe) throws Exception {
        // The listener is read from the library's private field so the fragment's refresh handler
        // runs without a touch gesture. If the library renames the field, this throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Draws the image view until Ion has loaded a bitmap into it, and returns what it loaded. */
    static BitmapInfo imagenCargada(ImageView imagen) throws Exception {
        // The method is looked up on the drawable's runtime class, which Ion supplies.
        // setAccessible lets the public method be called even if that class itself is not public.
        Method info = imagen.getDrawable().getClass().getMethod("getBitmapInfo");
        info.setAccessible(true);
        // A 400×400 off-screen canvas is enough, because drawing is only what makes Ion start and
        // finish the load.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        TestUtil.esperar(() -> {
            // The view is redrawn on every poll, since one draw may come before the bitmap
            // arrives.
            imagen.draw(canvas);
            try {
                BitmapInfo cargada = (BitmapInfo) info.invoke(imagen.getDrawable());
                return cargada != null && cargada.bitmap != null;
            } catch (ReflectiveOperationException e) {
                // A reflection failure ends the test at once as an assertion failure, rather than
                // leaving the wait polling.
                throw new AssertionError(e);
            }
        });
        // The method is invoked again after the wait, so the returned info is the loaded one.
        return (BitmapInfo) info.invoke(imagen.getDrawable());
    }

    static String texto(View v, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void noticiasDeLaLiga() throws Exception {
        TestUtil.preparar();
        MainActivity main = TestUtil.abrirMain();
        RecyclerView lv = esperarNoticias(main, 3);
        View fila = lv.getChildAt(0);
        assertEquals("Atlético Pichincha prepara el duelo ante Independiente Azuay", texto(fila, R.id.tvTitulo));
        assertEquals("Tue, 15 Dec 2026 12:00:00 -0500", texto(fila, R.id.tvPubDate));
        assertEquals("Calendario de la sexta fecha de la segunda etapa", texto(lv.getChildAt(2), R.id.tvTitulo));
        // The third item carries no publication date, so its date view is left empty.
        assertEquals("", texto(lv.getChildAt(2), R.id.tvPubDate));
        // The row shows the image the feed names (Ion loads it when drawn).
        assertEquals(96, imagenCargada(fila.findViewById(R.id.imgNoticia)).bitmap.getWidth());

        // Pull to refresh fetches the feed again.
        SwipeRefreshLayout swipe = vista(main).findViewById(R.id.fragment_noticias_swipe_refresh_layout);
        // The adapter is kept so the wait below can tell when a refresh has installed a new
        // adapter, instead of updating the old one.
        RecyclerView.Adapter<?> antes = lv.getAdapter();
        tirarParaActualizar(swipe);
        // The refreshing state is set as soon as the listener runs, before the feed answers.
        assertTrue(swipe.isRefreshing());
        TestUtil.esperar(() -> lv.getAdapter() != antes && !swipe.isRefreshing());
        assertEquals(3, lv.getAdapter().getItemCount());

        // Offline, a pull shows the offline image instead of the list.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting no active network makes the app see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        tirarParaActualizar(swipe);
        ImageView ivNoData = vista(main).findViewById(R.id.ivNoData);
        // The offline image is set as the view's background, so its source resource is checked.
        assertEquals(R.drawable.mensaje_no_conex_4pul, shadowOf(ivNoData.getBackground()).getCreatedFromResId());
        // The list is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, lv.getVisibility());
        assertFalse(swipe.isRefreshing());
    }

    /**
     * An empty feed hides the list behind the stored league's no-data image, or behind the no-data
     * text when that league's zip holds no such image.
     */
    @Test
    public void feedVacioMuestraSinDatos() throws Exception {
        TestUtil.preparar();
        MainActivity main = TestUtil.abrirMain();
        RecyclerView lv = esperarNoticias(main, 3);
        // The wait lasts until the default league's files, including its no-data image, exist in
        // the files directory.
        TestUtil.esperar(() -> new File(main.getFilesDir(), "63424/rssNoData@2x.png").exists());
        // Copa Sudamericana, whose feed has no items.
        PantallaPrincipalTest.viewModel(main).getSelectedLeague().setValue("64540");
        ImageView ivNoData = vista(main).findViewById(R.id.ivNoData);
        TestUtil.esperar(() -> ivNoData.getDrawable() != null);
        // While the no-data image shows, the no-data text stays empty.
        assertEquals("", texto(vista(main), R.id.tvNoData));
        assertEquals(View.INVISIBLE, lv.getVisibility());

        // The no-data image follows the stored league, not the selected one. Storing a league
        // whose files lack the image, then selecting the empty league again, must fall back to the
        // text.
        new PreferenciasUsuario(main).setLigaSeleccionada("64548");
        PantallaPrincipalTest.viewModel(main).getSelectedLeague().setValue("64540");
        TestUtil.esperar(() -> texto(vista(main), R.id.tvNoData).equals(main.getString(R.string.error_no_data)));
    }

    @Test
    public void listaSobreviveRecreacion() throws Exception {
        TestUtil.preparar();
        // Onboarding is marked done so that setup lands on the main screen. An ActivityController
        // is built here because only it can recreate the activity.
        new PreferenciasUsuario(RuntimeEnvironment.getApplication()).setOnBoardingCompletado(true);
        ActivityController<MainActivity> control = Robolectric.buildActivity(MainActivity.class).setup();
        esperarNoticias(control.get(), 3);
        // After recreate, control.get() returns the new activity instance.
        control.recreate();
        // Shown at once from the saved state, before any fetch could answer.
        RecyclerView lv = vista(control.get()).findViewById(R.id.lvNoticias);
        assertEquals(3, lv.getAdapter().getItemCount());
    }

    /**
     * The row click starts the article, and TestUtil.siguiente returns the activity built from
     * that start.
     */
    static NoticiaIndependienteActivity abrir(MainActivity main, RecyclerView lv, int posicion) throws Exception {
        lv.getChildAt(posicion).performClick();
        return TestUtil.siguiente(main);
    }

    static String html(NoticiaIndependienteActivity noticia) {
        // Only the data of the most recent loadDataWithBaseURL call is read.
        return shadowOf((WebView) noticia.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void abrirNoticia() throws Exception {
        TestUtil.preparar();
        MainActivity main = TestUtil.abrirMain();
        RecyclerView lv = esperarNoticias(main, 3);

        // First item: media:description is its longest text; the header image loads.
        NoticiaIndependienteActivity noticia = abrir(main, lv, 0);
        assertEquals("Atlético Pichincha prepara el duelo ante Independiente Azuay", texto(noticia.getWindow().getDecorView(), R.id.tvTituloNoticia));
        String html = html(noticia);
        assertTrue(html.contains("Atlético Pichincha entrenó a puerta cerrada en su complejo"));
        // This shorter text from the same item must not be chosen.
        assertFalse(html.contains("El plantel entrenó"));
        // The article ends with a link to the item's source page, written with single quotes.
        assertTrue(html.contains("href='https://radiolacalle.com/deportes/pichincha-prepara-duelo/'"));
        ImageView cabecera = noticia.findViewById(R.id.imageViewNoticia);
        assertEquals(96, imagenCargada(cabecera).bitmap.getWidth());
        assertEquals(View.VISIBLE, cabecera.getVisibility());
        // The home button closes the article, as back does below.
        shadowOf(noticia).clickMenuItem(android.R.id.home);
        assertTrue(noticia.isFinishing());

        // Second item: content:encoded is the longest.
        noticia = abrir(main, lv, 1);
        html = html(noticia);
        assertTrue(html.contains("con un penal y un autogol incluidos"));
        assertFalse(html.contains("El equipo ambateño"));

        // Third item: no image, so the header image is removed; back closes the article.
        noticia = abrir(main, lv, 2);
        ImageView sinImagen = noticia.findViewById(R.id.imageViewNoticia);
        // The image view is hidden asynchronously, so the test waits for GONE.
        TestUtil.esperar(() -> sinImagen.getVisibility() == View.GONE);
        assertNotNull(html(noticia));
        noticia.onBackPressed();
        assertTrue(noticia.isFinishing());
    }

    /** Recreating the article (a rotation) shows its text and link once, not once per creation. */
    @Test
    public void articuloRecreado() throws Exception {
        TestUtil.preparar();
        MainActivity main = TestUtil.abrirMain();
        // A click on the first row makes main record the article's start intent.
        esperarNoticias(main, 3).getChildAt(0).performClick();
        ActivityController<NoticiaIndependienteActivity> articulo = Robolectric.buildActivity(
                NoticiaIndependienteActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        articulo.recreate();
        String html = html(articulo.get());
        // Equal first and last indexes mean the marker appears at most once; if it were absent,
        // both would be -1.
        assertEquals(html.indexOf("<body>"), html.lastIndexOf("<body>"));
        assertEquals(html.indexOf("Ver noticia completa"), html.lastIndexOf("Ver noticia completa"));
    }
}
