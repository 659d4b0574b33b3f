package com.zalrotro.child.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotro.child.ZalrotroApplication;

/**
 * Registered by ZalrotroApplication for PACKAGE_ADDED once the user agreed to install the speech
 * engine; starts speech when that engine arrives and then stops listening.
 */
public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's data is "package:<name>" for the package just added.
        if (intent.getData() == null || !"com.google.android.tts".equals(intent.getData().getSchemeSpecificPart())) {
            return;
        }
        ZalrotroApplication application = (ZalrotroApplication) ZalrotroApplication.getInstance();
        application.initTts();
        application.unregisterPackageReceiver();
    }
}
