/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves; no ad service is
 * contacted. Only the members that the app calls are here.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
