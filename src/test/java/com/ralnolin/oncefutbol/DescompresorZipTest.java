/*
 * Builds small zip files with zip and checks how they unpack. DescompresorZip.unzip is first
 * called directly on a well-formed zip, whose entries must come out byte for byte under their
 * nested folders. It is then called on entries that climb out of the target folder, which must be
 * refused with nothing written outside. Last, UnzipService is started for a league whose zip mixes
 * a good entry with an escaping one. Once the services have run, the sticky
 * DescompresionFinalizadaEvent must report failure and the league folder must be gone.
 */
package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.ralnolin.oncefutbol.eventos.DescompresionFinalizadaEvent;
import com.ralnolin.oncefutbol.services.UnzipService;
import com.ralnolin.oncefutbol.utils.DescompresorZip;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unpacking the logo zips: DescompresorZip and UnzipService. */
@RunWith(RobolectricTestRunner.class)
public class DescompresorZipTest {

    /** Writes a zip whose entries are name, content, name, content... */
    static File zip(File archivo, String... entradas) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archivo))) {
            // The varargs are read in pairs, name at i and content at i + 1, so callers must pass
            // an even count.
            for (int i = 0; i < entradas.length; i += 2) {
                out.putNextEntry(new ZipEntry(entradas[i]));
                out.write(entradas[i + 1].getBytes("UTF-8"));
                // Each entry is closed before the next is put; try-with-resources then finishes
                // the archive.
                out.closeEntry();
            }
        }
        return archivo;
    }

    static byte[] leer(File archivo) throws Exception {
        return Files.readAllBytes(archivo.toPath());
    }

    @Test
    public void descomprimeCadaEntradaConSusBytes() throws Exception {
        TestUtil.preparar();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File archivo = zip(new File(files, "63424.zip"),
                "63424/championshipLogo.png", "logo", "63424/6301/schedule.png", "escudo 6301");

        // Here the target ends with a slash, while the next test passes one without it, so both
        // forms are exercised.
        assertTrue(DescompresorZip.unzip(archivo.getPath(), files + "/"));
        assertArrayEquals("logo".getBytes("UTF-8"), leer(new File(files, "63424/championshipLogo.png")));
        assertArrayEquals("escudo 6301".getBytes("UTF-8"), leer(new File(files, "63424/6301/schedule.png")));
    }

    @Test
    public void rechazaEntradasQueSalenDeLaCarpeta() throws Exception {
        TestUtil.preparar();
        // A temporary folder outside the app's files leaves room to look one level above the
        // target for escaped files.
        File base = Files.createTempDirectory("zip").toFile();
        File destino = new File(base, "files");
        destino.mkdirs();

        // "../fuera.txt" resolves to base/fuera.txt, beside the files folder, so a refusal must
        // leave that path empty.
        assertFalse(DescompresorZip.unzip(zip(new File(base, "a.zip"), "../fuera.txt", "x").getPath(), destino.getPath()));
        assertFalse(new File(base, "fuera.txt").exists());
        // A sibling folder whose name begins with the target's name is outside too.
        assertFalse(DescompresorZip.unzip(zip(new File(base, "b.zip"), "../files2/x.png", "x").getPath(), destino.getPath()));
        assertFalse(new File(base, "files2/x.png").exists());
    }

    @Test
    public void servicioBorraLoDescomprimidoSiFalla() throws Exception {
        TestUtil.preparar();
        Context app = RuntimeEnvironment.getApplication();
        zip(new File(app.getFilesDir(), "63424.zip"), "63424/6301/schedule.png", "escudo", "../fuera.txt", "x");

        Intent intent = new Intent(Intent.ACTION_SYNC, null, app, UnzipService.class);
        intent.putExtra("data", "63424");
        app.startService(intent);
        // The service is run here, so the sticky event is read only after it has posted.
        TestUtil.ejecutarServicios();

        assertFalse(EventBus.getDefault().getStickyEvent(DescompresionFinalizadaEvent.class).isDescompresionCorrecta());
        // Left behind, the folder would pass for unpacked and the zip would never be unpacked again.
        assertFalse(new File(app.getFilesDir(), "63424").exists());
    }
}
