package com.ralnolin.oncefutbol.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Contiene métodos para descomprimir archivos ZIP.
 */
public class DescompresorZip {
    /**
     * Método encargado de descomprimir un archivo ZIP en la ruta especificada.
     *
     * @param zipname Nombre del archivo ZIP a descomprimir.
     * @param location Ruta a donde descomprimir.
     * @return boolean Verdadero si el archivo fue descomprimido correctamente.
     */
    public static boolean unzip(String zipname, String location) {
        // Any exception, including a rejected entry, yields false. Files written before the
        // failure stay on disk.
        try {
            try (ZipInputStream inputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipname)))) {
                ZipEntry zipEntry;
                int count;
                byte[] buffer = new byte[8192];
                // The trailing separator makes the prefix test reject sibling directories whose
                // names merely start with the target's name.
                String destino = new File(location).getCanonicalPath() + File.separator;

                while ((zipEntry = inputStream.getNextEntry()) != null) {
                    File file = new File(location, zipEntry.getName());

                    //Evitar entradas que escriban fuera del directorio destino
                    if (!file.getCanonicalPath().startsWith(destino)) {
                        throw new SecurityException("Entry outside target directory: " + zipEntry.getName());
                    }

                    // A directory entry creates itself and a file entry creates its parent, since
                    // an archive need not list its directories as separate entries.
                    File dir = zipEntry.isDirectory() ? file : file.getParentFile();

                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                    }

                    if (zipEntry.isDirectory()) {
                        continue;
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(file);

                    try {
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so each file gets only its own bytes.
                        while ((count = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, count);
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }

            return true;
        } catch (Exception e) {
            Log.e("unzip", "Unzip failed message: " + e.getMessage());

            return false;
        }
    }
}
