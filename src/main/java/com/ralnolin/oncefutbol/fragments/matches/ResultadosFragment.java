/*
 * Shows the finished matches of the selected league as date headers and match rows, with native
 * ads mixed in, in a swipe-to-refresh RecyclerView. A league change from the activity-scoped
 * MatchesViewModel, a swipe, or a TresMinutosEvent calls obtenerCalendarioPartidosFinalizados.
 * That method clears matchesToShow and, when connected, loads championships with status FIN
 * through Ion, then posts them to the ViewModel's finished-championships LiveData. The observer of
 * that LiveData rebuilds matchesToShow from the first championship and then requests ads, which
 * are inserted once loading stops. matchesToShow is the single list the MatchesAdapter was built
 * with, so every step mutates it in place and notifies the adapter rather than replacing it.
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
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ResultadosFragment extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayoutResultados;
    private RecyclerView lvPartidosFinalizados;
    private ImageView ivNoData;
    private TextView tvNoData;
    /**
     * Read in onCreateView to set the swipe's initial state. It stays false until
     * mostrarErrorNoInternet(false) runs, so a newly created view starts with swipe disabled.
     */
    private boolean swipeActualizarAdapter;
    private List<Championship> championshipsFinalizados;
    /**
     * Holds Match rows (viewType 0 for matches, 1 for date headers) and, after insertion, native
     * ad objects, hence List<Object>.
     */
    private List<Object> matchesToShow = new ArrayList<>();
    private String selectedLeague;

    private AdLoader adLoader;
    /**
     * Ads collected for the current list; cleared on every league change and every rebuild.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    private MatchesViewModel matchesViewModel;

    private final String TAG = "ResultadosFragment";

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration also delivers the latest sticky event of each subscribed type right
        // away, so a SincronizarDatosEvent posted before this fragment started still updates it.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Refreshes without starting the spinner, because true skips setRefreshing(true); the visible
     * rows are still cleared until the response arrives.
     */
    public void onEventMainThread(TresMinutosEvent event) {
        Log.d("3Minutos", "Evento recibido en ResultadosFragment");
        obtenerCalendarioPartidosFinalizados(true);
    }

    /**
     * With data present, the no-data view is hidden. With no data, a working connection means the
     * server had nothing, so no-data is shown; otherwise the no-internet view is shown.
     */
    public void onEvent(SincronizarDatosEvent event) {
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

    /**
     * Only a successful decompression rebinds the existing rows; the list content itself is
     * unchanged.
     */
    public void onEventMainThread(DescompresionFinalizadaEvent event) {
        if (event.isDescompresionCorrecta()) {
            if (lvPartidosFinalizados.getAdapter() != null) {
                lvPartidosFinalizados.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        matchesViewModel = ViewModelProviders.of(getActivity()).get(MatchesViewModel.class);

        // Each league change stores the league, drops the ads of the previous list and fetches
        // with the spinner shown.
        matchesViewModel.getSelectedLeague().observe(this, selectedLeague -> {
            Log.d(TAG, "ResultadosFragment observe league: " + selectedLeague);
            this.selectedLeague = selectedLeague;
            mNativeAds.clear();
            obtenerCalendarioPartidosFinalizados(false);
        });

        // Fetch results arrive here. Because the ViewModel outlives the fragment, a recreated
        // fragment's new observer also receives the last posted list and rebuilds from it.
        matchesViewModel.getFinishedChampionships().observe(this, championships -> onFinishedChampionshipsChanged(championships));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resultados, container, false);
        swipeRefreshLayoutResultados = view.findViewById(R.id.fragment_resultados_swipe_refresh_layout);
        swipeRefreshLayoutResultados.setColorSchemeResources(R.color.colorSecondaryText, R.color.colorPrimary);
        swipeRefreshLayoutResultados.setOnRefreshListener(() -> obtenerCalendarioPartidosFinalizados(false));
        // Restores the swipe's enabled state from the field, since the new view starts in its
        // default state.
        swipeRefreshLayoutResultados.setEnabled(swipeActualizarAdapter);

        lvPartidosFinalizados = view.findViewById(R.id.lvPartidosFinalizados);
        lvPartidosFinalizados.setLayoutManager(new LinearLayoutManager(getContext()));
        ivNoData = view.findViewById(R.id.ivNoData);
        tvNoData = view.findViewById(R.id.tvNoData);

        // Bound once to matchesToShow; every later getAdapter() call relies on this adapter being
        // present.
        lvPartidosFinalizados.setAdapter(new MatchesAdapter(matchesToShow));

        // Only when no Ion request tagged with this fragment is pending and there is no connection
        // is the no-internet view shown; with a request in flight, its callback decides.
        if (Ion.getDefault(getContext()).getPendingRequestCount(this) <= 0) {
            if (!NetworkUtil.isConnected(getActivity())) {
                mostrarErrorNoInternet(true);
            }
        }

        return view;
    }

    /**
     * soloActualizarResultados only controls whether the spinner is started; the list is cleared
     * and the request made either way.
     */
    private void obtenerCalendarioPartidosFinalizados(boolean soloActualizarResultados) {
        Log.d(TAG, "obtenerCalendarioPartidosFinalizados con liga: " + selectedLeague);

        // Rows disappear while loading, so a failed request never leaves the previous league's
        // matches on screen.
        matchesToShow.clear();
        lvPartidosFinalizados.getAdapter().notifyDataSetChanged();

        // championshipsFinalizados is the same object the LiveData holds, so clearing it also
        // empties the ViewModel's cached list.
        if(championshipsFinalizados != null) championshipsFinalizados.clear();

        if (!soloActualizarResultados) swipeRefreshLayoutResultados.setRefreshing(true);
        if (NetworkUtil.isConnected(getActivity())) {
            mostrarErrorNoInternet(false);

            // Ion.with(this) tags the request with this fragment, which is what
            // getPendingRequestCount in onCreateView counts. The callback stops the spinner, shows
            // no-data on error, and otherwise hands the result to the LiveData.
            Ion.with(this)
                    .load("http://matches-server.example:8080/appServer/ANDROID/matches?championships=" + selectedLeague + "&status=" + MatchStatusEnum.FIN)
                    .setHeader("Once-Info", "0.1.1")
                    .as(new TypeToken<ArrayList<Championship>>() {
                    })
                    .setCallback((e, result) -> {
                        swipeRefreshLayoutResultados.setRefreshing(false);
                        if (e != null) {
                            Log.d(TAG, "Error getting finished championships " + e.getMessage());
                            mostrarErrorNoData(true);
                            return;
                        }

                        // postValue delivers the result to onFinishedChampionshipsChanged on the
                        // main thread, after this callback returns.
                        matchesViewModel.getFinishedChampionships().postValue(result);
                    });

        } else {
            mostrarErrorNoInternet(true);
            swipeRefreshLayoutResultados.setRefreshing(false);
        }
    }

    private void actualizarAdapterPartidosFinalizados() {
        Log.d(TAG, "Resultados Finalizados");
        if (matchesToShow != null && !matchesToShow.isEmpty()) {
            Log.d(TAG, "Actualizando Adapter de Resultados");

            // Requests one ad per full 12 rows, headers included: 30 rows ask for 2 ads, fewer
            // than 12 ask for none. Integer division already floors. The rows were rebuilt without
            // ads, so only the ads of this load are inserted.
            mNativeAds.clear();
            // The row count here excludes ads, so the number of requested ads depends only on
            // headers and matches.
            adLoader = AdsConfig.loadNativeAds(
                    getContext(),
                    matchesToShow.size() / AdsConfig.AD_FREQ,
                    unifiedNativeAd -> {
                        // Each loaded ad is collected. Insertion waits until the loader reports it
                        // has stopped loading, so all ads of this load are inserted in one pass.
                        mNativeAds.add(unifiedNativeAd);
                        if (!adLoader.isLoading()) {
                            AdsConfig.insertAdsInMenuItems(mNativeAds, matchesToShow, AdsConfig.AD_FREQ, lvPartidosFinalizados.getAdapter());
                        }
                    },
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // No new request is made here; once loading stops, the ads already
                            // collected are inserted, possibly none.
                            Log.e(TAG, "The previous native ad failed to load. Attempting to load another.");
                            if (!adLoader.isLoading()) {
                                AdsConfig.insertAdsInMenuItems(mNativeAds, matchesToShow, AdsConfig.AD_FREQ, lvPartidosFinalizados.getAdapter());
                            }
                        }
                    });

            // The rows are shown at once without ads, and ads are added later by the loader
            // callbacks.
            mostrarErrorNoData(false);
            lvPartidosFinalizados.getAdapter().notifyDataSetChanged();
        } else {
            mostrarErrorNoData(true);
        }
    }

    /**
     * Only the first championship is used, and its matches are read in the map's iteration order.
     * A null or empty list adds nothing, which leaves matchesToShow empty so the caller shows
     * no-data.
     */
    private void generarListaPartidos(List<Championship> championships){
        if(championships == null || championships.isEmpty()) return;

        Championship championship = championships.get(0);

        String fechaComparar = null;
        for (Map.Entry<String, Match> entry : championship.getMatches().entrySet()) {
            Match partido = entry.getValue();
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
            // formatDateTimeUTCALocal must return text in the yyyy-MM-dd HH:mm pattern, or
            // parseLocalDateTime throws. The parsed local time drives both the headers and the
            // sort.
            LocalDateTime fechaHora = formatter.parseLocalDateTime(DateTimeUtils.formatDateTimeUTCALocal(partido.getDate() + " " + partido.getTime(), true));
            partido.setFechaHoraLocal(fechaHora);

            //Se insertan las cabeceras de fecha si es necesario
            if (fechaComparar == null) {
                fechaComparar = fechaHora.toString("yyyy-MM-dd");
                // A header is a Match with viewType 1, the local day as date, and the local time
                // of the match that opened it, so the comparator can sort it like a row.
                Match partidoFecha = new Match();
                partidoFecha.setDate(fechaComparar);
                partidoFecha.setTime(partido.getTime());
                partidoFecha.setViewType(1);
                partidoFecha.setFechaHoraLocal(fechaHora);
                partidoFecha.setStatus(MatchStatusEnum.FIN);
                matchesToShow.add(partidoFecha);
            } else if (new LocalDate(fechaComparar).compareTo(partido.getFechaHoraLocal().toLocalDate()) != 0) {
                fechaComparar = fechaHora.toString("yyyy-MM-dd");
                Match partidoFecha = new Match();
                partidoFecha.setDate(fechaComparar);
                partidoFecha.setTime(partido.getTime());
                partidoFecha.setViewType(1);
                partidoFecha.setFechaHoraLocal(fechaHora);
                partidoFecha.setStatus(MatchStatusEnum.FIN);
                matchesToShow.add(partidoFecha);
            }

            partido.setViewType(0);
            matchesToShow.add(partido);
        }
        // Resultados ordenados de reciente a antiguo
        Collections.sort(matchesToShow, (object, t1) -> {
            // Solo se comparan partidos y cabeceras de fecha, que tambien son Match
            if (object instanceof Match && t1 instanceof Match) {
                // Comparing t1 to object reverses the order, so newest comes first. This list
                // holds only Match rows at this point, because ads are inserted later.
                Match play1 = (Match) t1;
                // When either element is a header, the days are compared and, on the same day, the
                // header (viewType 1) goes first; otherwise the full local date-time is compared.
                if (play1.getViewType() != 0 || ((Match) object).getViewType() != 0) {
                    // Example: a header H and a match M on the same local day D, with object H and
                    // t1 M, give dias 0 and then 0 - 1 = -1, so H sorts before M. A match on day
                    // D+1 sorts before anything on day D.
                    int dias = play1.getFechaHoraLocal().toLocalDate().compareTo(((Match) object).getFechaHoraLocal().toLocalDate());
                    return dias != 0 ? dias : play1.getViewType() - ((Match) object).getViewType();
                } else {
                    // Two matches on the same day are ordered by full local time, the later one
                    // first.
                    return play1.getFechaHoraLocal().compareTo(((Match) object).getFechaHoraLocal());

                }
            }
            return -1;
        });
    }

    /**
     * With true, disables the swipe, shows the no-connection drawable, hides the list and sets
     * OnceApplication.actualizarAlRegresarInternet. With false, the view changes are reversed, but
     * the flag is not reset.
     */
    private void mostrarErrorNoInternet(boolean mostrarError) {
        if (mostrarError) {
            swipeActualizarAdapter = false;
            swipeRefreshLayoutResultados.setEnabled(swipeActualizarAdapter);
            ivNoData.setBackground(getResources().getDrawable(R.drawable.mensaje_no_conex_4pul));
            tvNoData.setText("");
            lvPartidosFinalizados.setVisibility(View.INVISIBLE);
            OnceApplication.actualizarAlRegresarInternet = true;
        } else {
            swipeActualizarAdapter = true;
            swipeRefreshLayoutResultados.setEnabled(swipeActualizarAdapter);
            lvPartidosFinalizados.setVisibility(View.VISIBLE);
            ivNoData.setBackground(null);
            tvNoData.setText("");
        }
    }

    private void mostrarErrorNoData(boolean mostrarError) {
        if (mostrarError) {
            // Emptying matchesToShow here also removes any ads already inserted, so a later list
            // starts without stale rows.
            matchesToShow.clear();
            lvPartidosFinalizados.getAdapter().notifyDataSetChanged();

            lvPartidosFinalizados.setVisibility(View.INVISIBLE);
            File imagenError = new File(getActivity().getFilesDir().getPath() + "/" + new PreferenciasUsuario(getActivity()).getLigaSeleccionada() + "/resultsNoData@2x.png");
            if (imagenError.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imagenError.getAbsolutePath());
                ivNoData.setImageBitmap(myBitmap);
            } else {
                tvNoData.setText(getResources().getString(R.string.error_no_data));
            }
        } else {
            lvPartidosFinalizados.setVisibility(View.VISIBLE);
            ivNoData.setImageBitmap(null);
            tvNoData.setText("");
        }
    }

    /**
     * Keeps the reference so the next fetch can clear it. generarListaPartidos appends to
     * matchesToShow, so the rows of an earlier list (kept across a rotation, or from another fetch
     * that answered first) are cleared before.
     */
    private void onFinishedChampionshipsChanged(List<Championship> championships) {
        Log.d(TAG, "ResultadosFragment observe finishedChampionships: " + championships);
        championshipsFinalizados = championships;

        // Se genera la lista con partidos y fechas y se ordena
        matchesToShow.clear();
        // The rows must be rebuilt before the ad request, because the number of ads is derived
        // from matchesToShow.size().
        generarListaPartidos(championships);
        actualizarAdapterPartidosFinalizados();
    }

}
