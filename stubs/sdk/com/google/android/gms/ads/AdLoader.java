// Stand-in for Google Mobile Ads: hands out n plain native ads ("Anuncio 1", ...) on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private boolean loading;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener) {
        this.nativeListener = nativeListener;
    }

    /**
     * This stub ignores the request and uses no network: all n ads arrive in one main-looper task,
     * headed "Anuncio 1" onward, where the SDK fetches real ads and can fail.
     */
    public void loadAds(AdRequest request, int n) {
        if (n <= 0) {
            loading = false;
            return;
        }
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int i = 1; i <= n; i++) {
                // Done once the last ad is being handed over.
                loading = i < n;
                if (nativeListener != null) {
                    nativeListener.onUnifiedNativeAdLoaded(new AnuncioNativo("Anuncio " + i));
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    private static class AnuncioNativo extends UnifiedNativeAd {
        private final String headline;

        AnuncioNativo(String headline) {
            this.headline = headline;
        }

        @Override
        public String getHeadline() {
            return headline;
        }
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeListener);
        }
    }
}
