/*
 * Start screen for the app: it shows the menu buttons, the coin balance and an animated dog, and
 * it keeps the word, sound and image data in internal storage in step with the bundled assets.
 * Settings and progress live in AppPrefs: background index, language type, sound flag, coin count,
 * per-app install flags and data version. The activity reads them in initViews and writes them
 * back when they change. A free-coin panel offers a rewarded video worth 50 coins and store pages
 * for other apps; when a store page returns and that app can now be launched, 20 coins are added.
 * On destroy it may speak a closing phrase, which a one-second timer then cuts off.
 */
package com.zalrotro.child.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zalrotro.child.AppContext;
import com.zalrotro.child.BackgroundResources;
import com.zalrotro.child.ZalrotroApplication;
import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.child.utils.AppUtils;
import com.zalrotro.child.utils.CopyProgressDialog;
import com.zalrotro.child.utils.SpeechUtils;
import com.zalrotro.korea.study.basic.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Start_Activity extends Activity {
    private RelativeLayout bodyLayout;
    private Button languageButton;
    private Button startButton;
    private TextView levelText;
    private ImageView dogImage;
    private Button freeCoinButton;
    private TextView coinText;
    private TextView explainText;
    private ImageView backImage;
    private LinearLayout freePointLayout;
    /**
     * Ten slots are allocated, but initViews fills only indexes 0 to 5, and showFreeOffers touches
     * only indexes below slotCount.
     */
    private ImageView[] fileViews=new ImageView[10];
    private CopyProgressDialog loadingDialog;
    /**
     * Replaced in initViews by the explain_language string array; langIndex cycles modulo its
     * length.
     */
    private String[] languages = new String[4];
    /**
     * Index into BackgroundResources.backgroundIds, restored from and saved to AppPrefs; the
     * stored value is used unchecked as an array index.
     */
    private int bgIndex = 0;
    /**
     * Read from AppPrefs.getDeviceLanguage in initViews, and may be overwritten from the device
     * locale on first run in prepareData. showFreeOffers keeps the Korean offer images only when
     * it is 1, and onDestroy passes it to SpeechUtils.speak.
     */
    private int level;
    private int langIndex = 0;
    private boolean soundOn = false;
    /**
     * Parallel to packageNames: index 0 is the rewarded-video tile and 1 to 5 are app offers.
     * showFreeOffers swaps in engImageIds when level is not 1, and the swap lasts for the rest of
     * the activity's life.
     */
    private int[] imageIds = {R.drawable.ad_kor_normal0,
			R.drawable.ad_riddle,R.drawable.ad_speed,R.drawable.ad_zigzag, R.drawable.ad_learnkorean, R.drawable.ad_rino_relay};
	private int[] engImageIds = {R.drawable.ad_eng_normal0, R.drawable.adeng_riddle,R.drawable.adeng_speed, R.drawable.adeng_zigzag,R.drawable.adeng_learnkorean,R.drawable.adeng_rino_relay};
	/**
	 * Only indexes 1 to 5 are used as package ids, for launch checks and store pages; slot 0 opens
	 * the rewarded ad instead.
	 */
	private String[] packageNames = {"adimage1", "com.zalrotro.korea.ai.study","com.zalrotro.korea.speedrelay","com.zalrotro.korea.phone.zigzagia",
                                       "com.zalrotro.nepal.premium","com.zalrotro.korea.ai.relay"} ;
	/**
	 * In-memory copy of the stored relay point. updateCoinDisplay reloads it, and the reward and
	 * install handlers add to it and write the new total straight back.
	 */
	private int coins = 0;

    private AnimationDrawable dogAnimation;
    private boolean dogPlaying = false;
	/**
	 * One flag per offer slot, 1 meaning installed, with index 0 fixed at 1. It holds seven
	 * entries while slotCount is 6, so the string saved in onActivityResult has seven digits, for
	 * example "1100000".
	 */
	private int[] installed = { 1, 0, 0, 0, 0, 0, 0 };
	private MediaPlayer mediaPlayer;
    /**
     * Set by an offer tile just before the store page opens, so the 9999 result knows which
     * package to check; -1 means no tile was chosen.
     */
    private int selectedIndex = -1;
    /**
     * True while the free-coin panel is open, so freeCoinButton ignores taps. The close button,
     * the slot 0 tap and an in-range 9999 result clear it.
     */
    private boolean busy = false;
    /**
     * Number of offer slots in use, index 0 included; bounds the loops in showFreeOffers and the
     * selectedIndex check.
     */
    int slotCount = 6;
    private RewardedVideoAd rewardAd;

    private ImageButton soundButton;

    /**
     * The order of calls matters. initViews assigns the views and fields that the listeners below
     * and prepareData use, and loadingDialog must exist before prepareData, because
     * AssetCopyTask.onPreExecute shows it on the UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_MainA);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);
        // The completion callback is empty, and initRewardAd requests an ad right away without
        // waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        initRewardAd();
        initViews();
        loadingDialog = new CopyProgressDialog(this);
        // With no TTS engine present, TTSInstall_Activity is opened on top of this screen instead
        // of starting speech in the application object.
        boolean ttsEngineInstalled = SpeechUtils.isTtsEngineInstalled();
        if (ttsEngineInstalled) {
            ((ZalrotroApplication) ZalrotroApplication.getInstance()).initTts();
        } else {
            openTtsInstall();
        }
        // Starts the slide-in; the dog's frame animation begins only when it ends.
        animateDog();
        prepareData();
        // This replaces the emptyListener that initViews set on levelText. Each tap cycles the
        // background through every entry of backgroundIds and wraps to the first.
        levelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bgIndex = (bgIndex + 1) % BackgroundResources.backgroundIds.length;
                bodyLayout.setBackgroundResource(BackgroundResources.backgroundIds[bgIndex]);
                AppPrefs.setBackColor(bgIndex);
            }
        });
        languageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps round the language names; with four names, index 3 goes back to 0.
                langIndex = (langIndex + 1) % languages.length;
                languageButton.setText(languages[langIndex]);
                AppPrefs.setLanguageType(langIndex);
            }
        });
        dogImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // dogPlaying records whether the frame animation is running. Stopping it also
                // stops mediaPlayer; starting it does not touch the player.
                if (dogAnimation != null) {
                    if (dogPlaying) {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                        }
                        dogPlaying = false;
                        dogAnimation.stop();
                    } else {
                        dogPlaying = true;
                        dogAnimation.start();
                    }
                }
            }
        });

        freeCoinButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps while the panel is already open.
                if (busy)
                    return;
                // The panel opens only when the network is available; otherwise a short toast is
                // all that happens.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.makeToast(getResources().getString(R.string.network_off), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    backImage.setVisibility(View.VISIBLE);
                    freePointLayout.setVisibility(View.VISIBLE);
                    Animation animation;
                    animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down);
                    freePointLayout.startAnimation(animation);
                    showFreeOffers();
                }
            }
        });
    }
    /**
     * Slides the dog down from two of its own heights above (Y delta -2.0 relative to self) to its
     * place over 2222 ms, with an overshoot. setFillAfter keeps it at the end position.
     */
    private void animateDog() {
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, -2.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
        animation.setFillAfter(true);
        animation.setDuration(2222);
        animation.setInterpolator(this, android.R.anim.overshoot_interpolator);

        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // After the slide, the dog's frame animation starts and the start button spins once
            // around its Y axis in one second.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (dogAnimation != null) {
                    dogPlaying = true;
                    dogAnimation.start();
                }
                ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(startButton, "rotationY", 0.0F, 360.0F);
                rotateAnimator.setDuration(1000);
                rotateAnimator.start();
            }
        });
        dogImage.startAnimation(animation);
    }

    /**
     * Opens TTSInstall_Activity without a request code, so no result comes back here.
     */
    private void openTtsInstall() {

        Intent intent = new Intent();
        intent.setClass(AppContext.getContext(), TTSInstall_Activity.class);
        startActivity(intent);
    }

    /**
     * Reloads coins from AppPrefs so the field and the text agree. onResume calls it too, so coins
     * earned in other screens appear on return.
     */
    private void updateCoinDisplay() {
        coins = AppPrefs.getRelayPoint();
        coinText.setText(String.valueOf(coins));
        coinText.setBackgroundResource(R.drawable.coin);
    }

    /**
     * Reads stored settings into fields, binds the views, starts the button spins and wires the
     * listeners. It must run before anything that uses bodyLayout, languageButton, coinText,
     * soundButton or mediaPlayer.
     */
    private void initViews() {
        level = AppPrefs.getDeviceLanguage();
        mediaPlayer = new MediaPlayer();
        bodyLayout = findViewById(R.id.start_body);

        bgIndex = AppPrefs.getBackColor();

        bodyLayout.setBackgroundResource(BackgroundResources.backgroundIds[bgIndex]);

        freeCoinButton = findViewById(R.id.freecoin_btn);
        coinText = findViewById(R.id.ib_main_coin_num);
        explainText = findViewById(R.id.explain);

        updateCoinDisplay();
        backImage = findViewById(R.id.back_image);
        freePointLayout = findViewById(R.id.ll_freepoint);

        fileViews[0] = findViewById(R.id.file0);
        fileViews[1] = findViewById(R.id.file1);
        fileViews[2] = findViewById(R.id.file2);
        fileViews[3] = findViewById(R.id.file3);
        fileViews[4] = findViewById(R.id.file4);
        fileViews[5] = findViewById(R.id.file5);

        ImageButton settingButton = findViewById(R.id.ib_main_setting);
        Button studyButton = findViewById(R.id.ib_main_study);
        // The study button is hidden, yet it still gets menuListener below, which has no case for
        // its id.
        studyButton.setVisibility(View.GONE);
        startButton = findViewById(R.id.ib_main_start);

        startButton.setBackgroundResource(R.drawable.btn_start31);

        Button digitButton = findViewById(R.id.ib_main_digit);
        Button quizButton = findViewById(R.id.ib_main_quiz);
        languageButton = findViewById(R.id.icn_language);
        Button insectButton=findViewById(R.id.icn_insect);

        languages = getResources().getStringArray(R.array.explain_language);
        langIndex = AppPrefs.getLanguageType();

        // langIndex comes from AppPrefs and must be below the array's length, since it is used
        // unchecked.
        languageButton.setText(languages[langIndex]);
        dogImage = findViewById(R.id.dog_image);
        // The cast needs dog_image's background to be an AnimationDrawable; a null background
        // leaves dogAnimation null, and every use checks for that.
        dogAnimation = (AnimationDrawable) dogImage.getBackground();

        // Stopped here so the frames wait for the slide in animateDog to finish.
        if (dogAnimation != null) {
            dogAnimation.stop();
        }

        startButton.setTextColor(Color.WHITE);
        levelText = findViewById(R.id.ib_main_level);

        levelText.setText(getResources().getString(R.string.childtitle));
        soundButton = findViewById(R.id.g_dic_sound);

        ObjectAnimator rotateAnimator1 = ObjectAnimator.ofFloat(insectButton, "rotationY", 0.0F, 360.0F);
        rotateAnimator1.setDuration(1000);
        rotateAnimator1.start();

        ObjectAnimator rotateAnimator2 = ObjectAnimator.ofFloat(quizButton, "rotationY", 0.0F, 360.0F);
        rotateAnimator2.setDuration(1000);
        rotateAnimator2.start();

        settingButton.setOnClickListener(settingListener);
        startButton.setOnClickListener(startListener);
        // Placeholder only; onCreate replaces it with the background-cycling listener.
        levelText.setOnClickListener(emptyListener);
        soundButton.setOnClickListener(soundListener);
        // The button icon starts from the stored sound flag; soundListener and the default case of
        // onActivityResult keep it in step later.
        soundOn = AppPrefs.getUseSound();

        if (!soundOn) {
            soundButton.setBackgroundResource(R.drawable.n_sound_off);
        } else {
            soundButton.setBackgroundResource(R.drawable.n_sound_on);
        }
        quizButton.setOnClickListener(menuListener);
        digitButton.setOnClickListener(menuListener);
        studyButton.setOnClickListener(menuListener);
        insectButton.setOnClickListener(menuListener);
    }

    /**
     * Stops any playing media before leaving. The digit button opens Digit_Activity with no
     * result; the quiz button opens Select_Activity with request code 2 and stores current
     * position 1.
     */
    private OnClickListener menuListener = new OnClickListener() {
        public void onClick(View v) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            switch (v.getId()) {
                case R.id.ib_main_digit: {
                    Intent intent = new Intent(Start_Activity.this, Digit_Activity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.ib_main_quiz: {
                    Intent intent = new Intent(getApplicationContext(), Select_Activity.class);
                    intent.putExtra("used_tag", 0);
                    AppPrefs.setCurrentPosition(1);
                    startActivityForResult(intent, 2);
                    break;
                }
                // Insect_Activity gets the usage status for 1 as its "istate" extra and returns
                // under request code 3. It returns early to use the left slide instead of the
                // right slide below.
                case R.id.icn_insect:
                    int istate = AppUtils.getUsageStatus(1);
                    Intent insectIntent = new Intent(Start_Activity.this, Insect_Activity.class);
                    insectIntent.putExtra("istate", istate);
                    startActivityForResult(insectIntent, 3);
                    overridePendingTransition(R.anim.translate_left,
                            R.anim.normal_activity);
                    return;
                default:
                    // Unknown ids, the hidden study button among them, leave without starting
                    // anything.
                    return;
            }
            // Reached only by the digit and quiz cases, which break out of the switch.
            overridePendingTransition(R.anim.translate_right,
                    R.anim.normal_activity);
        }
    };

    /**
     * Request code 1234 makes onActivityResult reload the background and the language label, which
     * Setting_Activity may have changed.
     */
    private OnClickListener settingListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Start_Activity.this, Setting_Activity.class);
            startActivityForResult(intent, 1234);
            overridePendingTransition(R.anim.translate_left,
                    R.anim.normal_activity);
        }
    };
    /**
     * Same target and extras as the quiz button, but stores current position 0 and slides in from
     * the other side.
     */
    private OnClickListener startListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            Intent intent = new Intent(getApplicationContext(), Select_Activity.class);
            intent.putExtra("used_tag", 0);
            AppPrefs.setCurrentPosition(0);
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.translate_left,
                    R.anim.normal_activity);
        }
    };
    private OnClickListener emptyListener = new OnClickListener() {
        public void onClick(View v) {
        }
    };

    /**
     * Toggles the flag, swaps the icon and saves the choice; onDestroy reads the flag to decide
     * whether to speak.
     */
    private OnClickListener soundListener = new OnClickListener() {
        public void onClick(View v) {
            if (soundOn == false) {
                soundOn = true;
                soundButton.setBackgroundResource(R.drawable.n_sound_on);
            } else {
                soundOn = false;
                soundButton.setBackgroundResource(R.drawable.n_sound_off);
            }
            AppPrefs.setUseSound(soundOn);
        }
    };
    /**
     * Runs on every return to this screen, so the coin text catches up with points earned
     * elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateCoinDisplay();
    }

    /**
     * Decides whether the bundled data must be copied. A missing word folder counts as a first
     * run; otherwise the asset's version number is compared with the stored data version.
     */
    private void prepareData() {
        String dataRootDir = AppContext.getContext().getFilesDir().getPath();
        String wordDirPath = dataRootDir + "/Zalrotro/wordDir";
        String soundDirPath = dataRootDir + "/Zalrotro/sound";
        String imageDirPath = dataRootDir + "/Zalrotro/wordImg";

        File dirWord = new File(wordDirPath);
        File dirSound = new File(soundDirPath);
        File dirImg = new File(imageDirPath);

        // First run: the three target folders are made before the copy starts, because copyAssets
        // writes into them and does not create them.
        if (!dirWord.exists()) {
            AppPrefs.setLanguageType(0);
            dirWord.mkdirs();
            dirSound.mkdirs();
            dirImg.mkdirs();
            new AssetCopyTask().execute(0);
            // The locale string picks the level: "ko_KR" gives 1, "zh_CN" or "zh_TW" gives 2,
            // "ja_JP" gives 3. Any other locale keeps the value initViews read.
            String iLanguage = getResources().getConfiguration().locale.toString();
            if (iLanguage.equals("ko_KR")) {
                level = 1;
            }
            if (iLanguage.equals("zh_CN")) {
                level = 2;
            }
            if (iLanguage.equals("zh_TW")) {
                level = 2;
            }
            if (iLanguage.equals("ja_JP")) {
                level = 3;
            }
            // Saved so that initViews restores this level on later launches.
            AppPrefs.setDeviceLanguage(level);
            AppPrefs.setLanguageType(0);
        } else {
            // The version is read only if the earlier copy saved version.dat; otherwise it stays 0
            // and is compared as such.
            File versionFile = new File(dataRootDir + "/Zalrotro/version.dat");
            int version = 0;
            if (versionFile.exists()) {
                InputStream versionStream = null;
                try {
                    // The number comes from the bundled asset, read into a buffer sized by the
                    // stored file and trimmed before parsing.
                    versionStream = AppContext.getContext().getAssets().open("Zalrotro/version.dat");
                    byte[] buffer = new byte[(int) versionFile.length()];
                    versionStream.read(buffer);
                    version = Integer.parseInt(new String(buffer).trim());
                    versionStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Equal versions mean the stored data is current, and no copy or dialog runs. For
            // example, stored 3 against asset 4 starts a new copy.
            if (version == AppPrefs.getDataVersion()) {
                return;
            }
            new AssetCopyTask().execute(0);
        }
    }

    /**
     * Runs on AssetCopyTask's worker thread. It writes version.dat and then the wordImg, wordDir
     * and sound asset folders into internal storage, overwriting files of the same name.
     */
    private void copyAssets() {

        String dataRootDir = AppContext.getContext().getFilesDir().getPath();
        String wordDirPath = dataRootDir + "/Zalrotro/wordDir";
        String soundDirPath = dataRootDir + "/Zalrotro/sound";
        String imageDirPath = dataRootDir + "/Zalrotro/wordImg";
        // Saved as the data version only if every copy below succeeds; the parse below replaces
        // it.
        int version = 1;
        // Cleared by any failed copy, so the version is then not saved.
        boolean copied = true;
        try {
            // version.dat is copied first so that prepareData can later find it in storage.
            InputStream versionStream = AppContext.getContext().getAssets().open("Zalrotro/version.dat");
            OutputStream os = new FileOutputStream(dataRootDir + "/Zalrotro/version.dat");
            byte[] buffer = new byte[1024];
            int length;
            while ((length = versionStream.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            // Parses what the buffer holds after the loop. For a file shorter than 1024 bytes that
            // is the whole file, followed by zero bytes that trim removes, since trim drops every
            // char up to a space. For example, "7" followed by a newline parses as 7.
            version = Integer.parseInt(new String(buffer).trim());
            versionStream.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            copied = false;
        }

        // Each asset folder has its own try, so an IOException stops only the rest of that folder
        // and the other folders are still copied; the version is then left unsaved.
        try {
            String[] assetFiles = AppContext.getContext().getAssets().list("Zalrotro/wordImg");
            assert assetFiles != null;
            for (String assetFileName : assetFiles) {
                InputStream inputStream = AppContext.getContext().getAssets().open("Zalrotro/wordImg/" + assetFileName);

                // A missing target folder makes this constructor throw an IOException, which ends
                // this folder's copy and clears copied.
                OutputStream outputStream = new FileOutputStream(imageDirPath + "/" + assetFileName);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                inputStream.close();
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            copied = false;
        }

        try {
            String[] assetFiles = AppContext.getContext().getAssets().list("Zalrotro/wordDir");
            assert assetFiles != null;
            for (String assetFileName : assetFiles) {
                InputStream inputStream = AppContext.getContext().getAssets().open("Zalrotro/wordDir/" + assetFileName);

                OutputStream outputStream = new FileOutputStream(wordDirPath + "/" + assetFileName);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                inputStream.close();
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            copied = false;
        }

        try {
            String[] assetFiles = AppContext.getContext().getAssets().list("Zalrotro/sound");
            assert assetFiles != null;
            for (String assetFileName : assetFiles) {
                InputStream inputStream = AppContext.getContext().getAssets().open("Zalrotro/sound/" + assetFileName);
                OutputStream outputStream = new FileOutputStream(soundDirPath + "/" + assetFileName);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                inputStream.close();
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            copied = false;
        }
        // The data version is saved only after all three folders have been copied whole. A copy cut
        // short leaves the old version, and prepareData starts the copy again on the next launch.
        if (copied) {
            AppPrefs.setDataVersion(version);
        }
    }

	/**
	 * Inner class so it can reach loadingDialog and copyAssets. It keeps a reference to the
	 * activity while it runs, which the annotation acknowledges.
	 */
	@SuppressLint("StaticFieldLeak")
    class AssetCopyTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * The work is routed through runCopy; the result is always null and is used only to hand
         * off to onFinished.
         */
        @Override
        protected Integer doInBackground(Integer... integers) {
            return runCopy(integers);
        }

        protected Integer runCopy(Integer... params) {
            copyAssets();
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            onFinished(integer);
        }

        /**
         * Runs on the UI thread after the copy and closes the dialog that onPreExecute opened.
         */
        protected void onFinished(Integer result) {
            loadingDialog.cancel();
            super.onPostExecute(result);
        }

        /**
         * Shows the progress dialog on the UI thread before the background copy starts.
         */
        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * finish ends this screen directly, and the superclass then runs its default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Request 1234 is the settings screen, 9999 a store page opened from an offer tile. Every
     * other code, including 2 and 3 from the menu screens, reaches the default case, which
     * re-syncs the sound icon with the stored flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch(requestCode) {
            // Settings may change both the background and the language, so both are reloaded and
            // applied.
            case 1234: {
                bgIndex = AppPrefs.getBackColor();
                bodyLayout.setBackgroundResource(BackgroundResources.backgroundIds[bgIndex]);
                langIndex = AppPrefs.getLanguageType();
                languages = getResources().getStringArray(R.array.explain_language);
                languageButton.setText(languages[langIndex]);
            }
            break;
            case 9999: {
                // The range check keeps the packageNames and installed lookups in bounds, and
                // skips results that arrive when no tile was chosen.
                if (selectedIndex > -1 && selectedIndex < slotCount) {
                    // A launch intent for the package counts as proof of install. Only then are 20
                    // coins added, saved and shown with a toast.
                    if (getPackageManager().getLaunchIntentForPackage(packageNames[selectedIndex]) != null) {
                        installed[selectedIndex] = 1;
                        coins+=20;
                        AppPrefs.setRelayPoint(coins);
                        coinText.setText(String.valueOf(coins));
                        Toast.makeText(getApplicationContext(),getString(R.string.getcoin),Toast.LENGTH_SHORT).show();
                        // All install flags are joined into one digit string; showFreeOffers reads
                        // it back by character position.
                        StringBuilder strInstalls = new StringBuilder();
                        for (int i = 0; i < installed.length; i++) {
                            strInstalls.append(String.valueOf(installed[i]).trim());
                        }
                        AppPrefs.setInstallApp(strInstalls.toString());
                        }
                    // The panel closes and busy clears whether or not the app was installed.
                    backImage.setVisibility(View.GONE);
                    freePointLayout.setVisibility(View.INVISIBLE);
                    busy = false;
                }
            }
            break;
            default: {
                soundOn = AppPrefs.getUseSound();
                if (!soundOn) {
                    soundButton.setBackgroundResource(R.drawable.n_sound_off);
                } else {
                    soundButton.setBackgroundResource(R.drawable.n_sound_on);
                }
            }
            break;
        }
    }
    /**
     * Loads the stored install flags, marks as installed any offered app that can now be launched,
     * and shows the rewarded-video tile plus up to two offers not yet installed. It then wires the
     * panel's close button and its tiles.
     */
    private void showFreeOffers() {
        if (level != 1) {
            // Non-Korean levels use the English offer images from here on.
            imageIds = engImageIds;
        }
        busy = true;
        String installApps = AppPrefs.getInstallApp();
        // Counts the offers still open: the five app slots less each one found installed.
        int offerTotal = slotCount-1;
            try {
                int n = 1,i=1;
                String res;
                // Reads characters 1 to 5 of the stored string into installed[1..5], ignoring
                // character 0. For example, "1010000" sets installed[2] to 1 and the rest to 0.
                while(i<slotCount) {
                    res = installApps.substring(n, n + 1);
                    installed[i] = Integer.parseInt(res);
                    n++;
                    i++;
                }
                // An app found launchable counts as installed even if the stored flag says
                // otherwise, so it is neither offered nor counted as open.
                for(int j=1;j<slotCount;j++) {
                    if (getPackageManager().getLaunchIntentForPackage(packageNames[j]) != null) {
                        if (installed[j] == 0) {
                            installed[j] = 1;
                        }
                    }
                    if(installed[j] == 1)
                        offerTotal--;
                }
            }
            catch (Exception e) {
                // Any exception here, such as a stored string shorter than six characters, shows
                // this toast and stops the scan. Flags read before the failure stay in place.
                Toast.makeText(getApplicationContext(),"network error",Toast.LENGTH_LONG).show();
            }
        // With every offered app installed, the explanation text is hidden.
        if (offerTotal == 0) {
            explainText.setVisibility(View.GONE);
        }
        // next limits the visible offers to two, lowest index first. With installed[1..5] =
        // 1,0,1,0,0, slots 2 and 4 show, and slots 1, 3 and 5 are hidden.
        int next = 0;
        for (int i = 1; i < slotCount; i++) {
            if (next < 2)
                if (installed[i] == 0) {
                    fileViews[i].setBackgroundResource(imageIds[i]);
                    fileViews[i].setVisibility(View.VISIBLE);
                    next++;
                } else {
                    fileViews[i].setVisibility(View.GONE);
                }
            else {
                fileViews[i].setVisibility(View.GONE);
            }
        }
        // The rewarded-video tile is always shown.
        fileViews[0].setVisibility(View.VISIBLE);
        fileViews[0].setBackgroundResource(imageIds[0]);
        ImageButton closeBtn = findViewById(R.id.ib_ok);
        // Listeners are set again on each opening, replacing the previous ones.
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                busy=false;
                backImage.setVisibility(View.GONE);
                freePointLayout.setVisibility(View.INVISIBLE);
                Animation animation;
                animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up);
                freePointLayout.startAnimation(animation);
            }
        });
        // This tap clears busy whether or not an ad is shown.
        fileViews[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                busy=false;
                // Players holding more than 50 coins get a toast instead of an ad; 50 or fewer may
                // watch.
                if(coins>50)
                    Toast.makeText(getApplicationContext(),getString(R.string.enoughcoin),Toast.LENGTH_SHORT).show();
                else{
                    // If no ad has loaded yet, a new load is requested and the player is told to
                    // wait. The coins come later, in onRewarded.
                    if(rewardAd.isLoaded()) {
                        rewardAd.show();
                        busy = false;
                    }else {
                        loadRewardAd();
                        Toast.makeText(getApplicationContext(), getString(R.string.waitad),Toast.LENGTH_SHORT).show();
                    }
                }
            }});
        // Each offer tile stores its slot and opens that package's store page for request 9999.
        // The market: scheme is tried first, and the https page is used if no activity handles it.
        fileViews[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 1;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageNames[selectedIndex]));
                    startActivityForResult(intent, 9999);
                    } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageNames[selectedIndex]));
                    startActivityForResult(intent, 9999);
                }
            }
        });

        fileViews[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 2;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageNames[selectedIndex]));
                    startActivityForResult(intent, 9999);
                    } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageNames[selectedIndex]));
                    startActivityForResult(intent, 9999);
                }
            }
        });

        fileViews[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 3;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageNames[selectedIndex]));
                    startActivityForResult(intent, 9999);
                    } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageNames[selectedIndex]));
                    startActivityForResult(intent, 9999);
                }
            }
        });

        fileViews[4].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 4;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageNames[selectedIndex]));
                    startActivityForResult(intent, 9999);
                } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageNames[selectedIndex]));
                    startActivityForResult(intent, 9999);
                }
            }
        });
        fileViews[5].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 5;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageNames[selectedIndex]));
                    startActivityForResult(intent, 9999);
                } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageNames[selectedIndex]));
                    startActivityForResult(intent, 9999);
                }
            }
        });
    }

    /**
     * Gets the rewarded-video instance and sets its listener. onRewarded adds 50 coins and saves
     * them at once, and closing an ad loads the next one, so a later tap usually finds one ready.
     */
    private void initRewardAd() {
        rewardAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                switch (i) {
                }
            }

            // Credits 50 coins to the in-memory count and to AppPrefs together, so onResume's
            // reload does not undo it.
            @Override
            public void onRewarded(RewardItem rewardItem) {
                coins += 50;
                AppPrefs.setRelayPoint(coins);
                coinText.setText(String.valueOf(coins));
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            // Loads the next ad straight away after one is closed.
            @Override
            public void onRewardedVideoAdClosed() {
                loadRewardAd();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Toast.makeText(getApplicationContext(), "VideoAdLeftApplication", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoCompleted() {
                Toast.makeText(getApplicationContext(), getString(R.string.getcoin50),Toast.LENGTH_SHORT).show();
            }
        });
        // The first load starts here, during onCreate.
        loadRewardAd();
    }

    /**
     * Uses the ad unit id from the admob_reward_id string resource.
     */
    private void loadRewardAd() {
        rewardAd.loadAd(getString(R.string.admob_reward_id), new AdRequest.Builder().build());
    }

    /**
     * Stops the dog frames and releases mediaPlayer. If sound is on, it speaks the closing phrase
     * at rate 0.9 in the current level's language.
     */
    @Override
    protected void onDestroy() {
        if(dogAnimation!=null){
            dogAnimation.stop();
            dogAnimation=null;
        }
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        if(soundOn){
            SpeechUtils.speak(getResources().getString(R.string.lastcomment),0.9f,level);
        }
        // The one-second countdown (ticks every 500 ms) stops speech when it finishes, so the
        // closing phrase gets about one second of playback after the activity is gone.
        CountDownTimer timer = new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                SpeechUtils.stopSpeech();
            }
        };
        timer.start();
        super.onDestroy();
    }
}
