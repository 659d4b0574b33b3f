/*
 * Publishes the running Application and its application context in static fields during onCreate,
 * so that classes reached before any screen, such as the preference store, can find them. A shared
 * TextToSpeech is created only when initTts is called, which must come after onCreate because it
 * reads AppContext; onInit then logs whether English and Korean voices are usable without
 * selecting either. A package-added receiver can be registered and unregistered on demand, and
 * onTerminate tears down whichever of the receiver and the speech engine is still live.
 */
package com.zalrotro.child;

import android.app.Application;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.zalrotro.child.utils.PackageReceiver;
import com.zalrotro.child.utils.SpeechUtils;

import java.util.Locale;

public class ZalrotroApplication extends Application implements TextToSpeech.OnInitListener {

    public static Application instance;
    private static TextToSpeech tts;
    private PackageReceiver packageReceiver;


    public static Application getInstance() {
        return instance;
    }

    public static TextToSpeech getTts() {
        return tts;
    }

    public void registerPackageReceiver() {
        this.packageReceiver = new PackageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        // PACKAGE_ADDED broadcasts carry a package: URI, and a filter with no data scheme matches
        // only intents without data, so this line is what lets the receiver fire.
        intentFilter.addDataScheme("package");
        registerReceiver(this.packageReceiver, intentFilter);
    }

    public void unregisterPackageReceiver() {
        // unregisterReceiver throws if this receiver is not currently registered, so callers check
        // for a non-null receiver first, as onTerminate does.
        unregisterReceiver(this.packageReceiver);
        this.packageReceiver = null;
    }

    public void initTts() {
        // The third argument selects the engine package; onInit is called back on this Application
        // once that engine has bound.
        tts = new TextToSpeech(AppContext.getContext(), this,"com.google.android.tts");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.setContext(getApplicationContext());
    }


    @Override
    public void onInit(int status) {
        if(status == TextToSpeech.SUCCESS){
            Log.d("ZalrotroApplication","TTS initialize success !!!!!");
            // Only probes availability; neither language is set here, so the engine keeps its
            // default until a speak call chooses one.
            int enResult = tts.isLanguageAvailable(Locale.US);
            int koResult = tts.isLanguageAvailable(Locale.KOREA);
            if(enResult == TextToSpeech.LANG_MISSING_DATA || enResult == TextToSpeech.LANG_NOT_SUPPORTED){
                Log.d("ZalrotroApplication","English is not available !!!!!");
            }
            if(koResult == TextToSpeech.LANG_MISSING_DATA || koResult == TextToSpeech.LANG_NOT_SUPPORTED){
                Log.d("ZalrotroApplication","Korean is not available !!!!!");
            }
        }else{
            Log.d("ZalrotroApplication","Could not initialize TextToSpeech !!!!!");
        }
    }

    @Override
    public void onTerminate() {
        // The receiver is registered only after the user agreed to install the speech engine, and
        // it unregisters itself once the engine arrives.
        if (this.packageReceiver != null) {
            unregisterPackageReceiver();
        }
        SpeechUtils.shutdownSpeech();
        super.onTerminate();
    }
}
