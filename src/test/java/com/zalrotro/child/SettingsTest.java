/*
 * Tests the settings screen reached from the start screen: the nickname field's limit and saving,
 * the four colour buttons, the explanation language, the invite and board buttons online and
 * offline, and back. Every test begins with openSettings, which installs the speech engine, starts
 * the app and taps the settings button. It keeps the start activity and the intent that tap
 * launched in fields. Later steps use them to tap the start screen again or to hand it a result.
 * Saved values are checked through AppPrefs.
 */
package com.zalrotro.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zalrotro.child.activity.Quiz_Activity;
import com.zalrotro.child.activity.Select_Activity;
import com.zalrotro.child.activity.Setting_Activity;
import com.zalrotro.child.activity.Start_Activity;
import com.zalrotro.child.activity.Study_Activity;
import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.korea.study.basic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SettingsTest extends AppTestBase {

    /**
     * Shared by the steps of one test, so it can reopen settings or open other screens from the
     * same start activity.
     */
    private Start_Activity start;
    /**
     * peek leaves the intent queued so follow can still consume it. The kept copy is later handed
     * back to the start screen with receiveResult.
     */
    private ShadowActivity.IntentForResult opened;

    private Setting_Activity openSettings() {
        installSpeechEngine();
        start = startApp().get();
        // Drops intents queued during start-up, so the peek below finds the one launched by the
        // settings tap.
        shadowOf(start).clearNextStartedActivities();
        tap(start, R.id.ib_main_setting);
        opened = shadowOf(start).peekNextStartedActivityForResult();
        return follow(start, Setting_Activity.class).get();
    }

    @Test
    public void nicknameIsShownLimitedAndSavedAsTyped() {
        Setting_Activity settings = openSettings();
        EditText nickname = settings.findViewById(R.id.et_settings_input_nickname);
        // A new install shows the default nickname "친구".
        assertEquals("친구", nickname.getText().toString());
        // A text field, so a keyboard can compose Korean in it.
        assertEquals(InputType.TYPE_CLASS_TEXT, nickname.getInputType() & InputType.TYPE_MASK_CLASS);

        // A paste is cut to the room left of the 20 characters.
        nickname.setText("");
        // A 24-character paste is cut to the 20 that fit in the empty field.
        nickname.getText().append("가".repeat(24));
        assertEquals(20, nickname.length());
        // Enter neither saves nor changes the text, so the length stays 20.
        nickname.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(20, nickname.length());

        // Once full it takes nothing more, but a replacement fits in the room it frees.
        nickname.getText().append("가");
        assertEquals(20, nickname.length());
        // Two characters replaced by two keeps the total at 20, so the replacement is accepted in
        // full.
        nickname.getText().replace(0, 2, "민준");
        // Expected text: "민준" followed by the 18 "가" left after replace(0, 2) removed the first
        // two.
        String name = "민준" + "가".repeat(18);
        tap(settings, R.id.ib_settings_nickname_ok);
        // The ok button saves the text exactly as typed and finishes the settings screen.
        assertEquals(name, AppPrefs.getNickName());
        assertTrue(settings.isFinishing());

        // Reopening from the same start activity shows the saved nickname in the field.
        tap(start, R.id.ib_main_setting);
        Setting_Activity again = follow(start, Setting_Activity.class).get();
        EditText field = again.findViewById(R.id.et_settings_input_nickname);
        assertEquals(name, field.getText().toString());
        field.setText("");
        // The Done editor action saves just like the ok button, even when the field is empty.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("", AppPrefs.getNickName());
        assertTrue(again.isFinishing());

        // Study cards and the quiz open with the blank nickname.
        tap(start, R.id.ib_main_start);
        Select_Activity select = follow(start, Select_Activity.class).get();
        // The 1200 ms wait covers the delay between tapping a picture and the study screen being
        // launched.
        tap(select, R.id.ib_main_image3);
        advance(1200);
        // A non-empty word shows that the cards still build with an empty nickname.
        assertFalse(text(follow(select, Study_Activity.class).get(), R.id.g_tv_main_info_word_en).isEmpty());
        tap(start, R.id.ib_main_quiz);
        select = follow(start, Select_Activity.class).get();
        tap(select, R.id.ib_main_image5);
        advance(1600);
        assertFalse(text(follow(select, Quiz_Activity.class).get(), R.id.problem_word).isEmpty());
    }

    @Test
    public void colourButtonsMarkThemselvesAndTheStartScreenFollows() {
        Setting_Activity settings = openSettings();
        int[] buttons = {R.id.tb_settings_color_0, R.id.tb_settings_color_1, R.id.tb_settings_color_2, R.id.tb_settings_color_3};
        // Before any tap, button 0 carries the selected label, matching the default background
        // colour 0.
        assertEquals(settings.getString(R.string.setcolorselect), text(settings, buttons[0]));

        // Going from last to first makes even the first tap a change from the default, and every
        // button is both selected and unselected once.
        for (int i = buttons.length - 1; i >= 0; i--) {
            tap(settings, buttons[i]);
            for (int j = 0; j < buttons.length; j++) {
                // Exactly one button, the tapped one, shows setcolorselect; all the others show
                // abc.
                assertEquals(settings.getString(i == j ? R.string.setcolorselect : R.string.abc), text(settings, buttons[j]));
            }
            assertEquals(i, AppPrefs.getBackColor());
            // The screen's background is the drawable at the saved colour index in backgroundIds.
            assertEquals(BackgroundResources.backgroundIds[i],
                    shadowOf(settings.findViewById(R.id.setting_main).getBackground()).getCreatedFromResId());
        }

        tap(settings, buttons[2]);
        tap(settings, R.id.g_ib_title_exit);
        assertTrue(settings.isFinishing());
        // Settings was opened for a result. Even a cancelled result makes the start screen reread
        // the saved colour, 2 here, which is drawn with yellowb3.
        shadowOf(start).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.yellowb3, shadowOf(start.findViewById(R.id.start_body).getBackground()).getCreatedFromResId());
    }

    @Test
    public void wordExplainLanguageCyclesAndIsSaved() {
        Setting_Activity settings = openSettings();
        String[] languages = settings.getResources().getStringArray(R.array.explain_language);
        assertEquals(languages[0], text(settings, R.id.main_wordexplain));
        // i runs up to the array length, so the last tap wraps back to index 0.
        for (int i = 1; i <= languages.length; i++) {
            tap(settings, R.id.img_wordexplain);
            assertEquals(languages[i % languages.length], text(settings, R.id.main_wordexplain));
            assertEquals(i % languages.length, AppPrefs.getLanguageType());
        }
    }

    @Test
    public void inviteSharesThroughKakaoTalkWhenItIsThere() {
        PackageInfo kakao = new PackageInfo();
        kakao.packageName = "com.kakao.talk";
        // Registering a package under this name is enough for the app to find the messenger
        // installed.
        shadowOf(app.getPackageManager()).installPackage(kakao);
        Setting_Activity settings = openSettings();

        tap(settings, R.id.bt_invite);

        // The share goes out wrapped in a chooser; the send intent itself travels in EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Setting a package on the send intent limits the share to that one app.
        assertEquals("com.kakao.talk", share.getPackage());
        assertEquals(settings.getString(R.string.invitemsg), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.zalrotro.korea.study.basic",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inviteWithoutKakaoTalkOrOfflineOnlyExplains() {
        Setting_Activity settings = openSettings();
        tap(settings, R.id.bt_invite);
        // Online but without the messenger, the tap only shows a toast and starts nothing.
        assertEquals("카카오톡이 설치 되어 있지 않습니다.", lastToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // With no network the toast changes to the network message, and still nothing is started.
        goOffline();
        tap(settings, R.id.bt_invite);
        assertEquals("네트워크가 연결되어 있지 않습니다...", lastToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void boardOpensItsPageOnlyOnline() {
        Setting_Activity settings = openSettings();
        tap(settings, R.id.bt_board);
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // When online, the board button opens a fixed web page as a VIEW intent.
        assertEquals(Uri.parse("https://devboard.example/189"), page.getData());

        goOffline();
        tap(settings, R.id.bt_board);
        assertEquals(settings.getString(R.string.network_off), lastToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void backClosesTheScreen() {
        Setting_Activity settings = openSettings();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Back finishes only the settings screen and leaves the start screen running.
        assertFalse(start.isFinishing());
    }
}
