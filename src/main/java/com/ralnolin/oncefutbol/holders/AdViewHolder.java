package com.ralnolin.oncefutbol.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Fila de anuncio nativo dentro de las listas de partidos.
 */
public class AdViewHolder extends RecyclerView.ViewHolder {

    private final UnifiedNativeAdView adView;

    public AdViewHolder(View view) {
        super(view);
        adView = view.findViewById(R.id.adView);
    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }

    /**
     * Muestra el titular del anuncio y lo registra en la vista del anuncio.
     */
    public void fillView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        TextView tvAdHeadline = adView.findViewById(R.id.tvAdHeadline);
        tvAdHeadline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(tvAdHeadline);
        adView.setNativeAd(nativeAd);
    }
}
