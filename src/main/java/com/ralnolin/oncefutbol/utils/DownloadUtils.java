/*
 * Fetches the championship list from a remote API and keeps per-league logo ZIP files in the app's
 * files directory up to date, reporting every outcome through EventBus events instead of return
 * values. obtenerLigas sorts the received championships, stores the active ids in user preferences
 * and posts an ObtenerLigasEvent. existeCambioZipLiga first seeds the files directory from bundled
 * assets when it holds no ZIPs. It then compares the server's Last-Modified header with the local
 * ZIP's modification time and either starts UnzipService, calls downloadZip or posts a
 * DescompresionFinalizadaEvent. The cached ZIP listing is static state shared by all calls.
 */
package com.ralnolin.oncefutbol.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;

import com.ralnolin.oncefutbol.entidades.Championship;
import com.ralnolin.oncefutbol.eventos.DescompresionFinalizadaEvent;
import com.ralnolin.oncefutbol.eventos.ObtenerLigasEvent;
import com.ralnolin.oncefutbol.network.NetworkUtil;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;
import com.ralnolin.oncefutbol.services.UnzipService;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DownloadUtils {
    private static final String TAG = "DownloadUtils";

    /**
     * Runs asynchronously: the method returns at once and the result arrives later as an
     * ObtenerLigasEvent. With soloLigasActivas true the event carries only active championships,
     * otherwise the whole sorted list; in both cases the active ids are saved to preferences.
     */
    public static void obtenerLigas(Context context, PreferenciasUsuario preferences, boolean soloLigasActivas){
        // Without a connection no request is made, and the failure event is posted sticky so a
        // subscriber that registers later still receives it.
        if(NetworkUtil.isConnected(context)){
            Ion.with(context)
                    .load("http://api.example:8080/server/ANDROID/championships")
                    .setHeader("Once-Info", "0.1.1")
                    .setHeader("Accept", "application/json")
                    .as(new TypeToken<ArrayList<Championship>>(){})
                    .setCallback(new FutureCallback<ArrayList<Championship>>() {
                        @Override
                        public void onCompleted(Exception e, ArrayList<Championship> result) {
                            // Any request or parsing error yields a plain failure event with no
                            // list.
                            if(e != null){
                                EventBus.getDefault().post(new ObtenerLigasEvent(false));
                            }else{
                                if(result != null){
                                    // Orders ascending by ordinal; for ordinals 3 and 1 the
                                    // comparison gives 2, so the championship with ordinal 1 comes
                                    // first.
                                    Collections.sort(result, (leagueCabecera1, leagueCabecera2) -> leagueCabecera1.getOrdinal() - leagueCabecera2.getOrdinal());

                                    Log.d(TAG, "Ligas sincronizadas: " + result);

                                    List<Championship> leagueValid = new ArrayList<>();
                                    // Builds a comma-separated id list with a trailing comma, e.g.
                                    // active ids 4 and 7 give "4,7,"; with no active league it
                                    // stays an empty string.
                                    StringBuilder ligasActivas = new StringBuilder();

                                    // Becomes true when at least one championship, active or not,
                                    // has a non-zero fan team count.
                                    boolean tieneFan = false;

                                    for(Championship liga : result){
                                        if(liga.isActive()){
                                            ligasActivas.append(liga.getId());
                                            ligasActivas.append(",");

                                            if(soloLigasActivas){
                                                leagueValid.add(liga);
                                            }
                                        }

                                        if(liga.getFanTeams() != 0){
                                            tieneFan = true;
                                        }
                                    }

                                    Log.d(TAG, "Ligas Activas: " + ligasActivas);

                                    // A failure storing the ids is only printed, so the event
                                    // below is still posted.
                                    try {
                                        preferences.setLigasActivas(ligasActivas.toString());
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }

                                    // leagueValid was filled in the order of the already sorted
                                    // result, so this sort keeps the same ordinal order.
                                    if(soloLigasActivas){
                                        Collections.sort(leagueValid, new Comparator<Championship>() {
                                            @Override
                                            public int compare(Championship o1, Championship o2) {
                                                return o1.getOrdinal() - o2.getOrdinal();
                                            }
                                        });

                                        EventBus.getDefault().post(new ObtenerLigasEvent(true, tieneFan, leagueValid));
                                    }else {
                                        EventBus.getDefault().post(new ObtenerLigasEvent(true, tieneFan, result));
                                    }
                                }else{
                                    // A null body without an exception is also reported as
                                    // failure.
                                    EventBus.getDefault().post(new ObtenerLigasEvent(false));
                                }
                            }
                        }
                    });
        }else {
            EventBus.getDefault().postSticky(new ObtenerLigasEvent(false));
        }
    }

    /**
     * Names of the .zip files found in the files directory, shared across calls; null or empty
     * means the directory has not been listed yet or held no ZIPs.
     */
    private static String[] archivosZipEnCarpetaFiles;

    /**
     * Decides whether the logo ZIP for ligaId must be downloaded, only unzipped, or left alone;
     * each path ends either in UnzipService being started or in a
     * DescompresionFinalizadaEvent(false). The network check is asynchronous, so the method
     * returns before the decision is made.
     */
    public static void existeCambioZipLiga(final Context context, final String ligaId){
        // The directory is listed only while the cache is null or empty, so once a non-empty
        // listing is stored later calls reuse it.
        if(archivosZipEnCarpetaFiles == null || archivosZipEnCarpetaFiles.length == 0){
            Log.d(TAG, "Obteniendo archivosZipEnCarpetaFiles");

            // Accepts a name only when its text from the last dot is exactly ".zip"; names without
            // a dot are rejected.
            archivosZipEnCarpetaFiles = context.getFilesDir().list((dir, filename) -> {
                int extensionPos = filename.lastIndexOf('.');
                if(extensionPos != -1){
                    return filename.substring(extensionPos).equals(".zip");
                }
                return false;
            });

            Log.d(TAG, "archivosZipEnCarpetaFiles: " + ((archivosZipEnCarpetaFiles == null) ? "0" : Arrays.toString(archivosZipEnCarpetaFiles)));
        }

        // A null listing, meaning the directory could not be read, skips the copy; only an empty
        // listing copies bundled assets. The cache stays empty after the copy, so the next call
        // lists the directory again.
        if(archivosZipEnCarpetaFiles != null && archivosZipEnCarpetaFiles.length == 0){
            Log.d(TAG, "Copiando Assets");

            copyAssets(context);
        }else{
            Log.d(TAG, "No hace falta copiar Assets");
        }

        // A HEAD request returns only the headers, giving Last-Modified without transferring the
        // ZIP.
        Ion.with(context)
                .load("HEAD", "http://static.example/teamLogos/" + ligaId + ".zip")
                .setHeader("Once-Info", "0.1.1")
                .asString()
                .withResponse()
                .setCallback((e, result) -> {
                    if(e != null){
                        e.printStackTrace();

                        EventBus.getDefault().post(new DescompresionFinalizadaEvent(false));
                    }else{
                        try {
                            // A missing header leaves null here, which makes the parse below fail
                            // and lands in the catch that posts failure.
                            String datefromServer = result.getHeaders().getHeaders().get("Last-Modified");

                            Log.d(TAG, "Headers: " + datefromServer);

                            // Parses the HTTP date form with English day and month names in GMT,
                            // so the device locale and time zone do not affect the result.
                            final DateTimeFormatter formatter = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss zzz").withZone(DateTimeZone.forTimeZone(TimeZone.getTimeZone("GMT"))).withLocale(Locale.US);

                            DateTime dateTime = new DateTime(formatter.parseDateTime(datefromServer));

                            File zipTeamLeagueLogos = new File(context.getFilesDir().getPath() + "/"+ ligaId +".zip");

                            if(zipTeamLeagueLogos.exists()){
                                DateTime modTime = new DateTime(zipTeamLeagueLogos.lastModified()).withZone(DateTimeZone.forTimeZone(TimeZone.getTimeZone("GMT")));

                                // The local copy counts as current only when the server time is
                                // strictly earlier than the file's modification time; an equal or
                                // later server time leads to a new download.
                                if(dateTime.isBefore(modTime)){
                                    Log.d(TAG, "SON IGUALES");

                                    //Carpeta descomprimida con el nombre de la liga
                                    File zipTeamLeague = new File(context.getFilesDir().getPath() + "/" + ligaId);

                                    // The ZIP is current but its unpacked folder is missing, so
                                    // only decompression is needed.
                                    if(!zipTeamLeague.exists()){
                                        Log.d(TAG, "La carpeta " + ligaId + " no existe, descomprimiendo.");

                                        Intent mServiceIntent = new Intent(Intent.ACTION_SYNC, null, context, UnzipService.class);
                                        mServiceIntent.putExtra("data", ligaId);
                                        context.startService(mServiceIntent);
                                    }else{
                                        // Both the ZIP and its folder already exist, so nothing is
                                        // done and the false event ends the flow.
                                        EventBus.getDefault().post(new DescompresionFinalizadaEvent(false));
                                    }
                                }else{
                                    Log.d(TAG, "NO SON IGUALES: " + dateTime + " con: "+ modTime);

                                    downloadZip(context, ligaId);
                                }
                            }else{
                                // With no local ZIP the file is always downloaded, whatever the
                                // server date.
                                Log.d(TAG, "NO EXISTE");

                                downloadZip(context, ligaId);
                            }
                        }catch (NullPointerException | IllegalArgumentException ex){
                            Log.e("ZIP", ex.toString());

                            EventBus.getDefault().post(new DescompresionFinalizadaEvent(false));
                        }
                    }
                });
    }

    /**
     * Writes the GET response for ligaId straight to ligaId.zip in the files directory, replacing
     * any previous copy, and starts UnzipService only on a 200 response.
     */
    private static void downloadZip(Context context, final String ligaId){
        Ion.with(context)
                .load("GET", "http://static.example/teamLogos/" + ligaId + ".zip")
                .setHeader("Once-Info", "0.1.1")
                .write(new File(context.getFilesDir() + "/" + ligaId + ".zip"))
                .withResponse()
                .setCallback((e, result) -> {
                    if(e != null){
                        e.printStackTrace();

                        Log.d(TAG, "NO se completó");

                        EventBus.getDefault().post(new DescompresionFinalizadaEvent(false));
                    }else if(result.getHeaders().code() != 200){
                        //Lo escrito es la respuesta de error, no el ZIP
                        result.getResult().delete();
                        EventBus.getDefault().post(new DescompresionFinalizadaEvent(false));
                    }else{
                        Log.d(TAG, "Se completó: " + result.getResult().getName());
                        Log.d(TAG, "Se completó: " + result.getHeaders().code());
                        Log.d(TAG, "Se completó: " + result.getHeaders().getHeaders().get("Last-Modified"));

                        // If the service cannot be started the failure event is posted instead, so
                        // listeners still receive an outcome.
                        try {
                            // UnzipService receives the league id in the "data" extra, the same
                            // extra used by existeCambioZipLiga.
                            Intent mServiceIntent = new Intent(Intent.ACTION_SYNC, null, context, UnzipService.class);
                            mServiceIntent.putExtra("data", ligaId);
                            context.startService(mServiceIntent);
                        }catch (Exception exc){
                            exc.printStackTrace();

                            EventBus.getDefault().post(new DescompresionFinalizadaEvent(false));
                        }
                    }
                });
    }

    /**
     * Copia los ZIP de la carpeta assets a la carpeta de archivos de la app.
     *
     * @param context contexto, desde donde se llama.
     */
    private static void copyAssets(Context context) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;

        try {
            // Lists only the top level of assets; on an IOException files stays null and the
            // method returns without copying.
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e(TAG, "No se pudo obtener los assets, continuando.", e);
        }

        if(files == null)
            return;

        for (String filename : files) {
            // Unlike the listing filter in existeCambioZipLiga, any name containing ".zip"
            // anywhere is copied, not only names ending in it.
            if(!filename.contains(".zip")){
                continue;
            }

            InputStream in = null;
            OutputStream out = null;

            try {
                in = assetManager.open(filename);
                // Keeps the asset's name in the files directory; an existing file of that name is
                // overwritten.
                File outFile = new File(context.getFilesDir(), filename);
                out = new FileOutputStream(outFile);
                copyFile(in, out);

                Log.d(TAG, "Se copió el asset: " + filename);
            } catch(IOException e) {
                Log.e(TAG, "No se pudo copiar el asset: " + filename, e);
            }finally {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output close; close errors are ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
            }
        }
    }

    /**
     * Copies until read returns -1 and writes only the bytes read, since the last chunk is usually
     * shorter than the 1024-byte buffer. The streams are left open for the caller to close.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
}
