/*
 * Main screen of the app. When onboarding is not done, it hands off to LoadingDataActivity and
 * finishes. Otherwise it sets up the toolbar, a bottom banner ad, the league spinner, a five-tab
 * bottom navigation, repeating timer events and an interstitial ad. ObtenerLigasEvent fills the
 * spinner and MatchesViewModel's championship list. CambioDeLigaEvent pushes the chosen league
 * into the same view model and may show the interstitial. EventBus is registered sticky from
 * onStart to onStop; the connectivity receiver is registered from onResume to onPause, and a
 * CambioEnRedEvent reporting network triggers a league refetch.
 */
package com.ralnolin.oncefutbol;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.ralnolin.oncefutbol.adapters.SpinnerLigasAdapter;
import com.ralnolin.oncefutbol.commons.Constantes;
import com.ralnolin.oncefutbol.entidades.Championship;
import com.ralnolin.oncefutbol.eventos.CambioDeLigaEvent;
import com.ralnolin.oncefutbol.eventos.CambioEnRedEvent;
import com.ralnolin.oncefutbol.eventos.CincoMinutosEvent;
import com.ralnolin.oncefutbol.eventos.DescompresionFinalizadaEvent;
import com.ralnolin.oncefutbol.eventos.ObtenerLigasEvent;
import com.ralnolin.oncefutbol.eventos.SincronizarDatosEvent;
import com.ralnolin.oncefutbol.eventos.TresMinutosEvent;
import com.ralnolin.oncefutbol.fragments.FavoriteTeamsFragment;
import com.ralnolin.oncefutbol.fragments.TiposNotificacionFragment;
import com.ralnolin.oncefutbol.fragments.main.EarningsFragment;
import com.ralnolin.oncefutbol.fragments.main.MatchesFragment;
import com.ralnolin.oncefutbol.fragments.main.TvFragment;
import com.ralnolin.oncefutbol.network.NetworkChangeReceiver;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;
import com.ralnolin.oncefutbol.utils.AdsConfig;
import com.ralnolin.oncefutbol.utils.ConfiguracionSpinner;
import com.ralnolin.oncefutbol.utils.DownloadUtils;
import com.ralnolin.oncefutbol.viewmodels.MatchesViewModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * Stays null when onCreate takes the onboarding redirect, which is why onDestroy wraps its
     * use.
     */
    private AdView publicidadBot;
    private PreferenciasUsuario preferenciasUsuario;
    private Spinner spinnerLigas;
    private InterstitialAd mInterstitialAd;
    private NetworkChangeReceiver networkChangeReceiver;
    private FragmentManager fragmentManager;

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // On the redirect path the banner was never created; a NullPointerException raised
            // here is logged instead of stopping super.onDestroy().
            AdsConfig.destroyAds(publicidadBot);
        } catch (NullPointerException ex) {
            Log.e(TAG, "No se pueden destruir las publicidades: " + ex.getMessage());
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenciasUsuario = new PreferenciasUsuario(this);

        // Before onboarding is completed, the loading flow runs instead and this activity closes
        // without inflating its layout.
        if (!preferenciasUsuario.getOnBoardingCompletado()) {
            Intent loadingActivity = new Intent(this, LoadingDataActivity.class);
            startActivity(loadingActivity);
            finish();
        } else {
            setContentView(R.layout.activity_main);

            spinnerLigas = findViewById(R.id.spinner);
            BottomNavigationView navView = findViewById(R.id.bottom_navigation);

            publicidadBot = AdsConfig.setupBottomAd(findViewById(R.id.publicidadBot));
            Toolbar toolbar = findViewById(R.id.app_bar);
            setSupportActionBar(toolbar);
            try {
                // getSupportActionBar() may return null, so both calls are guarded together.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            } catch (Exception ex) {
                Log.e(TAG, "Cannot hide title/subtitle or back button");
            }

            // Until the real leagues arrive, the spinner holds one disabled placeholder row with
            // the default text. ObtenerLigasEvent later passes the real list to llenarSpinner.
            Championship placeholder = new Championship();
            placeholder.setName(getResources().getString(R.string.spinner_default_text));
            List<Championship> ligas = new ArrayList<>();
            ligas.add(placeholder);

            spinnerLigas.setEnabled(false);
            SpinnerLigasAdapter adapter = new SpinnerLigasAdapter(this, R.layout.spinner_ligas, ligas);
            spinnerLigas.setAdapter(adapter);
            DownloadUtils.obtenerLigas(this, preferenciasUsuario, true);
            fragmentManager = getSupportFragmentManager();
            // Each tab maps to a fragment tag. The shown fragment is detached instead of removed,
            // so going back to a tab reattaches the same instance with its state.
            navView.setOnNavigationItemSelectedListener(item -> {
                String tag;
                switch (item.getItemId()){
                    case R.id.action_tv:
                        tag = "tv";
                        break;
                    case R.id.action_my_earnings:
                        tag = "earnings";
                        break;
                    case R.id.action_more:
                        tag = "more";
                        break;
                    case R.id.action_favorites:
                        tag = "favorites";
                        break;
                    case R.id.action_matches:
                        tag = "matches";
                        break;
                    default:
                        tag = "";
                        break;
                }

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The primary navigation fragment marks the tab currently shown; detaching it
                // hides it before the new one appears.
                Fragment primary = fragmentManager.getPrimaryNavigationFragment();

                if (primary != null) {
                    fragmentTransaction.detach(primary);
                }

                // A fragment not yet created for this tag is built and added under the tag, so
                // later selections find it by tag.
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment == null) {
                    switch (tag) {
                        case "tv":
                            fragment = TvFragment.newInstance();
                            break;
                        case "earnings":
                            fragment = EarningsFragment.newInstance();
                            break;
                        case "matches":
                            fragment = MatchesFragment.newInstance();
                            break;
                        case "more":
                            fragment = new TiposNotificacionFragment();
                            break;
                        case "favorites":
                            fragment = new FavoriteTeamsFragment();
                            break;
                    }
                    fragmentTransaction.add(R.id.main_container, fragment, tag);
                } else {
                    fragmentTransaction.attach(fragment);
                }

                // Marking the new fragment as primary lets the next selection know what to detach.
                fragmentTransaction.setPrimaryNavigationFragment(fragment);
                fragmentTransaction.setReorderingAllowed(true);
                // Commits synchronously, so the next tap already sees the new primary and tag.
                // Unlike commitNow, it does not throw after the state has been saved.
                fragmentTransaction.commitNowAllowingStateLoss();
                return true;
            });

            // Selecting the item runs the listener above, so the matches tab is shown first. When
            // recreated, the fragment manager and the bar restore the tab that was shown.
            if (savedInstanceState == null) navView.setSelectedItemId(R.id.action_matches);
            crearContador3Minutos();

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Loads a fresh ad after each close, so isLoaded can be true at the next
                    // league change.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }

    /**
     * Posts TresMinutosEvent every 3 minutes and CincoMinutosEvent every 5 minutes on the main
     * thread while this activity is alive.
     */
    private void crearContador3Minutos() {
        publicarCada(new TresMinutosEvent(), Constantes.ACTUALIZACION_PERIODICA);
        publicarCada(new CincoMinutosEvent(), Constantes.ACTUALIZACION_PERIODICA_TABLA);
    }

    private void publicarCada(final Object evento, final int periodo) {
        // A main-looper Handler makes every post happen on the main thread. Each run schedules
        // itself again, so the interval counts from the end of the previous run.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ends the repeating chain once the activity is destroyed; otherwise the runnable
                // would keep posting and keep the activity referenced.
                if (isDestroyed()) return;
                EventBus.getDefault().post(evento);
                handler.postDelayed(this, periodo);
            }
        }, periodo);
    }

    public void onEvent(CincoMinutosEvent cincoMinutosEvent) {
    }

    /**
     * A plain onEvent runs on the posting thread, so LiveData is updated with postValue, which
     * accepts any thread.
     */
    public void onEvent(CambioDeLigaEvent event) {
        DownloadUtils.existeCambioZipLiga(this , event.getNuevaLiga());
        MatchesViewModel mViewModel = ViewModelProviders.of(this).get(MatchesViewModel.class);
        mViewModel.getSelectedLeague().postValue(event.getNuevaLiga());
        Log.d(TAG, "MainActivity Cambio de liga event " + event.getNuevaLiga());
        // The ad is shown only when one has finished loading; otherwise the league change goes
        // ahead with just a log line.
        if (mInterstitialAd.isLoaded())
            mInterstitialAd.show();
        else
            Log.d("MainActivity", "The interstitial wasn't loaded yet.");
    }

    public void onEventMainThread(DescompresionFinalizadaEvent event) {
        // Redraws the spinner rows only after a successful decompression.
        if (event.isDescompresionCorrecta())
            ((SpinnerLigasAdapter) spinnerLigas.getAdapter()).notifyDataSetChanged();
    }

    public void onEvent(ObtenerLigasEvent event) {
        if (event.isExistenDatos()) {
            // ViewModelProviders.of(this) returns the activity-scoped MatchesViewModel, the same
            // instance for every caller within this activity.
            MatchesViewModel viewModel = ViewModelProviders.of(this).get(MatchesViewModel.class);
            viewModel.getChampionships().postValue(event.getLigas());
            ConfiguracionSpinner.llenarSpinner(spinnerLigas, this, preferenciasUsuario, event.getLigas());
        } else {
            // The offline event is posted sticky; removed here, a later onStart does not take it again.
            EventBus.getDefault().removeStickyEvent(event);
            // Tells listeners that syncing did not happen, and sets the application flag so the
            // update is retried once the network is back.
            EventBus.getDefault().post(new SincronizarDatosEvent(false));
            OnceApplication.actualizarAlRegresarInternet = true;
        }
    }

    public void onEvent(SincronizarDatosEvent event) {
    }

    public void onEvent(CambioEnRedEvent evento) {
        // Only a change to an available network triggers a new league fetch; losing the network
        // does nothing here.
        if (evento.isExisteRed()) {
            Log.d("MainActivity", "CambioEnRedEvent pref: " + preferenciasUsuario);
            DownloadUtils.obtenerLigas(this, preferenciasUsuario, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back moves the task to the background instead of finishing the main screen.
        moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on each resume and paired with the unregister in onPause, so
        // connectivity broadcasts are received only while in the foreground.
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        // The null check and the reset keep a second onPause from unregistering a receiver that is
        // no longer registered.
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
        super.onPause();
    }

}
