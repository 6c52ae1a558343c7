package com.ralnolin.oncefutbol.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralnolin.oncefutbol.eventos.DescompresionFinalizadaEvent;
import com.ralnolin.oncefutbol.utils.DescompresorZip;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Servicio encargado de descomprimir un archivo ZIP
 * en el directorio de archivos de la aplicación.
 */
public class UnzipService extends IntentService {

    private static final String TAG = "UnzipService";

    public UnzipService() {
        super(UnzipService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. The "data" extra holds the
     * league id, and <filesDir>/<id>.zip is extracted into filesDir.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String idLiga;

        // A null intent or a missing "data" extra ends the work without posting any event, so
        // subscribers get no result.
        if (intent == null) {
            Log.d(TAG, "Intent null");

            return;
        }

        if (intent.getStringExtra("data") != null) {
            idLiga = intent.getStringExtra("data");
        } else {
            Log.d(TAG, "NotificationData null");

            return;
        }

        Log.d(TAG, "Entro para el archivo: " + idLiga);

        // The result is posted sticky so a subscriber that registers after extraction ends still
        // receives it. Every failure path, including an exception, posts false.
        try {
            if (DescompresorZip.unzip(getFilesDir() + "/" + idLiga + ".zip", getFilesDir() + "/")) {
                EventBus.getDefault().postSticky(new DescompresionFinalizadaEvent(true));
            } else {
                //Borrar lo descomprimido si falló
                File file = new File(getFilesDir() + "/" + idLiga);

                if (file.exists()) {
                    borrar(file);
                }

                EventBus.getDefault().postSticky(new DescompresionFinalizadaEvent(false));
            }
        } catch (Exception e) {
            EventBus.getDefault().postSticky(new DescompresionFinalizadaEvent(false));
        }

        Log.d(TAG, "Terminó para el archivo: " + idLiga);
    }

    // File.delete() no borra una carpeta con contenido: se vacía primero.
    private static void borrar(File archivo) {
        File[] hijos = archivo.listFiles();
        if (hijos != null) {
            for (File hijo : hijos) {
                borrar(hijo);
            }
        }
        archivo.delete();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
