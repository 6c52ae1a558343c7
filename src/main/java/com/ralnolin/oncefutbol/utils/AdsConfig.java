/*
 * Static AdMob helpers. One builds, centers and loads a bottom banner inside a RelativeLayout, and
 * destroyAds later releases such banners. One loads a batch of native ads through caller-supplied
 * listeners, and one splices loaded native ads into a RecyclerView item list at a fixed spacing,
 * then refreshes the adapter.
 */
package com.ralnolin.oncefutbol.utils;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.entidades.Match;
import com.ralnolin.oncefutbol.listeners.CustomBannerAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

public class AdsConfig {

    public static final int AD_FREQ = 12;

    public static AdView setupBottomAd(View view) {
        //Ads
        AdView anuncio = new AdView(view.getContext());
        anuncio.setAdSize(AdSize.BANNER);
        anuncio.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        //Agregar el anuncio al RelativeLayout
        RelativeLayout relativeLayout = (RelativeLayout) view;
        // The view must be a RelativeLayout or the cast above throws. Adding the banner first
        // makes the parent give it default RelativeLayout.LayoutParams, so the next cast finds
        // params to put the centering rule on.
        relativeLayout.addView(anuncio);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                anuncio.getLayoutParams();

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        anuncio.setLayoutParams(layoutParams);

        //Listener del anuncio
        anuncio.setAdListener(new CustomBannerAdListener(CustomBannerAdListener.ANUNCIO_BOT, anuncio));

        //Solicitar el anuncio
        AdRequest adRequest = new AdRequest.Builder().build();
        anuncio.loadAd(adRequest);

        return anuncio;
    }

    public static void destroyAds(AdView... adViews) {
        if (adViews != null) {
            for (AdView adView : adViews) {
                adView.destroy();
            }
        }
    }

    /**
     * Carga los anuncios nativos.
     *
     * @param context Contexto actual.
     * @param numAds  Cantidad de anuncios a cargar.
     */
    public static AdLoader loadNativeAds(Context context, int numAds, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener, AdListener adListener) {
        //Crear el AdLoader
        AdLoader adLoader = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID")
                .forUnifiedNativeAd(adLoadedListener)
                .withAdListener(adListener)
                .build();

        //Precargar anuncios
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requests up to numAds ads in one call; each one arrives separately through
        // adLoadedListener.
        adLoader.loadAds(adRequest, numAds);

        return adLoader;
    }

    public static void insertAdsInMenuItems(List<UnifiedNativeAd> nativeAds, List<Object> items, int freq, RecyclerView.Adapter adapter) {
        // Nothing is inserted when there are no ads or when the list holds fewer items than one
        // spacing step.
        if (nativeAds.size() <= 0 || items.size() < freq) {
            return;
        }

        int partidos = 0;

        //Obtener cantidad de partidos
        for (Object item : items) {
            // Only Match items with view type 0 are counted; the count bounds where ads may go.
            if (item instanceof Match && ((Match) item).getViewType() == 0) {
                partidos++;
            }
        }

        int offset = freq;

        // Offsets are indexes in the list as it grows, so earlier ads count toward later
        // positions, and the bound is the match count, not the list size. Example with freq 12, 30
        // matches and 3 ads: ads go in at 12 and 24, and 36 is skipped because it is not below 30.
        for (UnifiedNativeAd ad : nativeAds) {
            if (offset < partidos) {
                items.add(offset, ad);
            }

            offset = (offset + freq);
        }

        adapter.notifyDataSetChanged();
    }
}
