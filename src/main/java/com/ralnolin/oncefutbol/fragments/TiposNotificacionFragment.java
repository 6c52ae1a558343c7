/*
 * Lets the user pick which match incidents produce notifications, both during onboarding and when
 * the fragment is hosted elsewhere. onCreateView builds five rows whose selected state comes from
 * the names saved in PreferenciasUsuario. It makes a row tap flip that row, and makes the save
 * button write the selected names back. onResume adds a select-all checkbox, and its label, that
 * flip every row at once. The rows list is the one shared state: the adapter, the row taps, the
 * select-all handler and the save button all read or change the same TipoNotificacion objects.
 */
package com.ralnolin.oncefutbol.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.MainActivity;
import com.ralnolin.oncefutbol.OnBoardingActivity;
import com.ralnolin.oncefutbol.OnceApplication;
import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.adapters.RecyclerViewTipoNotificacionAdapter;
import com.ralnolin.oncefutbol.entidades.TipoNotificacion;
import com.ralnolin.oncefutbol.entidades.enums.TipoNotificacionEnum;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TiposNotificacionFragment extends Fragment {

    private View layout;
    /**
     * Row order matters here. The default selection uses indexes 0 to 2, and the adapter position
     * from a tap indexes this list directly.
     */
    private List<TipoNotificacion> tiposNotificacion = new ArrayList<>();
    private RecyclerView lvTiposNotificacion;
    private PreferenciasUsuario pref;

    public TiposNotificacionFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_notification_types, container, false);
        pref = new PreferenciasUsuario(layout.getContext());

        // The list is emptied first, so a recreated view does not append a second set of five
        // rows.
        tiposNotificacion.clear();

        // A type counts as selected when its enum name is in the saved set. The save handler
        // writes the same getNombre() value, so both sides must keep using it.
        Set<String> tiposGuardados = pref.getTiposNotificacion();
        tiposNotificacion.add(new TipoNotificacion(getResources().getText(R.string.onboarding_tres_goles).toString(), getResources().getDrawable(R.drawable.incidencias_ic_gol), TipoNotificacionEnum.GOLES, tiposGuardados.contains(TipoNotificacionEnum.GOLES.getNombre())));
        tiposNotificacion.add(new TipoNotificacion(getResources().getText(R.string.onboarding_tres_tarjeta_roja).toString(), getResources().getDrawable(R.drawable.incidencias_ic_tarjeta_roja), TipoNotificacionEnum.TARJETA_ROJA, tiposGuardados.contains(TipoNotificacionEnum.TARJETA_ROJA.getNombre())));
        tiposNotificacion.add(new TipoNotificacion(getResources().getText(R.string.onboarding_tres_inicio_fin).toString(), getResources().getDrawable(R.drawable.incidencias_ic_tiempo), TipoNotificacionEnum.INICIO_TERMINO, tiposGuardados.contains(TipoNotificacionEnum.INICIO_TERMINO.getNombre())));
        tiposNotificacion.add(new TipoNotificacion(getResources().getText(R.string.onboarding_tres_tarjeta_amarilla).toString(), getResources().getDrawable(R.drawable.incidencias_ic_tarjeta_amarilla), TipoNotificacionEnum.TARJETA_AMARILLA, tiposGuardados.contains(TipoNotificacionEnum.TARJETA_AMARILLA.getNombre())));
        tiposNotificacion.add(new TipoNotificacion(getResources().getText(R.string.onboarding_tres_cambios).toString(), getResources().getDrawable(R.drawable.incidencias_ic_cambio), TipoNotificacionEnum.CAMBIOS, tiposGuardados.contains(TipoNotificacionEnum.CAMBIOS.getNombre())));

        // When nothing is saved, either on first run or after an empty set was saved, goals, red
        // cards and start/end are preselected. These are the first three rows, so this relies on
        // the add order above.
        if (pref.getTiposNotificacion().isEmpty()) {
            tiposNotificacion.get(0).setSeleccionada(true);
            tiposNotificacion.get(1).setSeleccionada(true);
            tiposNotificacion.get(2).setSeleccionada(true);
        }

        lvTiposNotificacion = layout.findViewById(R.id.lvTipoNotificaciones);
        lvTiposNotificacion.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A tap flips only the tapped row and redraws that position. Nothing is stored until the
        // save button is pressed.
        RecyclerViewTipoNotificacionAdapter adapter = new RecyclerViewTipoNotificacionAdapter(tiposNotificacion, (v, position) -> {
            final TipoNotificacion tipoNotificacion = tiposNotificacion.get(position);
            tipoNotificacion.setSeleccionada(!tipoNotificacion.isSeleccionada());
            lvTiposNotificacion.getAdapter().notifyItemChanged(position);
        });

        lvTiposNotificacion.setAdapter(adapter);

        ((TextView) layout.findViewById(R.id.tvBtnEmpecemos)).setText(R.string.save_notification_type_pref);
        // The save handler collects the enum names of the selected rows and writes them. It then
        // either warns or moves on.
        layout.findViewById(R.id.btnSiguiente).setOnClickListener(v -> {
            Set<String> tiposNotificacionesFavoritas = new HashSet<>();
            for (TipoNotificacion tn : tiposNotificacion) {
                if (tn.isSeleccionada())
                    tiposNotificacionesFavoritas.add(tn.getTipoNotificacionEnum().getNombre());
            }
            // The set is written before the empty check. A save with nothing selected therefore
            // stores an empty set, and the next onCreateView falls back to the three defaults.
            pref.addTipoNotificacionBulk(tiposNotificacionesFavoritas);
            Log.d("Notificacion", "Tipos notificación" + pref.getTiposNotificacion());

            // With no type selected, a dialog asks the user to choose, and the screen stays open.
            if (tiposNotificacionesFavoritas.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setMessage(getResources().getString(R.string.drawer_ningun_tipo_notificacion_seleccionado))
                        .setPositiveButton(getResources().getString(R.string.drawer_ningun_equipo_seleccionado_escoger), (dialog, id) -> {
                            // User clicked OK button
                            dialog.dismiss();
                        });

                builder.show();
            } else {
                // Only reached with at least one type selected, after the new set has been written
                // to the preferences handed over here.
                OnceApplication.enviarEquiposFavoritosAOneSignal(pref);
                // During onboarding, saving finishes onboarding: the flag is stored, MainActivity
                // is brought forward or started, and the onboarding activity is closed. Hosted
                // anywhere else, only a toast confirms the save.
                if (getActivity() instanceof OnBoardingActivity) {
                    pref.setOnBoardingCompletado(true);

                    Intent intent = new Intent(v.getContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), R.string.save_notification_type_pref_ok, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A one-element array lets the click lambda update the value. Its first value compares
            // the saved count with the row count, so the box starts checked only when all five
            // types are saved. With nothing saved it starts unchecked, even though three rows are
            // preselected.
            final boolean[] noTodosSeleccionados = {pref.getTiposNotificacion().size() != tiposNotificacion.size()};
            ((CheckBox) layout.findViewById(R.id.chkTodos)).setChecked(!noTodosSeleccionados[0]);
            layout.findViewById(R.id.chkTodos).setOnClickListener(v -> {
                // When not all are selected, this selects all. Otherwise it clears all, and the
                // checkbox is then set to match the new state. The rows may have been tapped one by
                // one since, so the state is read from them.
                noTodosSeleccionados[0] = false;
                for (TipoNotificacion tn : tiposNotificacion) {
                    noTodosSeleccionados[0] |= !tn.isSeleccionada();
                }
                if (noTodosSeleccionados[0]) {
                    for (TipoNotificacion tn : tiposNotificacion) {
                        tn.setSeleccionada(true);
                    }
                    noTodosSeleccionados[0] = false;
                } else {
                    for (TipoNotificacion tn : tiposNotificacion) {
                        tn.setSeleccionada(false);
                    }
                    noTodosSeleccionados[0] = true;
                }
                ((CheckBox) v).setChecked(!noTodosSeleccionados[0]);

                lvTiposNotificacion.getAdapter().notifyDataSetChanged();
            });

            // Tapping the text beside the checkbox runs the same handler through callOnClick.
            layout.findViewById(R.id.tvTodos).setOnClickListener(view -> layout.findViewById(R.id.chkTodos).callOnClick());

        } catch (Throwable e) {
            // Any failure while wiring the select-all controls is printed and not rethrown, so
            // onResume still returns normally.
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
