/*
 * Tests the start screen: its menu buttons and the intents they launch, and the language,
 * background and sound toggles. It also covers the dog animation, the free-coin panel with its
 * rewarded ad and promoted-app installs, and the flow for installing the speech engine. Small
 * helpers take the next launched intent, read the drawable id a view's background was created
 * from, and register a launcher entry so a package looks installed. RateAtSpeaking is a
 * TextToSpeech shadow that one test swaps in to capture the speech rate at each speak call.
 */
package com.zalrotro.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.zalrotro.child.activity.Digit_Activity;
import com.zalrotro.child.activity.Insect_Activity;
import com.zalrotro.child.activity.Select_Activity;
import com.zalrotro.child.activity.Setting_Activity;
import com.zalrotro.child.activity.Start_Activity;
import com.zalrotro.child.activity.TTSInstall_Activity;
import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.child.utils.AppUtils;
import com.zalrotro.korea.study.basic.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

public class StartScreenTest extends AppTestBase {

    private static ShadowActivity.IntentForResult startedFor(Activity activity) {
        // get removes the intent from the queue, so successive calls walk through the launches in
        // the order they happened.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static int background(View view) {
        // Backgrounds are compared by the resource id recorded in the drawable's shadow, not by
        // drawable equality.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private void makeLaunchable(String packageName) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        // A launcher query for this package now finds an activity, which the app's install checks
        // below treat as installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, info);
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        installSpeechEngine();
        Start_Activity start = startApp().get();
        shadowOf(start).clearNextStartedActivities();

        tap(start, R.id.ib_main_start);
        ShadowActivity.IntentForResult study = startedFor(start);
        assertEquals(Select_Activity.class.getName(), study.intent.getComponent().getClassName());
        // Study and quiz both open Select_Activity and tell it which mode to use through the saved
        // current position, 0 or 1.
        assertEquals(0, AppPrefs.getCurrentPosition());

        tap(start, R.id.ib_main_quiz);
        assertEquals(Select_Activity.class.getName(), startedFor(start).intent.getComponent().getClassName());
        assertEquals(1, AppPrefs.getCurrentPosition());

        tap(start, R.id.ib_main_digit);
        assertEquals(Digit_Activity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        AppPrefs.setDungNumber(2);
        tap(start, R.id.icn_insect);
        Intent insect = startedFor(start).intent;
        assertEquals(Insect_Activity.class.getName(), insect.getComponent().getClassName());
        // With dung number 2 the insect screen gets istate 3, the same value
        // AppUtils.getUsageStatus(1) returns.
        assertEquals(AppUtils.getUsageStatus(1), insect.getIntExtra("istate", -1));
        assertEquals(3, insect.getIntExtra("istate", -1));

        tap(start, R.id.ib_main_setting);
        ShadowActivity.IntentForResult settings = startedFor(start);
        assertEquals(Setting_Activity.class.getName(), settings.intent.getComponent().getClassName());

        // Back from settings reads the background and language again.
        AppPrefs.setBackColor(3);
        AppPrefs.setLanguageType(2);
        // A result from the settings request makes the screen reload both values: language 2 shows
        // "中文" and colour 3 shows bluegreen1.
        shadowOf(start).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals("中文", text(start, R.id.icn_language));
        assertEquals(R.drawable.bluegreen1, background(start.findViewById(R.id.start_body)));

        // Back from another screen, the sound button follows the saved setting.
        AppPrefs.setUseSound(false);
        // A result for the study request rereads the sound setting, so the button switches to its
        // off picture.
        shadowOf(start).receiveResult(study.intent, Activity.RESULT_OK, null);
        assertEquals(R.drawable.n_sound_off, background(start.findViewById(R.id.g_dic_sound)));
    }

    @Test
    public void languageTitleAndSoundCycleAndAreSaved() {
        installSpeechEngine();
        Start_Activity start = startApp().get();

        String[] languages = start.getResources().getStringArray(R.array.explain_language);
        // The tap at i equal to the length wraps the index back to 0.
        for (int i = 1; i <= languages.length; i++) {
            tap(start, R.id.icn_language);
            assertEquals(languages[i % languages.length], text(start, R.id.icn_language));
            assertEquals(i % languages.length, AppPrefs.getLanguageType());
        }

        int[] backgrounds = BackgroundResources.backgroundIds;
        // length + 1 taps go past the end: the tap at i = length wraps to index 0, and one more
        // shows the cycle carrying on at 1.
        for (int i = 1; i <= backgrounds.length + 1; i++) {
            tap(start, R.id.ib_main_level);
            assertEquals(backgrounds[i % backgrounds.length], background(start.findViewById(R.id.start_body)));
            assertEquals(i % backgrounds.length, AppPrefs.getBackColor());
        }

        tap(start, R.id.g_dic_sound);
        assertFalse(AppPrefs.getUseSound());
        assertEquals(R.drawable.n_sound_off, background(start.findViewById(R.id.g_dic_sound)));
        tap(start, R.id.g_dic_sound);
        assertTrue(AppPrefs.getUseSound());
        assertEquals(R.drawable.n_sound_on, background(start.findViewById(R.id.g_dic_sound)));

        // Once the dog has dropped in it runs, and the first tap stops it.
        AnimationDrawable dog = (AnimationDrawable) start.findViewById(R.id.dog_image).getBackground();
        // Waiting 3 s lets the dog's drop-in finish before its frame animation is expected to run.
        advance(3000);
        assertTrue(dog.isRunning());
        // Each tap on the dog toggles the animation: the first stops it and the second starts it
        // again.
        tap(start, R.id.dog_image);
        assertFalse(dog.isRunning());
        tap(start, R.id.dog_image);
        assertTrue(dog.isRunning());
    }

    @Test
    public void freeCoinsOfflineShowOnlyTheNetworkMessage() {
        installSpeechEngine();
        // Going offline before start-up means the free-coin tap only shows the network toast, and
        // the panel stays hidden.
        goOffline();
        Start_Activity start = startApp().get();

        tap(start, R.id.freecoin_btn);

        assertEquals(start.getString(R.string.network_off), lastToast());
        assertFalse(shown(start, R.id.ll_freepoint));
    }

    @Test
    public void freeCoinPanelOffersTheAdAndTwoAppsNotInstalled() {
        installSpeechEngine();
        // A saved install record and one launchable package together decide which promoted apps
        // are hidden. The ad entry file0 is always offered.
        AppPrefs.setInstallApp("1100000");
        makeLaunchable("com.zalrotro.korea.speedrelay");
        Start_Activity start = startApp().get();

        tap(start, R.id.freecoin_btn);

        assertTrue(shown(start, R.id.ll_freepoint));
        assertTrue(shown(start, R.id.back_image));
        assertTrue(shown(start, R.id.file0));
        assertFalse(shown(start, R.id.file1));
        assertFalse(shown(start, R.id.file2));
        assertTrue(shown(start, R.id.file3));
        assertTrue(shown(start, R.id.file4));
        assertFalse(shown(start, R.id.file5));

        // The ok button hides both the panel and the dimmed backdrop.
        tap(start, R.id.ib_ok);
        assertFalse(shown(start, R.id.ll_freepoint));
        assertFalse(shown(start, R.id.back_image));
    }

    @Test
    public void watchingTheRewardedAdPaysFiftyCoinsOnlyUpToFifty() {
        installSpeechEngine();
        Start_Activity start = startApp().get();
        tap(start, R.id.freecoin_btn);

        tap(start, R.id.file0);
        // The balance starts at 10, as the store test below shows, and the ad pays 50, giving 60.
        assertEquals(60, coins());
        assertEquals("60", text(start, R.id.ib_main_coin_num));

        tap(start, R.id.file0);
        // A second viewing is refused with the enoughcoin toast once the balance is above fifty,
        // so it stays at 60.
        assertEquals(start.getString(R.string.enoughcoin), lastToast());
        assertEquals(60, coins());
    }

    @Test
    public void installingAPromotedAppFromItsStorePagePaysTwentyCoins() {
        installSpeechEngine();
        Start_Activity start = startApp().get();
        tap(start, R.id.freecoin_btn);
        shadowOf(start).clearNextStartedActivities();

        tap(start, R.id.file1);
        ShadowActivity.IntentForResult store = startedFor(start);
        // The store page is opened with request code 9999, so its result comes back to the coin
        // logic.
        assertEquals(9999, store.requestCode);
        assertEquals(Uri.parse("market://details?id=com.zalrotro.korea.ai.study"), store.intent.getData());

        // Back without installing it: nothing is paid.
        shadowOf(start).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertEquals(10, coins());

        tap(start, R.id.freecoin_btn);
        tap(start, R.id.file1);
        store = startedFor(start);
        makeLaunchable("com.zalrotro.korea.ai.study");
        // The payment depends on the package being launchable, not on the result code. A cancelled
        // result now pays 20, taking 10 to 30.
        shadowOf(start).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertEquals(30, coins());
        assertEquals("30", text(start, R.id.ib_main_coin_num));
        // The install record is updated once the promoted app is found installed.
        assertEquals("1100000", AppPrefs.getInstallApp());
    }

    @Test
    public void withoutTheSpeechEngineItsInstallScreenOpensAndSpeechStartsOnceItArrives() {
        // Without installSpeechEngine, start-up opens the install screen and no speech engine is
        // created.
        Start_Activity start = startApp().get();
        TTSInstall_Activity install = follow(start, TTSInstall_Activity.class).get();
        assertNull(ZalrotroApplication.getTts());

        // The ok button opens the store page for the speech engine and closes the install screen.
        tap(install, R.id.ib_ok);
        assertTrue(install.isFinishing());
        assertEquals(Uri.parse("market://details?id=com.google.android.tts"), shadowOf(install).getNextStartedActivity().getData());

        // A package-added broadcast for any other package leaves the engine unset.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        idle();
        assertNull(ZalrotroApplication.getTts());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.google.android.tts")));
        idle();
        assertNotNull(ZalrotroApplication.getTts());
        // Once the engine's own broadcast arrives, speech is created and the listening receiver is
        // unregistered.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void cancellingTheSpeechEngineInstallJustClosesIt() {
        Start_Activity start = startApp().get();
        TTSInstall_Activity install = follow(start, TTSInstall_Activity.class).get();

        tap(install, R.id.ib_cancel);

        assertTrue(install.isFinishing());
        assertNull(shadowOf(install).getNextStartedActivity());
        // Cancel starts nothing and leaves no receiver behind.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void withoutAStoreAppTheInstallScreenJustCloses() {
        // checkActivities(true) makes startActivity throw when no activity matches, as with no
        // store app. The screen still finishes and leaves no receiver.
        shadowOf(app).checkActivities(true);
        Start_Activity start = startApp().get();
        TTSInstall_Activity install = follow(start, TTSInstall_Activity.class).get();

        tap(install, R.id.ib_ok);

        assertTrue(install.isFinishing());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    /** Notes the speech rate that the engine holds when it is asked to say a sentence. */
    @Implements(TextToSpeech.class)
    public static class RateAtSpeaking extends ShadowTextToSpeech {
        /**
         * Static so the test can read it after speaking; it holds the rate from the most recent
         * speak call.
         */
        static int rate;
        /**
         * Robolectric injects the real TextToSpeech instance this shadow is attached to.
         */
        @RealObject private TextToSpeech engine;

        @Implementation
        @Override
        protected int speak(String text, int queueMode, HashMap<String, String> params) {
            // Reads the engine's private mParams bundle, where the rate is kept as an int scaled
            // by 100, so 0.9 is read as 90.
            rate = ((Bundle) ReflectionHelpers.getField(engine, "mParams")).getInt("rate");
            return super.speak(text, queueMode, params);
        }
    }

    @Test
    @Config(shadows = RateAtSpeaking.class)
    public void withTheSpeechEngineInstalledTheScreensSpeak() {
        installSpeechEngine();
        Start_Activity start = startApp().get();
        // With the engine installed, start-up launches no install screen.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertNotNull(ZalrotroApplication.getTts());

        // Taking a second start screen through pause, stop and destroy triggers the goodbye line,
        // whose rate is captured by the shadow.
        startApp().pause().stop().destroy();

        assertTrue(spoken().contains(start.getString(R.string.lastcomment)));
        // The goodbye is said at its own rate of 0.9.
        assertEquals(90, RateAtSpeaking.rate);
    }
}
