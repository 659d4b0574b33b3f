package com.zalrotro.child;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.child.activity.Start_Activity;
import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.korea.study.basic.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Starts each test from a new user's state. Robolectric builds a new Application per test but keeps
 * the app's static fields, so the preference store and the speech engine are pointed at this
 * test's application here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void newUser() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field store = Class.forName("com.zalrotro.child.prefs.PrefsStore").getDeclaredField("instance");
        store.setAccessible(true);
        Field prefs = store.getType().getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(store.get(null), PreferenceManager.getDefaultSharedPreferences(app));
        Field tts = ZalrotroApplication.class.getDeclaredField("tts");
        tts.setAccessible(true);
        tts.set(null, null);
        // The first-run copy then runs at once, so a test reads the copied files right after.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restoreAsyncTask() {
        ShadowPausedAsyncTask.reset();
    }

    /** Marks Google's speech engine installed, as the start screen checks for it. */
    protected void installSpeechEngine() {
        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.google.android.tts";
        shadowOf(app.getPackageManager()).installPackage(engine);
    }

    /** Takes both Wi-Fi and mobile data away. */
    protected void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    /** Starts the app from its launcher intent, as a new user would. */
    protected ActivityController<Start_Activity> startApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Start_Activity> controller = Robolectric.buildActivity(Start_Activity.class, launch).setup();
        idle();
        return controller;
    }

    /** Runs the main looper's due work. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on, running what falls due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the activity that the given one started last, with the intent it was started with. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        while (started != null && !type.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(from).getNextStartedActivity();
        }
        if (started == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, started).setup();
        idle();
        return controller;
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of the newest toast, whether a plain one or the app's own layout. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null && toast.getView().findViewById(R.id.zalrotro_toast) != null) {
            return ((TextView) toast.getView().findViewById(R.id.zalrotro_toast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the app's speech engine was asked to say, oldest first. */
    protected static List<String> spoken() {
        return shadowOf(ZalrotroApplication.getTts()).getSpokenTextList();
    }

    /** What the app's speech engine was asked to say last. */
    protected static String lastSpoken() {
        return spoken().get(spoken().size() - 1);
    }

    protected static int coins() {
        return AppPrefs.getRelayPoint();
    }
}
