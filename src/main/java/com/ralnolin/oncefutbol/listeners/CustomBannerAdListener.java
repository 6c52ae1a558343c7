package com.ralnolin.oncefutbol.listeners;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Muestra el banner cuando carga un anuncio y lo oculta cuando falla, para que no quede un hueco.
 */
public class CustomBannerAdListener extends AdListener {

    public static final int ANUNCIO_TOP = 0;
    public static final int ANUNCIO_BOT = 1;

    private final int tipoAnuncio;
    private final AdView adView;

    public CustomBannerAdListener(int tipoAnuncio, AdView adView) {
        this.tipoAnuncio = tipoAnuncio;
        this.adView = adView;
    }

    @Override
    public void onAdLoaded() {
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.d("CustomBannerAdListener", "Anuncio " + (tipoAnuncio == ANUNCIO_TOP ? "top" : "bot") + " no cargado: " + errorCode);
        adView.setVisibility(View.GONE);
    }
}
