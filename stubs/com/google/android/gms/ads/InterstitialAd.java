/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves; no ad service is
 * contacted. Only the members that the app calls are here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public void setAdListener(AdListener listener) {
    }

    /** Whether an ad has been loaded and not shown yet. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad; a shown ad is used up. */
    public void show() {
        loaded = false;
    }
}
