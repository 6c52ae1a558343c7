/*
 * First-run loading screen that turns per-league decompression results into a progress bar, then
 * moves on to OnBoardingActivity once the bar is full. ObtenerLigasEvent supplies the league list
 * and triggers a zip-change check per league. Each DescompresionFinalizadaEvent then advances the
 * bar by one league's share. Events arrive through EventBus, registered sticky from onStart to
 * onStop. The ligas and ligasListas fields are shared between the two handlers. onPause and
 * onResume pair up to notice that UnzipService ended while the screen was away, and then complete
 * the bar directly.
 */
package com.ralnolin.oncefutbol;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.ralnolin.oncefutbol.entidades.Championship;
import com.ralnolin.oncefutbol.eventos.DescompresionFinalizadaEvent;
import com.ralnolin.oncefutbol.eventos.ObtenerLigasEvent;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;
import com.ralnolin.oncefutbol.services.UnzipService;
import com.ralnolin.oncefutbol.utils.DownloadUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LoadingDataActivity extends Activity {

    /**
     * Count of DescompresionFinalizadaEvent deliveries counted so far; together with ligas.size()
     * it gives the bar's percentage.
     */
    private int ligasListas;
    private List<Championship> ligas;
    private ProgressBar progressBar;
    private boolean verificarServicioCorriendo;

    @Override
    protected void onStart() {
        super.onStart();
        // registerSticky hands over the latest sticky event of each type right away, so a result
        // posted sticky before this activity was started still reaches its handler.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_data);

        DownloadUtils.obtenerLigas(this, new PreferenciasUsuario(this), false);
        progressBar = findViewById(R.id.pbDescargaDescompresion);
        // Tints the determinate bar; the indeterminate one below gets the same colour.
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorSecondaryText), PorterDuff.Mode.SRC_IN);
        ProgressBar progressBarIndefinido = findViewById(R.id.pbDescargaDescompresionIndefinida);
        progressBarIndefinido.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorSecondaryText), PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back only sends the task to the background, so the loading flow is not abandoned
        // halfway.
        moveTaskToBack(true);
    }

    /**
     * Without a thread suffix, this handler runs on the posting thread. With data, it keeps the
     * list for the progress math and checks each league's zip. Without data, it sets the
     * application flag so the update is retried when connectivity returns.
     */
    public void onEvent(ObtenerLigasEvent event) {
        if (event.isExistenDatos()) {
            ligas = event.getLigas();
            for (Championship liga : ligas)
                DownloadUtils.existeCambioZipLiga(this, liga.getId());
        } else {
            OnceApplication.actualizarAlRegresarInternet = true;
        }
    }

    public void onEventMainThread(DescompresionFinalizadaEvent event) {
        // Once the bar is full, further events do not raise the count, so the percentage cannot
        // pass the maximum.
        if (progressBar.getProgress() != progressBar.getMax()) {
            ligasListas++;
            // Each finished league adds 100 / size percent. With 3 leagues, the values go 33, 66
            // and then 100, since 3 * 33.33… rounds down to 100.
            int progresoActual = (int) (ligasListas * (100.0 / ligas.size()));
            animarProgressBar(progresoActual);
            // The animator moves the value over time, so progress is also set directly; the check
            // below must see the final value immediately.
            progressBar.setProgress(progresoActual);
        }

        // Reaching the maximum opens onboarding and finishes this screen, so the user cannot come
        // back to it.
        if (progressBar.getProgress() == progressBar.getMax()) {
            Intent onBoarding = new Intent(this, OnBoardingActivity.class);
            startActivity(onBoarding);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("LoadingDataActivity", "verificarServicioCorriendo: " + verificarServicioCorriendo);
        // Only true after an onPause, so the very first onResume skips the service check.
        if (verificarServicioCorriendo) {
            if (!estaCorriendoElServicio(UnzipService.class)) {
                Log.d("LoadingDataActivity", "No está corriendo el servicio");
                animarProgressBar(100);
                progressBar.setProgress(100);
                // The activity is still registered, so this sticky post reaches onEventMainThread.
                // There, the bar is already at 100, the increment is skipped and navigation
                // happens.
                EventBus.getDefault().postSticky(new DescompresionFinalizadaEvent(true));
            } else {
                Log.d("LoadingDataActivity", "Aún está corriendo el servicio");
            }
            verificarServicioCorriendo = false;
        }
    }

    @Override
    protected void onPause() {
        // Set before super so the next onResume knows the activity was paused.
        verificarServicioCorriendo = true;
        super.onPause();
    }

    private void animarProgressBar(int progreso) {
        // Animates the bar's "progress" property from its current value to the target over 500 ms,
        // slowing towards the end.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progreso);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    private boolean estaCorriendoElServicio(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE leaves the running-service list uncapped; services are matched by
        // fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        // Balances the sticky registration in onStart, so no events are delivered while stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
