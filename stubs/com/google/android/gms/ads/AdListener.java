/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves; no ad service is
 * contacted. Only the members that the app calls are here.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
