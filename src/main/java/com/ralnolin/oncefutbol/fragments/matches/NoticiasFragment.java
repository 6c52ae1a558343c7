/*
 * Shows RSS news for the league selected in the activity-scoped MatchesViewModel, in a
 * swipe-to-refresh RecyclerView. A league change, a swipe, a network-restored event from EventBus,
 * or a first view with no saved list starts an AsyncNoticias task with RSS_FEED_TO_GET. The task
 * reports back through the TaskListener callbacks: onTaskStarted shows the spinner, and
 * onTaskFinished either binds a new adapter or shows a no-data message. The last loaded list is
 * kept in noticias and stored in the instance state under "listaNoticias", so a recreated view can
 * rebind it without fetching.
 */
package com.ralnolin.oncefutbol.fragments.matches;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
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
import com.ralnolin.oncefutbol.adapters.RecyclerViewNoticiasAdapter;
import com.ralnolin.oncefutbol.async.AsyncNoticias;
import com.ralnolin.oncefutbol.commons.Constantes;
import com.ralnolin.oncefutbol.eventos.CambioEnRedEvent;
import com.ralnolin.oncefutbol.listeners.TaskListener;
import com.ralnolin.oncefutbol.network.NetworkUtil;
import com.ralnolin.oncefutbol.parser.NoticiaRSS;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;
import com.ralnolin.oncefutbol.viewmodels.MatchesViewModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class NoticiasFragment extends Fragment implements TaskListener {

    private SwipeRefreshLayout swipeRefreshLayoutNoticias;
    /**
     * List bound to the adapter and written to the saved state; null until it is restored or
     * onCreateView creates it.
     */
    private ArrayList<NoticiaRSS> noticias;
    private RecyclerView lvNoticias;
    private ImageView ivNoData;
    private TextView tvNoData;
    /**
     * Mirrors whether swipe-to-refresh is enabled; only mostrarErrorNoInternet sets it.
     */
    private boolean swipeActualizarAdapter;
    /**
     * Feed URL used by every fetch; it starts at the default feed and is replaced each time the
     * observed league changes.
     */
    private String RSS_FEED_TO_GET = Constantes.DEFAULT_RSS_URL;

    /**
     * Called by EventBus only between onStart and onStop. Events reporting that no network exists
     * are ignored. If the event claims a network but the device still reports no connection, the
     * no-internet view is shown and the spinner stopped.
     */
    public void onEvent (CambioEnRedEvent event){
        if(event.isExisteRed()){
            if (NetworkUtil.isConnected(getActivity())) {
                new AsyncNoticias(this).execute(RSS_FEED_TO_GET);
            } else {
                mostrarErrorNoInternet(true);
                swipeRefreshLayoutNoticias.setRefreshing(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ViewModel is scoped to the activity, so the selected league is shared with sibling
        // fragments. The observer uses this fragment as lifecycle owner, and each league value it
        // receives maps to a feed and starts a fetch.
        ViewModelProviders.of(getActivity()).get(MatchesViewModel.class).getSelectedLeague().observe(this, league -> {
            Log.d("NoticiasFragment", "NoticiasFragment observe league: " + league);

            // Any league ID not listed here falls back to the default feed.
            switch (league) {
                case Constantes.SERIE_B_ID:
                    RSS_FEED_TO_GET = Constantes.SERIE_B_RSS_URL;
                    break;
                case Constantes.SERIE_A_ID:
                    RSS_FEED_TO_GET = Constantes.SERIE_A_RSS_URL;
                    break;
                case Constantes.SUDAMERICANA_ID:
                    RSS_FEED_TO_GET = Constantes.SUDAMERICANA_RSS_URL;
                    break;
                case Constantes.LIBERTADORES_ID:
                    RSS_FEED_TO_GET = Constantes.LIBERTADORES_RSS_URL;
                    break;
                case Constantes.CHAMPIONS_ID:
                    RSS_FEED_TO_GET = Constantes.CHAMPIONS_RSS_URL;
                    break;
                case Constantes.SANTANDER_ID:
                    RSS_FEED_TO_GET = Constantes.SANTANDER_RSS_URL;
                    break;
                case Constantes.PREMIER_ID:
                    RSS_FEED_TO_GET = Constantes.PREMIER_RSS_URL;
                    break;
                default:
                    RSS_FEED_TO_GET = Constantes.DEFAULT_RSS_URL;
                    break;
            }
            new AsyncNoticias(this).execute(RSS_FEED_TO_GET);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_noticias, container, false);
        swipeRefreshLayoutNoticias = view.findViewById(R.id.fragment_noticias_swipe_refresh_layout);
        swipeRefreshLayoutNoticias.setColorSchemeResources(R.color.colorSecondaryText, R.color.colorPrimary);
        swipeRefreshLayoutNoticias.setOnRefreshListener(() -> {
            if (NetworkUtil.isConnected(getActivity())) {
                new AsyncNoticias(NoticiasFragment.this).execute(RSS_FEED_TO_GET);
            } else {
                mostrarErrorNoInternet(true);
                swipeRefreshLayoutNoticias.setRefreshing(false);
            }
        });

        ivNoData = view.findViewById(R.id.ivNoData);
        tvNoData = view.findViewById(R.id.tvNoData);
        lvNoticias = view.findViewById(R.id.lvNoticias);
        lvNoticias.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Resolves the theme's action bar height to pixels so the spinner travels from 0 down to
        // that offset and appears below the action bar.
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        int mActionBarSize = getResources().getDimensionPixelSize(typedValue.resourceId);
        swipeRefreshLayoutNoticias.setProgressViewOffset(false, 0, mActionBarSize);

        if (savedInstanceState != null) {
            noticias = savedInstanceState.getParcelableArrayList("listaNoticias");
        }

        // A non-empty restored list is rebound directly without a network call. A missing or empty
        // list leads to a fetch, or to the no-internet view when offline.
        if (noticias != null && noticias.size() > 0) {
            // La lista se obtiene desde savedInstanceState
            lvNoticias.setAdapter(new RecyclerViewNoticiasAdapter(noticias));
        } else {
            // From here on noticias is non-null, so onSaveInstanceState always stores a list.
            noticias = new ArrayList<>();
            if (NetworkUtil.isConnected(getActivity())) {
                // Clears any earlier no-internet state and re-enables the swipe before the fetch
                // starts.
                mostrarErrorNoInternet(false);
                new AsyncNoticias(this).execute(RSS_FEED_TO_GET);
            } else {
                mostrarErrorNoInternet(true);
            }
        }
        return view;
    }

    /**
     * With true, disables the swipe, shows the no-connection drawable as background, hides the
     * list and sets the app-wide OnceApplication.actualizarAlRegresarInternet flag. With false,
     * the view changes are reversed, but the flag is left as it is.
     */
    private void mostrarErrorNoInternet(boolean mostrarError) {
        if (mostrarError) {
            swipeActualizarAdapter = false;
            swipeRefreshLayoutNoticias.setEnabled(swipeActualizarAdapter);
            ivNoData.setBackground(getResources().getDrawable(R.drawable.mensaje_no_conex_4pul));
            tvNoData.setText("");
            lvNoticias.setVisibility(View.INVISIBLE);
            OnceApplication.actualizarAlRegresarInternet = true;
        } else {
            swipeActualizarAdapter = true;
            swipeRefreshLayoutNoticias.setEnabled(swipeActualizarAdapter);
            lvNoticias.setVisibility(View.VISIBLE);
            ivNoData.setBackground(null);
            tvNoData.setText("");
        }
    }

    private void mostrarErrorNoData(boolean mostrarError) {
        if (mostrarError) {
            File imagenError = new File(getActivity().getFilesDir().getPath() + "/" + new PreferenciasUsuario(getActivity()).getLigaSeleccionada() + "/rssNoData@2x.png");
            if (imagenError.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imagenError.getAbsolutePath());
                ivNoData.setImageBitmap(myBitmap);
            } else {
                tvNoData.setText(getResources().getString(R.string.error_no_data));
            }
            lvNoticias.setVisibility(View.INVISIBLE);
        } else {
            lvNoticias.setVisibility(View.VISIBLE);
            ivNoData.setImageBitmap(null);
            tvNoData.setText("");
        }
    }

    @Override
    public void onTaskStarted() {
        swipeRefreshLayoutNoticias.setRefreshing(true);
    }

    @Override
    public void onTaskFinished(Object result) {
        // The task must deliver a non-null ArrayList of NoticiaRSS; the cast is unchecked.
        ArrayList<NoticiaRSS> noticiasObtenidas = ((ArrayList<NoticiaRSS>) result);

        // A non-empty result replaces noticias and binds a fresh adapter. An empty result keeps
        // the previous noticias, so it is still saved, but hides the list behind the no-data
        // message.
        if (noticiasObtenidas.size() > 0) {
            mostrarErrorNoData(false);
            mostrarErrorNoInternet(false);
            noticias = noticiasObtenidas;
            lvNoticias.setAdapter(new RecyclerViewNoticiasAdapter(noticias));
        } else {
            mostrarErrorNoData(true);
        }

        swipeRefreshLayoutNoticias.setRefreshing(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("listaNoticias", noticias);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onCreateView, so the same bundle is read again and noticias ends up as the
        // saved list.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            noticias = savedInstanceState.getParcelableArrayList("listaNoticias");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only while started means onEvent can touch the views only while they exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
