/*
 * Shows the standings table for the league chosen in the activity-wide MatchesViewModel. A league
 * change or a pull-to-refresh runs obtenerTablaDePosiciones, which requests the championships over
 * HTTP with Ion and posts the parsed list back into the view model. The list observer then calls
 * actualizarAdapterTabla, which fills in team names, inserts header and group-title rows, numbers
 * positions and copies one stage's standings into standingsToShow, the list the TableAdapter
 * reads. When the first championship has several stages, one clickable tab is built per stage.
 * EventBus events drive a silent refresh every five minutes, the no-data and no-internet states,
 * and a redraw after decompression.
 */
package com.ralnolin.oncefutbol.fragments.matches;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnolin.oncefutbol.OnceApplication;
import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.adapters.TableAdapter;
import com.ralnolin.oncefutbol.entidades.Championship;
import com.ralnolin.oncefutbol.entidades.League;
import com.ralnolin.oncefutbol.entidades.Standing;
import com.ralnolin.oncefutbol.entidades.Team;
import com.ralnolin.oncefutbol.eventos.CincoMinutosEvent;
import com.ralnolin.oncefutbol.eventos.DescompresionFinalizadaEvent;
import com.ralnolin.oncefutbol.eventos.SincronizarDatosEvent;
import com.ralnolin.oncefutbol.network.NetworkUtil;
import com.ralnolin.oncefutbol.viewmodels.MatchesViewModel;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class TablaFragment extends Fragment {
    private final String TAG = "TablaFragment";
    private String selectedLeague;
    private SwipeRefreshLayout swipeRefreshLayoutTabla;
    /**
     * Whether pull-to-refresh is enabled; set by mostrarErrorNoInternet and reapplied in
     * onCreateView so a recreated view keeps the state.
     */
    private boolean swipeActualizarAdapter;
    private TextView tvNoData;
    private HorizontalScrollView hsvEtapas;
    private LinearLayout llEtapas;
    private ImageView ivNoData;
    private RecyclerView rvStandings;
    /**
     * The same list instance is handed to the TableAdapter; it is always cleared and refilled in
     * place followed by notifyDataSetChanged, so assigning a new list would leave the adapter on
     * the old one.
     */
    private List<Standing> standingsToShow = new ArrayList<>();
    /**
     * Index of the chosen stage within the first championship's leagues; null means not chosen yet
     * and lets the active stage become the default.
     */
    private Integer etapaSeleccionada = null;
    private MatchesViewModel matchesViewModel;
    /**
     * Last list delivered by the view model; llenarTipos and llenarNombreEquipos modify its
     * standings in place, so a redelivered list already carries the inserted rows.
     */
    private List<Championship> championshipsTabla;


    public TablaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration also delivers the last sticky event of each subscribed type at once,
        // so a result posted before onStart still reaches this fragment.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop so no event handler touches the views after the
        // fragment stops.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    //Cada 5 min.
    public void onEventMainThread(CincoMinutosEvent cincoMinutosEvent) {

        Log.d("5Minutos", "Evento recibido en TablaFragment");
        // Silent refresh: the spinner is not shown, but the current rows are still cleared until
        // the response arrives.
        obtenerTablaDePosiciones(true);
    }

    public void onEvent(final SincronizarDatosEvent event){
        // Existing data hides the error; otherwise connectivity decides between the no-data and
        // the no-internet message.
        if (event.isExistenDatos()) {
            mostrarErrorNoData(false);
        } else {
            if (NetworkUtil.isConnected(getActivity())) {
                mostrarErrorNoData(true);
            } else {
                mostrarErrorNoInternet(true);
            }
        }
    }

    public void onEventMainThread(final DescompresionFinalizadaEvent event){
        // The adapter check covers an event arriving before the list is set up.
        if (event.isDescompresionCorrecta() && rvStandings.getAdapter() != null) {
            rvStandings.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so sibling fragments share the selected league and the fetched
        // results.
        matchesViewModel = ViewModelProviders.of(getActivity()).get(MatchesViewModel.class);
        // Observed with the fragment as owner, so the first fetch runs once a league is set and
        // the fragment is started, after onCreateView has created the views the fetch uses.
        matchesViewModel.getSelectedLeague().observe(this, selectedLeague -> {
            Log.d(TAG, "observe league: " + selectedLeague);
            this.selectedLeague = selectedLeague;
            // Reset so the new league's active stage is chosen instead of an index from the
            // previous league.
            etapaSeleccionada = null;
            obtenerTablaDePosiciones(false);
        });

        // Results live in the view model, so a fragment recreated after a rotation gets the last
        // list without a new request.
        matchesViewModel.getTableResultsChampionships().observe(this, this::onTableChampionshipsChanged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tabla, container, false);

        hsvEtapas = view.findViewById(R.id.hsvEtapas);
        llEtapas = view.findViewById(R.id.llEtapas);

        swipeRefreshLayoutTabla = view.findViewById(R.id.fragment_tabla_swipe_refresh_layout);
        swipeRefreshLayoutTabla.setColorSchemeResources(R.color.colorSecondaryText, R.color.colorPrimary);
        swipeRefreshLayoutTabla.setEnabled(swipeActualizarAdapter);
        swipeRefreshLayoutTabla.setOnRefreshListener(()-> obtenerTablaDePosiciones(false));

        ivNoData = view.findViewById(R.id.ivNoData);
        tvNoData = view.findViewById(R.id.tvNoData);

        rvStandings = view.findViewById(R.id.rvStandings);
        rvStandings.setLayoutManager(new LinearLayoutManager(getContext()));
        rvStandings.setAdapter(new TableAdapter(standingsToShow,selectedLeague));

        // The offline message is shown only when no Ion request of this fragment is pending, so an
        // in-flight request is not overridden.
        if(Ion.getDefault(getContext()).getPendingRequestCount(this) <= 0 && !NetworkUtil.isConnected(getActivity())){
            mostrarErrorNoInternet(true);
        }

        return view;
    }

    private void obtenerTablaDePosiciones(boolean silencioso) {
        Log.d(TAG, "obtenerTablaDePosiciones con liga: " + selectedLeague);
        // Requires onCreateView to have run, since rvStandings and the swipe layout are used here.
        standingsToShow.clear();
        rvStandings.getAdapter().notifyDataSetChanged();
        if (!silencioso) {
            swipeRefreshLayoutTabla.setRefreshing(true);
        }
        if (NetworkUtil.isConnected(getActivity())) {
            mostrarErrorNoInternet(false);
            // Requests are tied to this fragment, which is what getPendingRequestCount(this)
            // counts; Gson parses the body into an ArrayList of Championship through the
            // TypeToken.
            Ion.with(this)
                    .load("http://futbol.example:8080/appServer/ANDROID/teams/standings?championships=" + selectedLeague)
                    .setHeader("Once-Info", "0.1.1")
                    .setHeader("Accept", "application/vnd.ralnolin.once.standings-v2+json")
                    .as(new TypeToken<ArrayList<Championship>>() {
                    })
                    .setCallback((e, result) -> {
                        // The spinner stops on success and on error alike.
                        swipeRefreshLayoutTabla.setRefreshing(false);
                        if (e != null) {
                            Log.d(TAG, "Error getting table championships " + e.getMessage());
                            mostrarErrorNoData(true);
                            return;
                        }
                        // Posted to the view model rather than rendered here, so the observer
                        // renders it on the main thread and the list outlives the fragment.
                        matchesViewModel.getTableResultsChampionships().
                                postValue(result);
                    });
        } else {
            mostrarErrorNoInternet(true);
            swipeRefreshLayoutTabla.setRefreshing(false);
        }
    }

    /**
     * Reads championshipsTabla, which onTableChampionshipsChanged sets to the same list before
     * calling; only the first championship's leagues are shown.
     */
    private void actualizarAdapterTabla(final List<Championship> championshipsList) {
        try {
            Log.d(TAG, "actualizarAdapterTabla: " + championshipsList);
            if (championshipsList == null || championshipsList.isEmpty()) {
                mostrarErrorNoData(true);
                return;
            }
            // More than one stage: one tab per league, otherwise the tab strip is hidden.
            if (championshipsTabla.get(0).getLeagues().size() > 1) {
                Log.d(TAG, "Existe mas de una etapa, añadiendo tabs.");
                hsvEtapas.setVisibility(View.VISIBLE);
                llEtapas.removeAllViews();
                int paddingInDp = 10;
                final float scale = getResources().getDisplayMetrics().density;
                // Density conversion rounded to nearest: 10 dp at density 2.0 gives 20.5,
                // truncated to 20 px.
                int paddingInPx = (int) (paddingInDp * scale + 0.5f);
                // Names are filled before llenarTipos inserts header rows; rows without a matching
                // team id are left untouched.
                llenarNombreEquipos();
                llenarTipos();
                List<League> leagues = championshipsTabla.get(0).getLeagues();
                for (int i = 0; i < leagues.size(); i++) {
                    final League league = leagues.get(i);
                    Log.d(TAG, "Liga: " + league.getDefaultTitle() + " id: " + league.getId());
                    Log.d(TAG, "isActive:"+league.isActive());
                    TextView tvLeague = new TextView(getActivity());
                    tvLeague.setTextAppearance(getActivity(), R.style.LeagueTextViewStyle);
                    tvLeague.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    tvLeague.setGravity(android.view.Gravity.CENTER);
                    String text;
                    try {
                        // getIdentifier returns 0 for an unknown resource name, and getString(0)
                        // throws NotFoundException, which falls back to the default title.
                        text = this.getResources().getString(this.getResources().getIdentifier(league.getLocalizableLabel(), "string", getActivity().getPackageName()));
                    } catch (Resources.NotFoundException e) {
                        Log.e(TAG, "No se pudo encontrar el nombre de la etapa localizada '" + league.getLocalizableLabel() + "'" + e.getMessage());
                        text = league.getDefaultTitle();
                    }

                    tvLeague.setPadding(paddingInPx, 0, paddingInPx, 0);
                    tvLeague.setText(text);
                    // Clears the selection and style of every tab, records the clicked tab's
                    // index, highlights it and refills the list with that stage's standings.
                    tvLeague.setOnClickListener(v -> {
                        for (int j = 0; j < llEtapas.getChildCount(); j++) {
                            llEtapas.getChildAt(j).setSelected(false);
                            ((TextView) llEtapas.getChildAt(j)).setTextAppearance(getActivity(), R.style.LeagueTextViewStyle);
                            if (llEtapas.getChildAt(j).equals(v)) {
                                etapaSeleccionada = j;
                            }
                        }
                        Log.d(TAG, "Clic en la etapa " + etapaSeleccionada);
                        v.setSelected(true);
                        ((TextView) v).setTextAppearance(getActivity(), R.style.LeagueTextViewStyleActive);
                        standingsToShow.clear();
                        standingsToShow.addAll(championshipsTabla.get(0).getLeagues().get(etapaSeleccionada).getStandings());
                        rvStandings.getAdapter().notifyDataSetChanged();
                    });
                    llEtapas.addView(tvLeague);
                    // The first active stage becomes the default unless a stage is already
                    // selected, which keeps a clicked stage when the same league's list is
                    // redelivered.
                    if(etapaSeleccionada==null) {
                        if(league.isActive()) {
                            etapaSeleccionada = i;
                        }
                    }
                }
                // With no active stage the last tab is chosen: three stages, none active, selects
                // index 2.
                if (etapaSeleccionada == null) {
                    // callOnClick runs the tab listener directly, so the default stage is filled
                    // the same way as a user click.
                    llEtapas.getChildAt(llEtapas.getChildCount() - 1).callOnClick();
                } else {
                    llEtapas.getChildAt(etapaSeleccionada).callOnClick();
                }
            } else {
                Log.d(TAG, "Existe una sola etapa, no se añaden tabs.");
                llEtapas.removeAllViews();
                hsvEtapas.setVisibility(View.GONE);
                llenarNombreEquipos();
                llenarTipos();
                standingsToShow.clear();
                // With one stage only index 0 exists, so a null selection falls back to 0.
                standingsToShow.addAll(championshipsTabla.get(0).getLeagues().get(etapaSeleccionada == null ? 0 : etapaSeleccionada).getStandings());
                rvStandings.getAdapter().notifyDataSetChanged();
            }
            mostrarErrorNoData(false);
        } catch (Throwable t) {
            // Any failure while building the table shows the no-data state instead of propagating.
            t.printStackTrace();
            mostrarErrorNoData(true);
        }
    }

    /**
     * Inserts header and group-title rows into each league's standings in place, then numbers the
     * team rows.
     */
    private void llenarTipos() {
        Log.d(TAG, "Comenzó a llenar Tipos");
        for (Championship championship: championshipsTabla) {
            List<Standing> standings;
            if (championship.getLeagues().size() != 1) {
                Log.d(TAG, "Existe MAS de una Etapa");
                for (League league : championship.getLeagues()) {
                    // A list delivered again (to the fragment made after a rotation) has its header.
                    if (!league.getStandings().isEmpty() && league.getStandings().get(0).getViewType() == Standing.CABECERA_TABLA) continue;
                    Standing standing = new Standing();
                    standing.setViewType(Standing.CABECERA_TABLA);
                    league.getStandings().add(0,standing);
                }
            } else {
                Log.d(TAG, "Solo existe una Etapa");
                League league = championship.getLeagues().get(0);
                // A first row that is not a team row means the list was already processed.
                if (league.getStandings().get(0).getViewType() != Standing.DATO) continue;
                if (!"".equals(league.getStandings().get(0).getGroup())) {
                    Log.d(TAG, "Existe mínimo un Grupo");
                    String previousGroup = "";
                    // Sorting by group makes each group's rows contiguous, so a new group is
                    // detected by comparing with the previous row.
                    Collections.sort(league.getStandings(), (s1, s2) -> s1.getGroup().compareTo(s2.getGroup()));
                    Log.d(TAG, "Se terminó de ordenar los Standings de acuerdo al Grupo");
                    standings = league.getStandings();
                    // The list grows while iterating: groups A, A, B become title A, header A, A1,
                    // A2, title B, header B, B1; inserted rows share the current group so they
                    // start no new group.
                    for (int j=0;j<standings.size();j++) {
                        Standing standing = standings.get(j);
                        if(!standing.getGroup().equals(previousGroup)){
                            Standing standingLt = new Standing();
                            //Nombre del grupo.
                            standingLt.setViewType(Standing.TITULO_GRUPO);
                            standingLt.setGroup(standing.getGroup());
                            standings.add(j,standingLt);
                            previousGroup=standing.getGroup();
                            Standing standingAll = new Standing();
                            standingAll.setViewType(Standing.CABECERA_TABLA);
                            standingAll.setGroup(standing.getGroup());
                            standings.add(j+1,standingAll);
                        }
                    }
                } else {
                    Log.d(TAG, "NO existen Grupos");
                    Standing standing = new Standing();
                    standing.setViewType(Standing.CABECERA_TABLA);
                    league.getStandings().add(0,standing);
                    break;
                }
            }
        }
        // Team rows are numbered from 1 and restart after each group title: in the example above
        // A1 is 1, A2 is 2 and B1 is 1.
        for (Championship championship: championshipsTabla) {
            for (League league : championship.getLeagues()) {
                int num = 1;
                for (Standing standing : league.getStandings()) {
                    if (standing.getViewType() == Standing.TITULO_GRUPO){
                        num = 1;
                    }
                    if (standing.getViewType() == Standing.DATO){
                        standing.setPosition(num);
                        ++num;
                    }
                }
            }
        }
    }

    private void llenarNombreEquipos(){
        for(final Championship championship : championshipsTabla){
            List<Team> teams = championship.getTeams();
            // Teams are sorted by id so the binary search below finds them.
            Collections.sort(teams, (t1, t2) -> t1.getId().compareTo(t2.getId()));
            for (League league : championship.getLeagues()){
                for(Standing standing : league.getStandings()){
                    Team team = new Team();
                    team.setId(standing.getTeamID());
                    int index = Collections.binarySearch(teams, team, (t1, t2) -> {
                        // Null ids compare as smaller, so a row without an id never matches a
                        // team.
                        if(t1 == null || t2 == null || t1.getId() == null || t2.getId() == null ){
                            return -1;
                        }
                        return t1.getId().compareTo(t2.getId()) ;
                    });
                    // binarySearch returns a negative value when the team is not found
                    if(index >= 0){
                        standing.setNombreEquipo(teams.get(index).getName());
                        standing.setChampionshipId(championship.getId());
                    }
                }
            }
        }
    }


    private void mostrarErrorNoInternet(boolean mostrar) {

        if (mostrar) {
            // Offline: disables refresh, shows the offline image, hides list and tabs, and raises
            // the application-wide flag actualizarAlRegresarInternet.
            swipeActualizarAdapter = false;
            swipeRefreshLayoutTabla.setEnabled(swipeActualizarAdapter);
            ivNoData.setBackground(getResources().getDrawable(R.drawable.mensaje_no_conex_4pul));
            tvNoData.setText("");
            rvStandings.setVisibility(View.INVISIBLE);
            hsvEtapas.setVisibility(View.GONE);
            OnceApplication.actualizarAlRegresarInternet = true;
        } else {
            // Online again: refresh is enabled, the list shown and the offline image removed.
            swipeActualizarAdapter = true;
            swipeRefreshLayoutTabla.setEnabled(swipeActualizarAdapter);
            rvStandings.setVisibility(View.VISIBLE);
            ivNoData.setBackground(null);
            tvNoData.setText("");
        }
    }

    private void mostrarErrorNoData(boolean mostrar) {

        if (mostrar) {
            standingsToShow.clear();
            rvStandings.getAdapter().notifyDataSetChanged();
            rvStandings.setVisibility(View.INVISIBLE);
            hsvEtapas.setVisibility(View.GONE);

            // An image stored under the app's files directory in a folder named after the league
            // replaces the text message when it exists.
            File imgFile = new File(getActivity().getFilesDir().getPath() + "/" + this.selectedLeague + "/rankingsNoData@2x.png");
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                ivNoData.setImageBitmap(myBitmap);
            } else {
                tvNoData.setText(getResources().getString(R.string.error_no_data));
            }
        } else {
            rvStandings.setVisibility(View.VISIBLE);
            ivNoData.setImageBitmap(null);
            tvNoData.setText("");
        }
    }

    private void onTableChampionshipsChanged(List<Championship> championshipsList) {
        Log.d(TAG, "observe tableChampionships: " + championshipsList);
        // Stored first because actualizarAdapterTabla and its helpers read the field rather than
        // the argument.
        championshipsTabla = championshipsList;

        actualizarAdapterTabla(championshipsTabla);
    }

}
