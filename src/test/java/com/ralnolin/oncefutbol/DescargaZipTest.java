package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralnolin.oncefutbol.eventos.DescompresionFinalizadaEvent;
import com.ralnolin.oncefutbol.utils.DownloadUtils;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * DownloadUtils.existeCambioZipLiga: the logo zip is fetched again only when the
 * server's Last-Modified (1 Jun 2026) is not older than the stored zip, and unpacked when its folder
 * is missing. A league whose check fails still ends, so the loading screen goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class DescargaZipTest {

    public static class Resultados {
        final List<Boolean> correctas = new ArrayList<>();

        public void onEvent(DescompresionFinalizadaEvent evento) {
            correctas.add(evento.isDescompresionCorrecta());
        }
    }

    @Test
    public void descargaYDescomprimeSoloLoQueHaceFalta() throws Exception {
        TestUtil.preparar();
        Context app = RuntimeEnvironment.getApplication();
        File files = app.getFilesDir();
        Resultados resultados = new Resultados();
        EventBus.getDefault().register(resultados);

        // Zip newer than the server's and folder present: nothing to fetch nor unpack.
        File zipAlDia = new File(files, "63424.zip");
        Files.write(zipAlDia.toPath(), "zip al día".getBytes("UTF-8"));
        new File(files, "63424").mkdirs();
        DownloadUtils.existeCambioZipLiga(app, "63424");
        TestUtil.esperar(() -> resultados.correctas.size() == 1);
        TestUtil.esperar(() -> true);
        assertEquals(List.of(false), resultados.correctas);
        assertArrayEquals("zip al día".getBytes("UTF-8"), Files.readAllBytes(zipAlDia.toPath()));
        assertTrue(new File(files, "63424").isDirectory());

        // Zip up to date but folder missing: the stored zip is unpacked, not fetched again.
        DescompresorZipTest.zip(new File(files, "64548.zip"), "64548/marca.txt", "del zip guardado");
        DownloadUtils.existeCambioZipLiga(app, "64548");
        TestUtil.esperar(() -> resultados.correctas.size() == 2);
        assertEquals(true, resultados.correctas.get(1));
        assertTrue(new File(files, "64548/marca.txt").exists());
        assertEquals(false, new File(files, "64548/championshipLogo.png").exists());

        // Zip older than the server's: fetched again and unpacked.
        File zipViejo = new File(files, "192124.zip");
        Files.write(zipViejo.toPath(), "zip viejo".getBytes("UTF-8"));
        zipViejo.setLastModified(1577836800000L); // 1 Jan 2020
        DownloadUtils.existeCambioZipLiga(app, "192124");
        TestUtil.esperar(() -> resultados.correctas.size() == 3);
        assertEquals(true, resultados.correctas.get(2));
        assertTrue(new File(files, "192124/championshipLogo.png").exists());
        assertTrue(new File(files, "192124/9201/schedule.png").exists());

        // No zip on the server (so no Last-Modified), then no connection: each league still ends.
        DownloadUtils.existeCambioZipLiga(app, "191666");
        TestUtil.esperar(() -> resultados.correctas.size() == 4);
        Ion.getDefault(app).configure().proxy("127.0.0.1", 9);
        try {
            DownloadUtils.existeCambioZipLiga(app, "191665");
            TestUtil.esperar(() -> resultados.correctas.size() == 5);
        } finally {
            Ion.getDefault(app).configure().disableProxy();
        }
        assertEquals(List.of(false, false), resultados.correctas.subList(3, 5));
    }
}
