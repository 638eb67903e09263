// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads 19.0.1),
// written for this project from the app's calls; it is not the published SDK. The real SDK throws
// here (no Play services) and an ad service is not rebuilt: no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Loads native ads. No ad is ever delivered: loadAd does nothing, so the unified-native-ad
 * listener is never called (the app registers no AdListener to be told of a failed load).
 */
public class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedNativeAdListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        unifiedNativeAdListener = builder.unifiedNativeAdListener;
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoading() {
        return false;
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedNativeAdListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.unifiedNativeAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
