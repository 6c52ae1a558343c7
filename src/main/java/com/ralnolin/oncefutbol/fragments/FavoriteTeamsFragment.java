/*
 * Shows the teams of one league so the user can tick which ones they want notifications for, and
 * saves those choices to user preferences. It serves both the onboarding flow and a settings
 * screen, and checks the host activity to pick between them. Data arrives through EventBus: an
 * ObtenerLigasEvent fills the league spinner, and each CambioDeLigaEvent downloads that league's
 * teams and marks them from the stored favourite and fan sets. The select-all checkbox and the
 * next button both read and change the same Team flags that the list adapter shows.
 */
package com.ralnolin.oncefutbol.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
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
import com.ralnolin.oncefutbol.adapters.FavoriteTeamsAdapter;
import com.ralnolin.oncefutbol.adapters.SpinnerLigasAdapter;
import com.ralnolin.oncefutbol.entidades.Championship;
import com.ralnolin.oncefutbol.entidades.Team;
import com.ralnolin.oncefutbol.eventos.CambioDeLigaEvent;
import com.ralnolin.oncefutbol.eventos.ObtenerLigasEvent;
import com.ralnolin.oncefutbol.eventos.SincronizarDatosEvent;
import com.ralnolin.oncefutbol.network.NetworkUtil;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;
import com.ralnolin.oncefutbol.utils.ConfiguracionSpinner;
import com.ralnolin.oncefutbol.utils.DownloadUtils;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds one league's team list at a time; choices made in other leagues stay only in preferences.
 */
public class FavoriteTeamsFragment extends Fragment {

    private final String TAG = "EquiposFavoritosHincha";

    private PreferenciasUsuario pref;

    private RecyclerView rvFavoritos;
    private CheckBox chkAll;
    private TextView tvAll;
    /**
     * True when at least one team in the current list is not ticked for notifications; the
     * select-all checkbox always shows the inverse.
     */
    private boolean noTodosSeleccionados;

    /**
     * Leagues from the last ObtenerLigasEvent that carried data; CambioDeLigaEvent reads them to
     * decide whether fan-team columns are shown.
     */
    private List<Championship> ligas;

    /**
     * Copied from ObtenerLigasEvent; when true and no fan team is stored, saving is refused with a
     * dialog.
     */
    private boolean existeAlMenosUnHincha;

    /**
     * Replaced on each league change; the adapter and the select-all logic change the selection
     * flags of these same objects in place.
     */
    private List<Team> equipos;

    private Spinner spinner;

    public FavoriteTeamsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are only received between onStart and onStop, so results posted while the
        // fragment is stopped are not handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_favorite_teams, container, false);
        View btnNext =  view.findViewById(R.id.btnSiguiente);

        pref = new PreferenciasUsuario(view.getContext());

        rvFavoritos = view.findViewById(R.id.rvEquiposFavoritos);
        rvFavoritos.setLayoutManager(new LinearLayoutManager(getContext()));

        chkAll = view.findViewById(R.id.chkTodos);
        tvAll = view.findViewById(R.id.tvTodos);

        //Spinner
        Championship liga = new Championship();
        liga.setName(getResources().getString(R.string.spinner_default_text));

        List<Championship> ligas = new ArrayList<>();
        ligas.add(liga);

        spinner = view.findViewById(R.id.spinner);
        spinner.setEnabled(false);
        SpinnerLigasAdapter adapterTorneos = new SpinnerLigasAdapter(view.getContext(), R.layout.spinner_ligas, ligas, true);
        spinner.setAdapter(adapterTorneos);

        // During onboarding the spinner is visible; elsewhere it is hidden and the button text
        // changes to the save label.
        if (getActivity() instanceof OnBoardingActivity){
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
            TextView tvBtnEmpecemos = view.findViewById(R.id.tvBtnEmpecemos);
            tvBtnEmpecemos.setText(R.string.save_notification_type_pref);
        }


        // The result comes back asynchronously as an ObtenerLigasEvent, handled by onEvent below.
        DownloadUtils.obtenerLigas(view.getContext(), pref, true);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every team in the current list goes into exactly one of these two sets, so the
                // add and remove calls later never touch the same id.
                Set<String> nuevosFavoritosSet = new HashSet<>();
                Set<String> nuevosNoFavoritosSet = new HashSet<>();

                //Actualizar equipos favoritos por un lado y no favoritos por el otro no interesa en cual liga estén.
                if(equipos != null && !equipos.isEmpty()){
                    for(Team equipo : equipos){
                        if (equipo.isSeleccionadoNotificacion()){
                            nuevosFavoritosSet.add(equipo.getId());
                        } else {
                            nuevosNoFavoritosSet.add(equipo.getId());
                        }
                    }
                }



                // The fan-team check comes first, so a missing fan team blocks saving even when
                // favourites are ticked.
                if(existeAlMenosUnHincha && pref.getEquiposHincha().isEmpty()){
                    if (getActivity() instanceof OnBoardingActivity) {
                        ((OnBoardingActivity) getActivity()).getPagerAdapter().setNumeroPaginas(2);
                    }

                    new AlertDialog.Builder(v.getContext())
                            .setMessage(getResources().getString(R.string.drawer_ningun_equipo_hincha_seleccionado))
                            .setPositiveButton(getResources().getString(R.string.drawer_ningun_equipo_seleccionado_escoger), (dialog, which) -> {
                                dialog.dismiss();
                            }).show();
                } else if(nuevosFavoritosSet.isEmpty()){
                    if (getActivity() instanceof OnBoardingActivity) {
                        ((OnBoardingActivity) getActivity()).getPagerAdapter().setNumeroPaginas(2);
                    }

                    new AlertDialog.Builder(v.getContext())
                            .setMessage(getResources().getString(R.string.drawer_ningun_equipo_seleccionado))
                            .setPositiveButton(getResources().getString(R.string.drawer_ningun_equipo_seleccionado_escoger), (dialog, which) -> {
                                dialog.dismiss();
                            }).setNegativeButton(getResources().getString(R.string.drawer_ningun_equipo_seleccionado_ignorar), (dialog, which) -> {
                        // Only ids from the current league's list are removed, so favourites saved
                        // from other leagues are kept.
                        pref.removeEquiposFavoritosBulk(nuevosNoFavoritosSet);
                        OnceApplication.enviarEquiposFavoritosAOneSignal(pref);
                        dialog.dismiss();
                        if (getActivity() instanceof OnBoardingActivity) {
                            // Marking onboarding as done before starting MainActivity and
                            // finishing this activity is what closes the onboarding flow.
                            pref.setOnBoardingCompletado(true);
                            Intent intent = new Intent(v.getContext(), MainActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }).show();

                }
                else {
                    pref.addEquiposFavoritosBulk(nuevosFavoritosSet);
                    pref.removeEquiposFavoritosBulk(nuevosNoFavoritosSet);

                    // In onboarding the pager grows to three pages and moves to the third one
                    // (index 2); only the settings branch sends the favourites on through
                    // OnceApplication and shows a confirmation toast.
                    if (getActivity() instanceof OnBoardingActivity){
                        ((OnBoardingActivity) getActivity()).getPagerAdapter().setNumeroPaginas(3);
                        ((OnBoardingActivity) getActivity()).getPageIndicator().notifyDataSetChanged();
                        ((OnBoardingActivity) getActivity()).getPagerOnBoarding().setCurrentItem(2, true);
                    } else {
                        OnceApplication.enviarEquiposFavoritosAOneSignal(pref);
                        Toast.makeText(getActivity(), R.string.save_notification_type_pref_ok, Toast.LENGTH_SHORT).show();
                    }                }
            }
                                   });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try{

            // Shows the last known state; it is set again when a league's teams load.
            chkAll.setChecked(!noTodosSeleccionados);
            chkAll.setOnClickListener(v -> {

                // Before any league has loaded there is nothing to toggle, so the click is
                // ignored.
                if(equipos == null || equipos.isEmpty()){
                    return;
                }

                //Las filas pueden haberse marcado una a una: el estado se lee de ellas.
                noTodosSeleccionados = false;
                // If any row is unticked, every team gets ticked; if all were ticked, every team
                // gets unticked. Example: with 2 of 3 ticked, the flag becomes true, all 3 are set
                // true, then the flag flips to false and the box shows checked.
                for(Team equipo : equipos){
                    noTodosSeleccionados |= !equipo.isSeleccionadoNotificacion();
                }

                for(Team equipo : equipos){
                    equipo.setSeleccionadoNotificacion(noTodosSeleccionados);
                }
                noTodosSeleccionados = !noTodosSeleccionados;
                rvFavoritos.getAdapter().notifyDataSetChanged();
                chkAll.setChecked(!noTodosSeleccionados);
            });

            // Tapping the label acts like tapping the checkbox.
            tvAll.setOnClickListener(v -> chkAll.callOnClick());

        }catch (Throwable e){
            Log.d(TAG, "onResume Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Called through EventBus when the league list is loaded.
     */
    public void onEvent(ObtenerLigasEvent event) {
        if (event.isExistenDatos()) {
            ligas = event.getLigas();

            existeAlMenosUnHincha = event.isExisteAlMenosUnHincha();

            // Fills the spinner with the real leagues.
            ConfiguracionSpinner.llenarSpinner(spinner, getContext(), pref, ligas, true);

        } else {
            // With no league data, a sync is requested and a flag is set so loading is retried
            // when the connection comes back.
            EventBus.getDefault().post(new SincronizarDatosEvent(false));
            OnceApplication.actualizarAlRegresarInternet = true;
        }
    }

    public void onEvent(CambioDeLigaEvent event) {

        android.util.Log.d("OnBoarding", "CambioDeLigaEvent");

        try {
            // Without a connection nothing is loaded and the previous list stays on screen.
            if (NetworkUtil.isConnected(getContext())) {
                boolean mostrarFanTeams = false;
                // Needs ligas to be already set by ObtenerLigasEvent; a league with a non-zero
                // fan-team count turns on the fan-team display.
                for (Championship item : this.ligas){
                    if(item.getId().equals(event.getNuevaLiga())){
                        mostrarFanTeams = item.getFanTeams() != 0;
                        break;
                    }
                }

                // The lambda needs a final copy of the flag.
                final boolean finalMostrarFanTeams = mostrarFanTeams;

                Ion.with(getActivity()).load("http://server.example:8080/onceServer/ANDROID/teams?championships=" + event.getNuevaLiga()).setHeader("Once-Info", "0.1.1")
                        .setHeader("Accept", "application/json").as(new TypeToken<List<Championship>>() {
                }).setCallback((e, result) -> {

                                   // On a failed request the list is left as it was and only a
                                   // toast is shown.
                                   if (e != null) {
                                       Toast.makeText(rvFavoritos.getContext(), "No se pudo obtener las ligas, vuelva a intentarlo.", Toast.LENGTH_LONG).show();
                                       return;
                                   }

                                   try {
                                       android.util.Log.d("OnBoarding", "Result: " + result);

                                       // The response is a list of championships; only the first
                                       // is used, and its teams become the current list.
                                       if (result.get(0) != null) {

                                           equipos = result.get(0).getTeams();

                                           Set<String> equiposHincha = pref.getEquiposHincha();
                                           Set<String> equiposFavoritos = pref.getEquiposFavoritos();

                                           for (Team item : equipos) {

                                               // Each team is tagged with the league it was loaded
                                               // for.
                                               item.setLigaId(event.getNuevaLiga());

                                               // Stored preferences decide which rows start ticked,
                                               // so earlier choices reappear when the user returns
                                               // to a league.
                                               if (equiposFavoritos.contains(item.getId())) {
                                                   item.setSeleccionadoNotificacion(true);
                                               }

                                               if (equiposHincha.contains(item.getId())) {
                                                   item.setSeleccionadoHincha(true);
                                               }
                                           }

                                           android.util.Log.d("OnBoarding", "FanTeams: " + result.get(0).getFanTeams());
                                           android.util.Log.d("OnBoarding", "Mostrar FanTeams: " + (result.get(0).getFanTeams() != 0));

                                           int totalEquipos = 0;
                                           int totalSeleccionados = 0;

                                           if (equipos != null) {
                                               totalEquipos = equipos.size();
                                               for (Team equipo : equipos) {
                                                   totalSeleccionados = equipo.isSeleccionadoNotificacion() ? totalSeleccionados + 1 : totalSeleccionados;
                                               }
                                           }

                                           // Example: 20 teams with 20 ticked gives false and the
                                           // box shows checked; with 19 ticked it gives true and
                                           // the box is cleared.
                                           noTodosSeleccionados = totalEquipos != totalSeleccionados;

                                           chkAll.setChecked(!noTodosSeleccionados);

                                           // A new adapter is built on each league change; it
                                           // shares the equipos objects, so ticks made in rows are
                                           // seen by the save button.
                                           rvFavoritos.setAdapter(new FavoriteTeamsAdapter(equipos, finalMostrarFanTeams, pref));
                                       } else {
                                           // A null first championship shows an empty list;
                                           // equipos keeps its previous value.
                                           rvFavoritos.setAdapter(new FavoriteTeamsAdapter(new ArrayList<>(0), finalMostrarFanTeams, pref));
                                       }
                                   } catch (Exception ex) {
                                       ex.printStackTrace();
                                   }
                               }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
