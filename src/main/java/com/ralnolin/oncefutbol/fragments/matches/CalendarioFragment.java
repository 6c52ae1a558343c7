/*
 * Shows the live and scheduled matches of the league chosen in a view model shared with the
 * activity. They appear as one list, with a date header before each day's matches and native ads
 * inserted among them. A league change, a swipe refresh or a three-minute event starts a fetch: it
 * asks the server for live matches, then, only if that succeeds, for scheduled ones, posting each
 * result to the view model. Observers on those values rebuild matchesToShow, and the sync time
 * posted last triggers the ad load and the final redraw. EventBus events add redraws and the
 * no-data or no-connection states, which hide the list behind an image or text.
 */
package com.ralnolin.oncefutbol.fragments.matches;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnolin.oncefutbol.OnceApplication;
import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.adapters.MatchesAdapter;
import com.ralnolin.oncefutbol.entidades.Championship;
import com.ralnolin.oncefutbol.entidades.Match;
import com.ralnolin.oncefutbol.entidades.enums.MatchStatusEnum;
import com.ralnolin.oncefutbol.eventos.DescompresionFinalizadaEvent;
import com.ralnolin.oncefutbol.eventos.SincronizarDatosEvent;
import com.ralnolin.oncefutbol.eventos.TresMinutosEvent;
import com.ralnolin.oncefutbol.network.NetworkUtil;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;
import com.ralnolin.oncefutbol.utils.AdsConfig;
import com.ralnolin.oncefutbol.utils.DateTimeUtils;
import com.ralnolin.oncefutbol.viewmodels.MatchesViewModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CalendarioFragment extends Fragment {

    private final String TAG = "CalendarioFragment";

    private RecyclerView lvPartidos;
    private List<Championship> championshipsProgramados;
    private List<Championship> championshipsEnVivo;
    /**
     * Rows handed to MatchesAdapter: header Matches, match rows and, after
     * actualizarAdapterPartidos, ads. The adapter holds this same list, so it is only cleared and
     * filled in place, never reassigned.
     */
    private List<Object> matchesToShow = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayoutCalendario;
    /**
     * Whether swipe refresh is allowed. It stays false until a fetch finds a connection, and is
     * reapplied when the view is recreated.
     */
    private boolean swipeActualizarAdapter;
    private String selectedLeague;
    private ImageView ivNoData;
    private TextView tvNoData;
    private MatchesViewModel matchesViewModel;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private AdLoader adLoader;
    /**
     * Sync time of the last fetch this fragment applied. Null means the next posted time is
     * applied, whatever its value.
     */
    private Long localSyncTime;

    public CalendarioFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration delivers any sticky event already posted for the handled types. An
        // event that arrived while the fragment was stopped is therefore still handled.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(DescompresionFinalizadaEvent evento) {
        if (evento.isDescompresionCorrecta()) {
            lvPartidos.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Named onEvent, so EventBus delivers it on the posting thread rather than the main thread.
     * With data, the no-data state is cleared. Without data, either the no-data or the
     * no-connection state is shown, depending on the connection.
     */
    public void onEvent(SincronizarDatosEvent evento) {
        if (evento.isExistenDatos()) {
            mostrarErrorNoData(false);
        } else {
            if (NetworkUtil.isConnected(getActivity())) {
                mostrarErrorNoData(true);
            } else {
                mostrarErrorNoInternet(true);
            }
        }
    }

    /**
     * Evento que se dispara cada 3 minutos. Es usado en el fragment de partidos para refrescar los partidos.
     */
    public void onEventMainThread(TresMinutosEvent evento) {
        Log.d("3Minutos", "Evento recibido en CalendarioFragment");
        // Passing true keeps the swipe spinner hidden for this periodic refresh.
        obtenerChampionshipsEnVivoYProgramados(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Obtener la vista modelo compartida con la actividad
        matchesViewModel = ViewModelProviders.of(getActivity()).get(MatchesViewModel.class);
        // The observers are tied to the fragment's lifecycle, so they only fire once it has
        // started, which is after onCreateView has set lvPartidos. A league change empties the
        // rows and ads and resets localSyncTime, so the sync time of the new fetch is always
        // applied.
        matchesViewModel.getSelectedLeague().observe(this, s -> {
            Log.d(TAG, TAG + " observe league: " + s);
            selectedLeague = s;
            matchesToShow.clear();
            mNativeAds.clear();
            lvPartidos.getAdapter().notifyDataSetChanged();
            localSyncTime = null;
            obtenerChampionshipsEnVivoYProgramados(false);
        });
        // Live results append their rows as view type 2. They stand alone only until the scheduled
        // request answers, which either rebuilds the list or clears it.
        matchesViewModel.getLiveChampionships().observe(this, championships -> {
            Log.d(TAG, TAG + " observe liveChampionships: " + championships);
            generarListaPartidos(2, championships);
        });
        matchesViewModel.getSchedChampionships().observe(this, championships -> {
            Log.d(TAG, TAG + " observe schedChampionships: " + championships);
            // The scheduled list ends a fetch, so the rows are rebuilt from the latest live list and
            // this one; the rows of an earlier fetch still answering are not kept beside them.
            matchesToShow.clear();
            generarListaPartidos(2, matchesViewModel.getLiveChampionships().getValue());
            generarListaPartidos(1, championships);
        });
        matchesViewModel.getLiveSchedChampSyncTime().observe(this, aLong -> {
            // Rows are applied once per new fetch: when nothing has been applied yet, when
            // onCreateView posted null, or when the time is newer. For example, with 5000 stored,
            // 4000 is skipped and 6000 is applied. The stored value is replaced either way.
            if (localSyncTime == null || aLong == null || aLong > localSyncTime) {
                actualizarAdapterPartidos();
            }
            localSyncTime = aLong;
        });
        // Keeps the view model's current values so that onCreateView can set them again.
        selectedLeague = matchesViewModel.getSelectedLeague().getValue();
        championshipsProgramados = matchesViewModel.getSchedChampionships().getValue();
        championshipsEnVivo = matchesViewModel.getLiveChampionships().getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View layout = inflater.inflate(R.layout.fragment_calendario, container, false);

        swipeRefreshLayoutCalendario = layout.findViewById(R.id.fragment_calendario_swipe_refresh_layout);
        swipeRefreshLayoutCalendario.setColorSchemeResources(R.color.colorSecondaryText, R.color.colorPrimary);
        swipeRefreshLayoutCalendario.setOnRefreshListener(() -> obtenerChampionshipsEnVivoYProgramados(false));
        // Restores the swipe setting computed before the view was recreated.
        swipeRefreshLayoutCalendario.setEnabled(swipeActualizarAdapter);

        lvPartidos = layout.findViewById(R.id.lvPartidos);
        lvPartidos.setLayoutManager(new LinearLayoutManager(getContext()));

        ivNoData = layout.findViewById(R.id.ivNoData);
        tvNoData = layout.findViewById(R.id.tvNoData);

        MatchesAdapter mAdapter = new MatchesAdapter(matchesToShow);
        lvPartidos.setAdapter(mAdapter);

        // Sin peticiones pendientes ni conexión, se muestra el error de internet
        if (Ion.getDefault(getContext()).getPendingRequestCount(this) <= 0 && !NetworkUtil.isConnected(getActivity())) {
            mostrarErrorNoInternet(true);
        }
        // Setting the saved lists again makes the observers rebuild the rows for this new view.
        // The null sync time always passes the sync-time check, so the ad load and redraw follow.
        matchesToShow.clear();
        matchesViewModel.getLiveChampionships().setValue(championshipsEnVivo);
        matchesViewModel.getSchedChampionships().setValue(championshipsProgramados);
        matchesViewModel.getLiveSchedChampSyncTime().postValue(null);

        return layout;
    }

    private void obtenerChampionshipsEnVivoYProgramados(boolean manterCargando) {
        Log.d(TAG, "obtenerChampionshipsEnVivoYProgramados con liga: " + selectedLeague);
        //Antes de obtener los datos ponemos el adaptador en cero
        matchesToShow.clear();
        lvPartidos.getAdapter().notifyDataSetChanged();
        // These fields hold the same list objects that were posted to the view model. Clearing
        // them also empties the view model's values until new ones arrive.
        if (championshipsProgramados != null) championshipsProgramados.clear();
        if (championshipsEnVivo != null) championshipsEnVivo.clear();

        // The spinner is shown only for swipe and league-change fetches, and every branch below
        // stops it again.
        if (!manterCargando) swipeRefreshLayoutCalendario.setRefreshing(true);

        if (NetworkUtil.isConnected(getContext())) {
            mostrarErrorNoInternet(false);
            // Ion.with(this) ties the request to this fragment. The scheduled request is made only
            // from the live callback after success, so a failed live request ends the fetch
            // without asking for scheduled matches.
            Ion.with(this)
                    .load("http://api.example:8080/server/ANDROID/matches?championships="
                            + selectedLeague + "&status=" + MatchStatusEnum.LIVE)
                    .setHeader("Once-Info", "0.1.1")
                    .setHeader("Accept", "application/json")
                    .as(new TypeToken<List<Championship>>() {
                    })
                    .setCallback((error, championships) -> {
                        if (error == null) {
                            championshipsEnVivo = championships;
                            matchesViewModel.getLiveChampionships().postValue(championships);
                            Ion.with(this)
                                    .load("http://api.example:8080/server/ANDROID/matches?championships="
                                            + selectedLeague + "&status=" + MatchStatusEnum.SCHED)
                                    .setHeader("Once-Info", "0.1.1")
                                    .setHeader("Accept", "application/json")
                                    .as(new TypeToken<List<Championship>>() {
                                    })
                                    .setCallback((error1, championships1) -> {
                                        // The spinner is stopped before the error check, so it
                                        // ends on both outcomes.
                                        swipeRefreshLayoutCalendario.setRefreshing(false);
                                        // A failed scheduled request shows the no-data state,
                                        // which also clears the live rows already added.
                                        if (error1 == null) {
                                            championshipsProgramados = championships1;
                                            matchesViewModel.getSchedChampionships().postValue(championships1);
                                            // Posted after the scheduled list, so its observer
                                            // finds the rows already rebuilt.
                                            matchesViewModel.getLiveSchedChampSyncTime().postValue((new Date()).getTime());
                                        } else
                                            mostrarErrorNoData(true);
                                    });
                        } else {
                            mostrarErrorNoData(true);
                            swipeRefreshLayoutCalendario.setRefreshing(false);
                        }
                    });
        } else {
            swipeRefreshLayoutCalendario.setRefreshing(false);
            mostrarErrorNoInternet(true);
        }

    }

    private void actualizarAdapterPartidos() {
        // An empty list shows the no-data state, and no ads are requested.
        if (matchesToShow == null || matchesToShow.isEmpty()) mostrarErrorNoData(true);
        else {
            // The rows were rebuilt without ads, so only the ads of this load are inserted.
            mNativeAds.clear();
            // One ad is requested per AD_FREQ rows, using integer division, so fewer rows than
            // AD_FREQ request none. Ads are inserted only once the loader has stopped loading,
            // from whichever callback comes last, success or failure.
            adLoader = AdsConfig.loadNativeAds(
                    getContext(),
                    matchesToShow.size() / AdsConfig.AD_FREQ,
                    unifiedNativeAd -> {
                        mNativeAds.add(unifiedNativeAd);
                        if (!adLoader.isLoading()) {
                            AdsConfig.insertAdsInMenuItems(mNativeAds, matchesToShow, AdsConfig.AD_FREQ, lvPartidos.getAdapter());
                        }
                    },
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Log.e(TAG, "The previous native ad failed to load. Attempting to"
                                    + " load another.");
                            if (!adLoader.isLoading()) {
                                AdsConfig.insertAdsInMenuItems(mNativeAds, matchesToShow, AdsConfig.AD_FREQ, lvPartidos.getAdapter());
                            }
                        }
                    }
            );

            // The rows are shown at once, and the ads arrive later through the callbacks above.
            mostrarErrorNoData(false);
            lvPartidos.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Appends rows for the first championship only: a header before each change of local date,
     * then each match with view type 0. viewType marks the headers as live (2) or scheduled (1).
     * For instance, matches at 20:00 and 22:00 on one local day and one on the next give header,
     * match, match, header, match.
     */
    private void generarListaPartidos(int viewType, List<Championship> championships) {
        if (championships == null || championships.isEmpty()) return;
        //Tomar solo la liga seleccionada
        DateTimeFormatter timeFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
        LocalDateTime fechaHoraLocal;

        String dateHeader = null;

        boolean shouldAddHeader = true;
        // Each header decision compares only with the previous match, so the map's iteration order
        // decides how matches are grouped.
        for (Map.Entry<String, Match> entry : championships.get(0).getMatches().entrySet()) {
            Match match = entry.getValue();

            // Date and time arrive as UTC strings. They are joined, converted to local time and
            // parsed with the pattern above, and the result is kept on the match for the adapter.
            fechaHoraLocal = timeFormat.parseLocalDateTime(DateTimeUtils.formatDateTimeUTCALocal(match.getDate() + " " + match.getTime(), true));
            match.setFechaHoraLocal(fechaHoraLocal);

            // The first match always gets a header, because dateHeader starts as null.
            if (dateHeader == null) {
                dateHeader = fechaHoraLocal.toString("yyyy-MM-dd");
                shouldAddHeader = true;
            } else if (!dateHeader.equals(fechaHoraLocal.toString("yyyy-MM-dd"))) {
                dateHeader = fechaHoraLocal.toString("yyyy-MM-dd");
                shouldAddHeader = true;
            }

            // Cabecera con la fecha antes del primer partido de cada día
            if (shouldAddHeader) {
                // The header is a bare Match that carries only the time, local date-time, view
                // type and status.
                Match headerDate = new Match();
                headerDate.setTime(match.getTime());
                headerDate.setViewType(viewType);
                headerDate.setFechaHoraLocal(fechaHoraLocal);
                if (viewType == 1)
                    headerDate.setStatus(MatchStatusEnum.SCHED);
                if (viewType == 2)
                    headerDate.setStatus(MatchStatusEnum.LIVE);

                matchesToShow.add(headerDate);

                shouldAddHeader = false;
            }

            // Real matches use view type 0 to tell them apart from the headers.
            match.setViewType(0);
            matchesToShow.add(match);
        }
    }

    /**
     * The no-connection state hides the list, disables swipe refresh and sets the application-wide
     * flag. Clearing it re-enables swipe and removes only the background image that this state
     * set.
     */
    private void mostrarErrorNoInternet(boolean mostrar) {
        if (mostrar) {
            swipeActualizarAdapter = false;
            swipeRefreshLayoutCalendario.setEnabled(swipeActualizarAdapter);
            ivNoData.setBackground(getResources().getDrawable(R.drawable.mensaje_no_conex_4pul));
            tvNoData.setText("");
            lvPartidos.setVisibility(View.INVISIBLE);
            OnceApplication.actualizarAlRegresarInternet = true;
        } else {
            swipeActualizarAdapter = true;
            swipeRefreshLayoutCalendario.setEnabled(swipeActualizarAdapter);
            lvPartidos.setVisibility(View.VISIBLE);
            ivNoData.setBackground(null);
            tvNoData.setText("");
        }
    }

    /**
     * The no-data state empties the rows, hides the list and shows a league-specific image from
     * the app's files. If that file is absent, it falls back to a text message. The league comes
     * from PreferenciasUsuario, not from selectedLeague.
     */
    private void mostrarErrorNoData(boolean mostrar) {
        if (mostrar) {
            matchesToShow.clear();
            lvPartidos.getAdapter().notifyDataSetChanged();
            lvPartidos.setVisibility(View.INVISIBLE);

            File archivo = new File(getActivity().getFilesDir().getPath() + "/" + new PreferenciasUsuario(getActivity()).getLigaSeleccionada() + "/scheduleNoData@2x.png");
            if (archivo.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(archivo.getAbsolutePath());
                ivNoData.setImageBitmap(myBitmap);
            } else
                tvNoData.setText(getResources().getString(R.string.error_no_data));
        } else {
            // Clearing the no-data state removes only the image bitmap this state set, leaving the
            // no-connection background alone.
            lvPartidos.setVisibility(View.VISIBLE);
            ivNoData.setImageBitmap(null);
            tvNoData.setText("");
        }

    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
