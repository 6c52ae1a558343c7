/*
 * Wires the league spinner. It installs a selection listener, sets the adapter, restores the
 * league saved in preferences or falls back to the first one, then posts a SincronizarDatosEvent.
 * On each new selection the listener marks the chosen Championship, saves its id unless
 * onboarding, sends an analytics event and posts CambioDeLigaEvent.
 */
package com.ralnolin.oncefutbol.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.ralnolin.oncefutbol.OnceApplication;
import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.adapters.SpinnerLigasAdapter;
import com.ralnolin.oncefutbol.entidades.Championship;
import com.ralnolin.oncefutbol.eventos.CambioDeLigaEvent;
import com.ralnolin.oncefutbol.eventos.SincronizarDatosEvent;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;
import com.google.android.gms.analytics.HitBuilders;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Clase encargada de llenar, configurar y mantener actualizado
 * el Spinner.
 */
public class ConfiguracionSpinner {
    public static void llenarSpinner(
            final Spinner spinnerLigas,
            final Context context,
            final PreferenciasUsuario pref,
            final List<Championship> ligas
    ) {
        // Delegates with isOnboarding false, so user selections are written to preferences.
        llenarSpinner(spinnerLigas, context, pref, ligas, false);
    }

    public static void llenarSpinner(
            final Spinner spinnerLigas,
            final Context context,
            final PreferenciasUsuario pref,
            final List<Championship> ligas,
            final boolean isOnboarding
    ) {
        spinnerLigas.setEnabled(true);

        spinnerLigas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                Log.d("Spinner", "<-------------------------->");
                Log.d("Spinner", "setOnItemSelectedListener");
                Log.d("Spinner", "spinnerLigas.getTag(): " + spinnerLigas.getTag() + " position: " + i);

                // The tag remembers the last handled position, so a repeated callback for the same
                // position does nothing; a null tag means no position has been handled yet. It is
                // stored as an Integer and read back through its text.
                if (spinnerLigas.getTag() == null || Integer.parseInt(spinnerLigas.getTag().toString()) != i) {
                    // Every flag is cleared first so that only the chosen league in this list
                    // stays marked.
                    for (Championship c : ligas) {
                        c.setSelecionada(false);
                    }

                    ligas.get(i).setSelecionada(true);

                    spinnerLigas.setTag(i);

                    // During onboarding a user's choice is kept out of preferences.
                    if(!isOnboarding) {
                        pref.setLigaSeleccionada(ligas.get(i).getId());
                    }

                    OnceApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("UI Action")
                            .setAction("Select championship")
                            .setLabel(ligas.get(i).getId() + "|" + ligas.get(i).getName())
                            .build());

                    Log.d("Spinner", "setOnItemSelectedListener, lanzar evento CambioDeLigaEvent");
                    EventBus.getDefault().post(new CambioDeLigaEvent(ligas.get(i).getId()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The listener is installed before the adapter and the selection below, so the initial
        // selection can reach it as well.
        spinnerLigas.setAdapter(new SpinnerLigasAdapter(context, R.layout.spinner_ligas, ligas, isOnboarding));

        //Seleccionar item
        boolean found = false;

        //Buscar la liga de preferencias en la lista
        Log.d("Spinner", "1) Liga en Preferencias: " + pref.getLigaSeleccionada());

        // A null preference means no league was ever saved; a non-null one is looked up by id.
        if (pref.getLigaSeleccionada() != null) {

            for (int i = 0; i < ligas.size(); i++) {
                if (ligas.get(i).getId().equals(pref.getLigaSeleccionada())) {
                    ligas.get(i).setSelecionada(true);

                    found = true;

                    Log.d("Spinner", "Liga de preferencias encontrada en el Spinner");

                    spinnerLigas.setSelection(i, true);

                    break;
                }
            }
        }

        // Both branches select the first league and save its id, even during onboarding, so ligas
        // must hold at least one entry or get(0) throws. Example: a saved id no longer in the list
        // is replaced by the first league's id.
        if (!found) {
            if (pref.getLigaSeleccionada() == null) {
                //Primera sincronizacion, ninguna liga seleccionada
                ligas.get(0).setSelecionada(true);

                spinnerLigas.setSelection(0, true);

                pref.setLigaSeleccionada(ligas.get(0).getId());

                Log.d("Spinner", "Primera sincronización, ninguna liga seleccionada");
            } else {
                //Si el id de liga ya no existe o cambió
                ligas.get(0).setSelecionada(true);

                spinnerLigas.setSelection(0, true);

                Log.d("Spinner", "Si el id de liga ya no existe o cambió");

                pref.setLigaSeleccionada(ligas.get(0).getId());
            }
        }

        Log.d("Spinner", "2) Liga en Preferencias: " + pref.getLigaSeleccionada());

        // Posted on every call, once the selection and the preference are settled.
        EventBus.getDefault().post(new SincronizarDatosEvent(true));
    }
}
