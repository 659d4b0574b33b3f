package com.zalrotro.child;

import android.content.Context;

/**
 * Holds the application context set in ZalrotroApplication.onCreate; null before that.
 */
public class AppContext {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
