// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, play-services-ads 19.0.1),
// written for this project from the app's calls; it is not the published SDK. The real SDK throws
// here (no Play services) and an ad service is not rebuilt: no ad is ever served.
package com.google.android.gms.ads;

/** An ad request; it carries no targeting. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
