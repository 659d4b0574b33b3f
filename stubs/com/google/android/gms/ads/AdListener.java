/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves; no ad service is
 * contacted. Only the members that the app calls are here.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
