/*
 * Wraps the shared TextToSpeech engine from ZalrotroApplication: speak sets language and rate and
 * replaces any queued speech, while stopSpeech and shutdownSpeech stop or release the engine. Each
 * of these does nothing when the engine is null. isTtsEngineInstalled checks for the Google TTS
 * package.
 */
package com.zalrotro.child.utils;

import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;

import com.zalrotro.child.AppContext;
import com.zalrotro.child.ZalrotroApplication;

import java.util.Locale;

public class SpeechUtils {

    public static void stopSpeech() {
        final TextToSpeech tts = ZalrotroApplication.getTts();
        if (tts != null)
            tts.stop();
    }

    public static void speak(String text, float speed, int lang) {
        final TextToSpeech tts = ZalrotroApplication.getTts();
        // Codes follow readDataEntry's langType: 0 English, 1 Korean, 2 Chinese, 3 Japanese, 5
        // explanations spoken in Korean; 4 and any others use US English.
        switch (lang) {
            case 0: // 영어
                if (tts != null)
                    tts.setLanguage(Locale.US);
                else
                    return;
                break;
            case 1: // 한국어
            case 5: // explain (한글) (소리 나오는)
                if (tts != null)
                    tts.setLanguage(Locale.KOREAN);
                else
                    return;
                break;
            case 2: // 중국어
                if (tts != null)
                    tts.setLanguage(Locale.CHINA);
                else
                    return;
                break;
            case 3: // 일본어
                if (tts != null)
                    tts.setLanguage(Locale.JAPAN);
                else
                    return;
                break;
            default:
                if (tts != null)
                    tts.setLanguage(Locale.US);
                else
                    return;
                break;
        }
        // Reached only with a non-null engine, since every case returns when tts is null.
        tts.setSpeechRate(speed);
        // QUEUE_FLUSH drops speech still playing or queued so the new text starts at once.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    public static void shutdownSpeech() {
        final TextToSpeech tts = ZalrotroApplication.getTts();
        if (tts != null) {
            // Stopping first cuts off current speech before the shared engine from
            // ZalrotroApplication is released.
            tts.stop();
            tts.shutdown();
        }
    }

    public static boolean isTtsEngineInstalled() {
        boolean ttsInstalled = false;

        try {
            // Only the package's presence is tested; NameNotFoundException means it is not
            // installed, and the metadata is not used.
            AppContext.getContext().getPackageManager().getPackageInfo("com.google.android.tts", PackageManager.GET_META_DATA);
            ttsInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            ttsInstalled = false;
        }
        return ttsInstalled;
    }
}
