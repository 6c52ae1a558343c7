/*
 * Sets up the process-wide services once in onCreate: the mobile ads SDK, OneSignal push with a
 * handler for opened notifications, and a Google Analytics tracker kept in static fields.
 * enviarEquiposFavoritosAOneSignal brings the device's OneSignal tags in line with the user's
 * preferences. It builds the wanted tag set, one "ANDROID_<team>_<type>" tag per favourite team
 * and notification type, then asynchronously fetches the current tags. It sends the wanted tags
 * that are missing with value "1" and deletes the current tags that are not wanted.
 */
package com.ralnolin.oncefutbol;

import android.app.Application;
import android.util.Log;

import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;
import com.ralnolin.oncefutbol.push.OnceNotificationOpenedHandler;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OnceApplication extends Application {
    /**
     * Both statics are null until onCreate runs and are then shared by any code that reports
     * analytics.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    public static final String TAG = OnceApplication.class.getSimpleName();
    // Indica que cuando regrese el internet se debe actualizar la información
    public static boolean actualizarAlRegresarInternet;

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        // The handler is built with the application context, so it can act on opened notifications
        // without an activity.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OnceNotificationOpenedHandler(this))
                .init();

        analytics = GoogleAnalytics.getInstance(this);
        // El App sólo enviará información cada 20 segundos.
        analytics.setLocalDispatchPeriod(20);
        tracker = analytics.newTracker("YOUR_ANALYTICS_TRACKER_ID");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
    }
    public static void enviarEquiposFavoritosAOneSignal(final PreferenciasUsuario preferenciasUsuario) {
        // toArray with a one-slot array returns that array padded with a null when the set is
        // empty, e.g. no favourites gives [null]; the null checks in crearSetDeEquiposEscogidos
        // skip such entries.
        final String[] equiposFavoritosEscogidosArray = preferenciasUsuario.getEquiposFavoritos().toArray(new String[1]);
        final String[] tiposDeNotificacionArray = preferenciasUsuario.getTiposNotificacion().toArray(new String[1]);
        Log.d("equipFav", "Longitud: " + equiposFavoritosEscogidosArray.length);
        // Detecta los equipos que se agregaron o que ya no fueron seleccionados
        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                // Every team is paired with every type; teams {A, B} and types {X} give
                // {ANDROID_A_X, ANDROID_B_X}, and an empty list on either side gives an empty set.
                Set<String> equiposFavoritosEscogidos = crearSetDeEquiposEscogidos(equiposFavoritosEscogidosArray, tiposDeNotificacionArray);
                // Null tags give an empty set, so every wanted tag is then sent and nothing is
                // deleted.
                Set<String> equiposFavoritosEnOneSignal = extraerEquiposFavoritosDeTags(tags);
                Log.d(TAG, "equiposFavoritosEscogidos" + equiposFavoritosEscogidos);
                Log.d(TAG, "equiposFavoritosEnOneSignal" + equiposFavoritosEnOneSignal);
                registrarEnOneSignalEquiposEscogidos(equiposFavoritosEscogidos, equiposFavoritosEnOneSignal);
                eliminarDeOneSignalEquiposNoEscogidos(equiposFavoritosEscogidos, equiposFavoritosEnOneSignal);
            }

            private Set<String> crearSetDeEquiposEscogidos(String[] equiposFavoritos, String[] tiposNotificacion) {
                Set<String> equiposFavoritosEscogidos = new HashSet<>();
                for (String equipoFavorito : equiposFavoritos) {
                    if (equipoFavorito != null && !"".equals(equipoFavorito)) {
                        for (String tipoNotificacion : tiposNotificacion) {
                            if (tipoNotificacion != null && !"".equals(tipoNotificacion)) {
                                equiposFavoritosEscogidos.add(
                                        "ANDROID_".concat(equipoFavorito)
                                                .concat("_")
                                                .concat(tipoNotificacion)
                                );
                            }
                        }
                    }
                }
                return equiposFavoritosEscogidos;
            }

            private Set<String> extraerEquiposFavoritosDeTags(JSONObject tags) {
                Set<String> tagsOneSignal = new HashSet<>();
                if (tags != null) {
                    Iterator<String> iterator = tags.keys();
                    while (iterator.hasNext()) {
                        tagsOneSignal.add(iterator.next());
                    }
                }
                return tagsOneSignal;
            }

            // Wanted minus current. With wanted {a, b} and current {b, c}, this gives {a}, and
            // definirEquiposAEliminar gives {c}.
            Set<String> definirEquiposARegistrar(Set<String> equiposFavoritosEscogidos, Set<String> equiposFavoritosEnOneSignal) {
                Set<String> equiposARegistrar = new HashSet<>(equiposFavoritosEscogidos);
                equiposARegistrar.removeAll(equiposFavoritosEnOneSignal);
                return equiposARegistrar;
            }

            Set<String> definirEquiposAEliminar(Set<String> equiposFavoritosEscogidos, Set<String> equiposFavoritosEnOneSignal) {
                Set<String> equiposAEliminar = new HashSet<>(equiposFavoritosEnOneSignal);
                equiposAEliminar.removeAll(equiposFavoritosEscogidos);
                return equiposAEliminar;
            }

            private void registrarEnOneSignalEquiposEscogidos(Set<String> equiposFavoritosEscogidos, Set<String> equiposFavoritosEnOneSignal) {
                Set<String> equiposARegistrar = definirEquiposARegistrar(equiposFavoritosEscogidos, equiposFavoritosEnOneSignal);
                Log.d(TAG, "Tags a registrar: " + equiposARegistrar.toString());
                // No request is made when nothing is missing.
                if (equiposARegistrar.isEmpty()) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                for (String equipoARegistrar : equiposARegistrar) {
                    // A JSONException drops only the tag being added; the remaining tags are still
                    // sent.
                    try {
                        jsonObject.put(equipoARegistrar, "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                OneSignal.sendTags(jsonObject);
            }

            private void eliminarDeOneSignalEquiposNoEscogidos(Set<String> equiposFavoritosEscogidos, Set<String> equiposFavoritosEnOneSignal) {
                Set<String> equiposAEliminar = definirEquiposAEliminar(equiposFavoritosEscogidos, equiposFavoritosEnOneSignal);
                Log.d(TAG, "Tags a eliminar: " + equiposAEliminar.toString());
                if (equiposAEliminar.isEmpty()) {
                    return;
                }
                // The deletion covers every current tag outside the wanted set, including tags
                // that do not follow the "ANDROID_" pattern.
                OneSignal.deleteTags(equiposAEliminar);
            }
        });
    }
}
