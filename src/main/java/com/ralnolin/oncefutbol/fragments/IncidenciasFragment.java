package com.ralnolin.oncefutbol.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.adapters.ListViewIncidenciasAdapter;
import com.ralnolin.oncefutbol.commons.Constantes;
import com.ralnolin.oncefutbol.entidades.Match;
import com.ralnolin.oncefutbol.entidades.Scorer;
import com.ralnolin.oncefutbol.entidades.enums.MatchStatusEnum;
import com.ralnolin.oncefutbol.entidades.incidentes.Card;
import com.ralnolin.oncefutbol.entidades.incidentes.IncidentesMinutoMinuto;
import com.ralnolin.oncefutbol.entidades.incidentes.LiveIncidents;
import com.ralnolin.oncefutbol.entidades.incidentes.Substitution;
import com.ralnolin.oncefutbol.eventos.QuinceSegundosEvent;
import com.ralnolin.oncefutbol.listeners.CustomBannerAdListener;
import com.ralnolin.oncefutbol.utils.DateTimeUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Clase que maneja los controles para la vista minuto a minuto del partido en juego
 * <p/>
 * Actualmente se utiliza un contador para obtener los cambios en el Endpoint de los Incidentes el cual se llama cada
 * 15 segundos. La vista se actualiza cuando cambian los incidentes
 */
public class IncidenciasFragment extends Fragment {
    /**
     * TAG del Fragmento para error Logging
     */
    private final String TAG = "IncidenciasFragment";
    /**
     * Objeto que almacena la información del partido seleccionado previamente
     */
    private Match partidoActual;
    /**
     * ListView donde se despliegan los incidentes del partido en cuestión
     */
    private ListView lvMinutoMinuto;
    /**
     * Objeto Lista de IncidentesMinutoMinuto utilizado para el ListView
     */
    private List<IncidentesMinutoMinuto> incidentesMinutoAMinuto;
    /**
     * Objeto que almacena la respuesta del Endpoint de la lista de Incidentes
     */
    private LiveIncidents incidentes;
    /**
     * Objeto TextView que indica el Status actual del partido (1 Tiempo, 2 Tiempo, Etc)
     */
    private TextView tvStatus;
    /**
     * Control que indica el tiempo que ha transcurrido en el partido
     */
    private Chronometer tvCronometro;

    private Handler mHandler;

    private int correctionMinutes;

    /**
     * Componentes de la publicidad mostrada en la vista
     */
    private AdView publicidadTop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_incidencias, container, false);

        lvMinutoMinuto = rootView.findViewById(R.id.lvMinutoMinuto);
        //Se obtiene el objeto serializado con el partido del que se desea ver las incidencias
        if (getArguments() != null) {
            partidoActual = getArguments().getParcelable("partidoSeleccionado");
        }
        //Se inicializan los objetos utilizados para utilizar publicidad
        RelativeLayout rlPublicidad = rootView.findViewById(R.id.publicidadTop);
        publicidadTop = new AdView(rootView.getContext());
        publicidadTop.setAdSize(AdSize.BANNER);
        publicidadTop.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        rlPublicidad.addView(publicidadTop);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) publicidadTop.getLayoutParams();
        // The cast above works because addView gives the banner layout params of its parent's type.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        publicidadTop.setLayoutParams(layoutParams);
        publicidadTop.setAdListener(new CustomBannerAdListener(CustomBannerAdListener.ANUNCIO_TOP, publicidadTop));
        AdRequest adRequest = new AdRequest.Builder().build();
        publicidadTop.loadAd(adRequest);

        tvStatus = rootView.findViewById(R.id.tvStatus);
        tvCronometro = rootView.findViewById(R.id.tvCronometro);
        tvCronometro.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // The base holds the kickoff time in wall-clock milliseconds, and DateTime.now()
                // is compared against it. The Chronometer's own display is therefore overwritten
                // on every tick. Period.plusMinutes and minusMinutes do not normalise, so minutes
                // can go past 59 or below 0. That is why every display adds hours * 60 to the
                // minutes instead of reading getMinutes() alone.
                Period p = new Period(chronometer.getBase(), DateTime.now().getMillis()).plusMinutes(correctionMinutes);
                if (incidentes.getStatus().equals("1 HF") && p.getMinutes() + p.getHours() * 60 >= 45) {
                    // Past minute 45 of the first half, the clock stays at 45:00 and the added
                    // time is shown in brackets. For example, 47:30 elapsed shows "45:00 (02:30)".
                    chronometer.setText(String.format("45:00 (%02d:%02d)", p.getMinutes() - 45 + p.getHours() * 60, p.getSeconds()));
                    return;
                }
                if (incidentes.getStatus().equals("2 HF")) {
                    // In the second half, 15 minutes of half time are taken out of the time since
                    // kickoff. For example, 1:50:20 elapsed gives 95:20 of play, which is shown as
                    // "90:00 (05:20)".
                    p = p.minusMinutes(15);
                    if (p.getMinutes() + p.getHours() * 60 >= 90) {
                        chronometer.setText(String.format("90:00 (%02d:%02d)", p.getMinutes() - 90 + p.getHours() * 60, p.getSeconds()));
                        return;
                    }
                }
                if (incidentes.getStatus().equals("E/T")) {
                    // Extra time takes out the 15 minutes of half time plus another 5 minutes.
                    p = p.minusMinutes(15).minusMinutes(5);
                }
                if (incidentes.getStatus().equals("Fin")) {
                    if (incidentes.getPriorStatus().equals("Pen") || incidentes.getPriorStatus().equals("E/T")) {
                        p.minusMinutes(15).minusMinutes(5);
                    }
                    chronometer.setText("120:00");
                } else
                    chronometer.setText(String.format(Locale.getDefault(), "%02d:%02d", p.getMinutes() + p.getHours() * 60, p.getSeconds()));
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Se llama por primera vez al servidor para obtener la lista de incidentes
        obtenerListaIncidentes();
        //Se inicia el contador de 15 segundos para el refresco de los incidentes
        crearContador15Segundos();
    }

    /**
     * Se crea un contador de 15 segundos para obtener la lista actualizada de los incidentes
     * <p/>
     * Usa un Thread y un Handler para lograr crear un método de temporizador.
     */
    private void crearContador15Segundos() {
        mHandler = new Handler();
        Thread t = new Thread(new Runnable() {
            public void run() {
                // The loop ends as soon as the fragment is detached or the match status is FIN.
                // That status is read before each 15 second sleep, so one more event can still be
                // posted after the fragment leaves.
                while (isAdded()) {
                    try {
                        if (!partidoActual.getStatus().equals(MatchStatusEnum.FIN)) {
                            Thread.sleep(Constantes.ACTUALIZACION_PERIODICA_INCIDENCIAS);
                            // The event is posted on the main thread's Handler. EventBus delivers
                            // it to onEventMainThread only while this fragment is registered,
                            // between onStart and onStop.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "15 Segundos despues, actualizando Incidencias");
                                    //Se post un evento indicando esto
                                    EventBus.getDefault().post(new QuinceSegundosEvent());
                                }
                            });
                        } else {
                            Log.d(TAG, "Partido Finalizado, no hace falta actualizar las incidencias");
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        t.start();
    }

    /**
     * Metodo llamado por EventBus en el hilo principal cuando ha pasado el tiempo indicado.
     * <p/>
     * Llama al metodo que obtiene la lista de incidentes desde el server
     *
     * @param qsevent Evento lanzado por el método de crearContador15Segundos()
     */
    public void onEventMainThread(QuinceSegundosEvent qsevent) {
        obtenerListaIncidentes();
    }

    /**
     * Se obtiene la lista de incidentes del partido actual seleccionado.
     * <p/>
     * Utiliza Ion para hacer la petición de los incidentes al web service.
     * <p/>
     * Una vez que se reciben los datos procede a procesar los mismos para desplegarlos en el ListView
     */
    private void obtenerListaIncidentes() {
        // The host activity's controls stay disabled while the request is in progress, and are
        // enabled again once it ends, whatever its result.
        habilitarBotones(false);
        Ion.with(getActivity())
                .load("GET", "http://server.example:8080/onceServer/ANDROID/matches/" + partidoActual.getId() + "/incidents")
                .as(new TypeToken<LiveIncidents>() {

                }).setCallback(new FutureCallback<LiveIncidents>() {
            @Override
            public void onCompleted(Exception e, LiveIncidents result) {
                // A fragment that has left its activity has no views or resources to update.
                if (!isAdded()) {
                    return;
                }
                // On a network or parsing error, the current view is left unchanged.
                if (e != null) {
                    e.printStackTrace();
                    habilitarBotones(true);
                    return;
                }
                if (result != null) {
                    Log.d(TAG, "Incidentes: " + result);
                    // The list is only rebuilt when the new response differs, by equals, from the
                    // previous one. This avoids resetting the ListView every 15 seconds.
                    if (!result.equals(incidentes)) {
                        Log.d(TAG, "Incidentes cambiaron, actualizando");
                        incidentes = result;
                        formatearIncidentes();
                        lvMinutoMinuto.setAdapter(new ListViewIncidenciasAdapter(getActivity(), R.layout.listview_incidencias_row, incidentesMinutoAMinuto));
                    } else {
                        Log.d(TAG, "NO cambiaron los Incidentes se mantiene la vista");
                    }
                }
                habilitarBotones(true);
            }
        });
    }

    private void habilitarBotones(boolean enable) {
        // Exceptions are caught and printed, for example when the host activity lacks these views
        // or the fragment has no activity. This lets the request still go ahead.
        try {
            if (enable) {
                getActivity().findViewById(R.id.rlEquipoLocal).setEnabled(true);
                getActivity().findViewById(R.id.rlEquipoVisitante).setEnabled(true);
                getActivity().findViewById(R.id.ibCerrarAlineaciones).setEnabled(true);
            } else {
                getActivity().findViewById(R.id.rlEquipoLocal).setEnabled(false);
                getActivity().findViewById(R.id.rlEquipoVisitante).setEnabled(false);
                getActivity().findViewById(R.id.ibCerrarAlineaciones).setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Se procesan las listas de incidentes para que se pueda ordenar por Minuto
     */
    private void formatearIncidentes() {
        // The list is rebuilt from scratch on every refresh, so entries never pile up across
        // updates.
        incidentesMinutoAMinuto = new ArrayList<>();
        //Logica para parsear la fecha y hora de inicio del partido para poder utilizarla en el cronometro.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
        // The converted text must match yyyy-MM-dd HH:mm, or parsing throws. The result is used as
        // the kickoff base for the clock.
        LocalDateTime localDT = dtf.parseLocalDateTime(DateTimeUtils.formatDateTimeUTCALocal(partidoActual.getDate() + " " + partidoActual.getTime(), true));
        //Se establece la configuracion del cronometro
        if (!partidoActual.getStatus().equals(MatchStatusEnum.FIN)) {
            try {
                Log.d(TAG, "Date del partido local: " + localDT.toString("yyyy-MM-dd HH:mm:ss"));
                // The value is reset on every refresh. A missing or non-numeric value from the
                // server leaves it at 0.
                correctionMinutes = 0;
                try {
                    correctionMinutes = Integer.parseInt(incidentes.getCorrectionMinutes());
                } catch (Exception e) {
                    Log.e(TAG, "correctionMinutes no se pudo obtener: " + correctionMinutes);
                }
                // With "%s" the Chronometer shows only the text set by the tick listener.
                tvCronometro.setFormat("%s");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (incidentes.getPriorStatus() == null || incidentes.getPriorStatus().equals("2 HF") || incidentes.getPriorStatus().equals("")) {
            tvCronometro.setText("90:00");
        } else {
            tvCronometro.setText("120:00");
        }
        //Se asigna una el status "fin" al partido si la lista de incidentes aun no lo ha hecho
        if (incidentes.getStatus() == null) {
            // The response may have no status yet when the match is already finished. In that case
            // "Fin" is used so the rest of this method has a status to work with. Otherwise the
            // status is left empty, which shows no phase.
            if (partidoActual.getStatus().equals(MatchStatusEnum.FIN)) {
                incidentes.setStatus("Fin");
            } else {
                incidentes.setStatus("");
            }
        }
        switch (incidentes.getStatus()) {
            case "1 HF":
                tvStatus.setText(getResources().getText(R.string.minuto_minuto_1_tiempo));
                // Both halves and extra time share the kickoff base. The tick listener takes out
                // the breaks according to the status.
                tvCronometro.setBase(localDT.toDateTime().getMillis());
                tvCronometro.start();
                break;
            case "H/T":
                tvStatus.setText(getResources().getText(R.string.minuto_minuto_medio_tiempo));
                tvCronometro.setText("45:00");
                tvCronometro.stop();
                break;
            case "2 HF":
                tvStatus.setText(getResources().getText(R.string.minuto_minuto_2_tiempo));
                tvCronometro.setBase(localDT.toDateTime().getMillis());
                tvCronometro.start();
                break;
            case "E/T":
                tvStatus.setText(getResources().getText(R.string.minuto_minuto_tiempo_extra));
                tvCronometro.setBase(localDT.toDateTime().getMillis());
                tvCronometro.start();
                break;
            case "Abd":
            case "Canc":
            case "Fin":
                tvStatus.setText(getResources().getText(R.string.minuto_minuto_finalizado));
                tvCronometro.stop();
                break;
            case "Pen":
                tvStatus.setText(getResources().getText(R.string.minuto_minuto_penales));
                tvCronometro.stop();
                tvCronometro.setText("120:00");
                break;
            case "Int":
                tvStatus.setText(getResources().getText(R.string.minuto_minuto_interrumpido));
                tvCronometro.stop();
                tvCronometro.setText("");
                break;
            case "Post":
                tvStatus.setText(getResources().getText(R.string.minuto_minuto_postergado));
                tvCronometro.stop();
                tvCronometro.setText("");
                break;
            default:
                break;
        }

        //Puntos de control para saber en que momento del partido empezar las incidencias
        switch (incidentes.getStatus()) {
            // These entries only mark where each phase starts in the list. Their minutes are
            // chosen so the descending sort places them correctly. Entries with the same minute
            // keep their insertion order, so INICIO_SEGUNDO_TIEMPO shows above FIN_PRIMER_TIEMPO at
            // minute 45.
            case "1 HF":
                agregarIncidente(IncidentesMinutoMinuto.INICIO_PARTIDO, "0");
                break;
            case "H/T":
                agregarIncidente(IncidentesMinutoMinuto.FIN_PRIMER_TIEMPO, "45");
                agregarIncidente(IncidentesMinutoMinuto.INICIO_PARTIDO, "0");
                break;
            case "2 HF":
            case "Pen":
            case "E/T":
                agregarIncidente(IncidentesMinutoMinuto.INICIO_SEGUNDO_TIEMPO, "45");
                agregarIncidente(IncidentesMinutoMinuto.FIN_PRIMER_TIEMPO, "45");
                agregarIncidente(IncidentesMinutoMinuto.INICIO_PARTIDO, "0");
                break;
            case "Fin":
                // Minute 200 is above any real minute, so this entry always sorts to the top.
                agregarIncidente(IncidentesMinutoMinuto.FIN_PARTIDO, "200");
                agregarIncidente(IncidentesMinutoMinuto.INICIO_SEGUNDO_TIEMPO, "45");
                agregarIncidente(IncidentesMinutoMinuto.FIN_PRIMER_TIEMPO, "45");
                agregarIncidente(IncidentesMinutoMinuto.INICIO_PARTIDO, "0");
                break;
            default:
                break;
        }
        int counterAwayTeamScore = 0;
        int counterHomeTeamScore = 0;
        //Se agregan los goles marcados en el partido
        if (incidentes.getScorers() != null) {
            for (Scorer scorer : incidentes.getScorers()) {
                int tipoGol = -1;
                List<String> cadena = new ArrayList<>();

                // The goal is first credited to the team whose ID it carries. An own goal then
                // moves that point to the other side. The totals stored with each goal are running
                // scores, so they follow the order of the scorer list.
                if (scorer.getTeamID().equals(partidoActual.getHomeTeam().getId())) {
                    counterHomeTeamScore++;
                } else {
                    counterAwayTeamScore++;
                }
                switch (scorer.getType()) {
                    case "Normal":
                        tipoGol = IncidentesMinutoMinuto.GOL;
                        break;
                    case "Pen":
                        tipoGol = IncidentesMinutoMinuto.GOL_PENAL;
                        break;
                    case "Own":
                        // An own goal with the home team's ID ends up adding 1 to the away score,
                        // with no net change to the home score.
                        tipoGol = IncidentesMinutoMinuto.GOL_AUTOGOL;
                        //Un autogol cuenta para el equipo contrario
                        if (scorer.getTeamID().equals(partidoActual.getHomeTeam().getId())) {
                            counterAwayTeamScore++;
                            counterHomeTeamScore--;
                        } else {
                            counterAwayTeamScore--;
                            counterHomeTeamScore++;
                        }
                        break;
                    default:
                        // Any goal type that is not recognised is shown as a normal goal.
                        tipoGol = IncidentesMinutoMinuto.GOL;
                        break;
                }

                cadena.add(scorer.getTeamID().equals(partidoActual.getHomeTeam().getId()) ? partidoActual.getHomeTeam().getName() : partidoActual.getAwayTeam().getName());
                cadena.add(scorer.getPlayerName());
                cadena.add(scorer.getMinute());
                cadena.add(scorer.getPeriod() + "T");
                cadena.add(partidoActual.getHomeTeam().getName());
                // The score at the time of this goal, not the final score.
                cadena.add(counterHomeTeamScore + "");
                cadena.add(partidoActual.getAwayTeam().getName());
                cadena.add(counterAwayTeamScore + "");

                // Minutes from period 4 are moved up by 120, so minute 3 becomes 123. This sorts
                // them above every earlier entry, including the marker at 121.
                agregarIncidente(tipoGol, scorer.getPeriod().equals("4") ? ((Integer.parseInt(scorer.getMinute())) + 120) + "" : scorer.getMinute(), cadena);
            }
            //Actualizar Resultado en pantalla
            TextView equipoLocalResult = getActivity().findViewById(R.id.tvResultadoLocal);
            TextView equipoVisitanteResult = getActivity().findViewById(R.id.tvResultadoVisitante);
            // The score on screen is only updated when a scorer list is present.
            equipoLocalResult.setText(String.valueOf(counterHomeTeamScore));
            equipoVisitanteResult.setText(String.valueOf(counterAwayTeamScore));
        }
        //Se agregan las tarjetas amarillas y rojas, independientemente de para cual equipo sea
        if (incidentes.getHomeCards() != null) {
            for (Card c : incidentes.getHomeCards()) {
                List<String> cadena = new ArrayList<>();
                cadena.add(c.getPlayerName());
                cadena.add(partidoActual.getHomeTeam().getName());
                cadena.add(c.getMinute());
                cadena.add(c.getPeriod() + "T");
                // Anything other than "Yellow" or "Red" gets TARJETA_DOBLE_AMARILLA.
                int tipoIncidencia = (c.getType().equals(Card.YELLOW) ? IncidentesMinutoMinuto.TARJETA_AMARILLA : (c.getType().equals(Card.RED) ? IncidentesMinutoMinuto.TARJETA_ROJA : IncidentesMinutoMinuto.TARJETA_DOBLE_AMARILLA));
                agregarIncidente(tipoIncidencia, c.getMinute(), cadena);
            }
        }
        if (incidentes.getAwayCards() != null) {
            for (Card c : incidentes.getAwayCards()) {
                List<String> cadena = new ArrayList<>();
                cadena.add(c.getPlayerName());
                cadena.add(partidoActual.getAwayTeam().getName());
                cadena.add(c.getMinute());
                cadena.add(c.getPeriod() + "T");
                int tipoIncidencia = (c.getType().equals(Card.YELLOW) ? IncidentesMinutoMinuto.TARJETA_AMARILLA : (c.getType().equals(Card.RED) ? IncidentesMinutoMinuto.TARJETA_ROJA : IncidentesMinutoMinuto.TARJETA_DOBLE_AMARILLA));
                agregarIncidente(tipoIncidencia, c.getMinute(), cadena);
            }

        }
        //Se agregan las sustituciones del partido
        if (incidentes.getHomeSubs() != null) {
            for (Substitution s : incidentes.getHomeSubs()) {
                List<String> cadena = new ArrayList<>();
                cadena.add(partidoActual.getHomeTeam().getName());
                cadena.add(s.getInPlayerName());
                cadena.add(s.getOutPlayerName());
                cadena.add(s.getMinute());
                cadena.add(s.getPeriod() + "T");
                agregarIncidente(IncidentesMinutoMinuto.CAMBIO, s.getMinute(), cadena);
            }
        }
        if (incidentes.getAwaySubs() != null) {
            for (Substitution s : incidentes.getAwaySubs()) {
                List<String> cadena = new ArrayList<>();
                cadena.add(partidoActual.getAwayTeam().getName());
                cadena.add(s.getInPlayerName());
                cadena.add(s.getOutPlayerName());
                cadena.add(s.getMinute());
                cadena.add(s.getPeriod() + "T");
                agregarIncidente(IncidentesMinutoMinuto.CAMBIO, s.getMinute(), cadena);
            }
        }
        //Tiempo extra y penales
        if (incidentes.getStatus().equals("Fin") && "Pen".equals(incidentes.getPriorStatus())) {
            agregarIncidente(IncidentesMinutoMinuto.RONDA_DE_PENALES, "121");
            agregarIncidente(IncidentesMinutoMinuto.INICIO_TIEMPO_EXTRA, "90");
            agregarIncidente(IncidentesMinutoMinuto.FIN_SEGUNDO_TIEMPO, "90");
        }
        if (incidentes.getStatus().equals("Fin") && "E/T".equals(incidentes.getPriorStatus())) {
            agregarIncidente(IncidentesMinutoMinuto.INICIO_TIEMPO_EXTRA, "90");
            agregarIncidente(IncidentesMinutoMinuto.FIN_SEGUNDO_TIEMPO, "90");
        }
        if (incidentes.getStatus().equals("Pen")) {
            agregarIncidente(IncidentesMinutoMinuto.RONDA_DE_PENALES, "121");
            if ("E/T".equals(incidentes.getPriorStatus())) {
                agregarIncidente(IncidentesMinutoMinuto.INICIO_TIEMPO_EXTRA, "90");
            }
            agregarIncidente(IncidentesMinutoMinuto.FIN_SEGUNDO_TIEMPO, "90");
        }
        if (incidentes.getStatus().equals("E/T") && ("2 HF".equals(incidentes.getPriorStatus()) || "E/T".equals(incidentes.getPriorStatus()))) {
            agregarIncidente(IncidentesMinutoMinuto.INICIO_TIEMPO_EXTRA, "90");
            agregarIncidente(IncidentesMinutoMinuto.FIN_SEGUNDO_TIEMPO, "90");
        }
        //Fin de la logica se ordena la lista usando el Minuto como factor
        Collections.sort(incidentesMinutoAMinuto, new Comparator<IncidentesMinutoMinuto>() {
            @Override
            public int compare(IncidentesMinutoMinuto lhs, IncidentesMinutoMinuto rhs) {
                // This sorts in descending order, so the latest minute ends up at the top of the
                // list. Collections.sort is stable, so entries with equal minutes keep the order
                // in which they were added. Every minute must be plain integer text, or parseInt
                // throws.
                return Integer.parseInt(rhs.getMinute()) - Integer.parseInt(lhs.getMinute());
            }
        });
    }

    /**
     * Método que genera cada uno de los objetos IncidentesMinutoMinuto que son desplegados en el ListView
     *
     * @param tipo     El tipo de incidente
     * @param minuto   El minuto del partido en el que se dio el incidente
     * @param elements Los elementos necesarios para poder construir la cadena respectiva
     */
    private void agregarIncidente(int tipo, String minuto, List<String> elements) {
        IncidentesMinutoMinuto iMM = new IncidentesMinutoMinuto();
        iMM.setMinute(minuto);
        // An empty or null list leaves the text of the entry unset. The phase markers rely on
        // this.
        if (elements != null && !elements.isEmpty())
            iMM.setCadena(elements);
        iMM.setTipoIncidente(tipo);
        incidentesMinutoAMinuto.add(iMM);
    }

    /**
     * Sobrecarga del método que agrega un incidente sin lista de elementos
     *
     * @param tipo   El tipo de incidente
     * @param minuto El minuto del partido en el que se dio el incidente
     */
    private void agregarIncidente(int tipo, String minuto) {
        agregarIncidente(tipo, minuto, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registrar este fragmento al EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Anular el registro de este fragmento al EventBus
        EventBus.getDefault().unregister(this);
        // The fragment is unregistered before super.onStop(), so no events reach it once it is
        // stopped.
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The banner is released together with the fragment.
        publicidadTop.destroy();
        super.onDestroy();
    }
}
