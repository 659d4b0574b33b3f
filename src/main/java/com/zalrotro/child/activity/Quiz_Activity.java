/*
 * Runs a picture quiz in which a word is shown, and optionally spoken, and the player taps the one
 * of four images that matches it. onCreate reads the level and preferences, builds a pool of entry
 * numbers for that level, and fills the four options from it. Each correct tap enlarges the answer
 * image, and when that animation ends the next question is loaded and the options slide back in.
 * Entries are read with AppUtils.readDataEntry and a column number: column 4 gives the image
 * entry, column 5 a sentence, and the language setting picks the word column.
 */
package com.zalrotro.child.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalrotro.child.BackgroundResources;
import com.zalrotro.child.AppContext;
import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.child.utils.AppUtils;
import com.zalrotro.child.utils.SpeechUtils;
import com.zalrotro.child.utils.ViewCleaner;
import com.zalrotro.korea.study.basic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Quiz_Activity extends Activity
{
	private RelativeLayout bodyLayout;
	private RelativeLayout bodyBackLayout;
	/**
	 * Slot order 0..3 matches the layout ids ib_main_image0..3, which animateOptionById relies on
	 * when it maps a tapped id back to a slot.
	 */
	private ImageView[] optionImages = new ImageView[4];
	private TextView problemText;
	
	/**
	 * Slot (0..3) holding the correct image for the current question; compared against the tapped
	 * slot in optionClickListener.
	 */
	private int answerIndex;
	/**
	 * Data entry number of the correct answer, used later to fetch its image and sentence.
	 */
	private int answerNumber;
	
	private Context context;
	
	private String currentWord;
	/**
	 * Kept in a field so the delayed timer in playWrongFeedback can speak the word of the wrong
	 * option after the click handler returns.
	 */
	private String wrongWord;
	private String userName;

	private ImageView maxImage;

	private String[] friendNames;
	private int poolSize = 0;
	private int poolIndex = 0;
	private int level = 0;
	private int language =  AppPrefs.getLanguageType();
	private int sentenceMode =  AppPrefs.getDeviceLanguage();
	/**
	 * Replaced in loadViews by the eachlevel_size resource, indexed by level.
	 */
	private int[] levelSizes = new int[4];
	/**
	 * Holds the entry numbers for the current level, so no level size may exceed 1000.
	 */
	private int[] numberPool = new int[1000];

	private String[] optionWords = new String[4];
	private CountDownTimer timer;
	private SoundPool soundPool;
	private boolean soundOn = false;
	
	private AdView adView;
	
	/**
	 * One listener serves all four option images and tells them apart by view id.
	 */
	private View.OnClickListener optionClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Plays the point animation on the tapped image and returns its slot, which is then
			// checked against answerIndex.
			int clickedIndex = animateOptionById(v.getId());
			if (clickedIndex == answerIndex) 
			{
				if (soundOn)
				{
					SpeechUtils.speak(currentWord, 1.0f, language);
				}
				showCorrectImage();
			}
			else 
			{
				wrongWord = optionWords[clickedIndex];
				playWrongFeedback();
			}
		}
	};
	
/* Helpers */

	private int animateOptionById(int viewId) {
		Animation pointAnim = AnimationUtils.loadAnimation(context,
				R.anim.point_ani);

		// Any id not listed, including ib_main_image0, falls through to slot 0.
		int index = 0;
		switch (viewId) {
			case R.id.ib_main_image1: index=1; break;
			case R.id.ib_main_image2: index=2; break;
			case R.id.ib_main_image3: index=3; break;
		}
		optionImages[index].startAnimation(pointAnim);
		return index;
	}

	/* Pool builder */

	private void buildNumberPool() {
		// Levels use blocks of one hundred entry numbers: level 2 with size 30 gives start 201 and
		// end 231, so the pool holds 201..230.
		int start = level * 100 + 1;
		int end = start + levelSizes[level];
		poolIndex = 0;
		// poolSize ends as the last filled index, not the count: 30 numbers leave it at 29.
		poolSize = -1;

		for (int i = start; i < end; i++) {
			numberPool[++poolSize] = i;
		}

		// Level 7 keeps its entries in ascending order; every other level is shuffled through a
		// temporary list.
		if (level != 7) {
			List<Integer> tempList = new ArrayList<>();
			for (int j = 0; j <= poolSize; j++) {
				tempList.add(numberPool[j]);
			}
			Collections.shuffle(tempList);
			for (int k = 0; k <= poolSize; k++) {
				numberPool[k] = tempList.get(k);
			}
		}
	}

	/* Slide-in animation */

	private void slideInView(final View targetView, int delay) {
		// Starts one parent height below the final position and moves up to it.
		TranslateAnimation slideAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);

		// Fill-after keeps the view at its end position, and the view is only made visible once
		// the delayed start actually begins.
		slideAnim.setFillAfter(true);
		slideAnim.setDuration(666);
		slideAnim.setStartOffset(delay);
		slideAnim.setInterpolator(this, android.R.anim.overshoot_interpolator);

		slideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation anim) {
				targetView.setVisibility(View.VISIBLE);
			}
			@Override public void onAnimationEnd(Animation anim) {}
			@Override public void onAnimationRepeat(Animation anim) {}
		});

		targetView.startAnimation(slideAnim);
	}

	/* Question setup */

	private void showNextQuestion() {
		Random rng = new Random();
		int[] optionNums = new int[4];

		// Step between the distractors, 1..4, so they are spread across the pool rather than taken
		// from adjacent slots.
		int offset = rng.nextInt(4) + 1;

		// poolIndex is advanced before use and wraps to 0 once it passes poolSize, so questions
		// walk through the pool in order.
		optionNums[0] = numberPool[++poolIndex > poolSize ? (poolIndex = 0) : poolIndex];

		for (int i = 1; i < 4; i++) {
			// With poolSize 29, poolIndex 27 and offset 3, the distractors come from slots
			// 30%29=1, 33%29=4 and 36%29=7.
			optionNums[i] = numberPool[(poolIndex + i * offset) % poolSize];
		}

		// The current pool entry, held in optionNums[0], is swapped into a random slot so the
		// answer position varies; after the swap optionNums[correctSlot] is that entry.
		int correctSlot = rng.nextInt(4);
		int temp = optionNums[correctSlot];
		optionNums[correctSlot] = optionNums[0];
		optionNums[0] = temp;

		try {
			for (int j = 0; j < 4; j++) {
				optionImages[j].setVisibility(View.VISIBLE);
				String imageEntry = AppUtils.readDataEntry(optionNums[j], 4);
				optionWords[j] = AppUtils.readDataEntry(optionNums[j], language);
				String imageRef = AppUtils.extractPreImage(imageEntry);

				// extractPreImage returns "-1" when the entry has no image, and the slot is then
				// left blank.
				if (imageRef.equals("-1")) {
					optionImages[j].setImageBitmap(null);
				} else {
					Bitmap bmp = BitmapFactory.decodeFile(imageRef);
					optionImages[j].setScaleType(ImageView.ScaleType.FIT_XY);
					// The old bitmap is detached before the new one is set.
					optionImages[j].setImageBitmap(null);
					optionImages[j].setImageBitmap(bmp);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Word and answer are set after the images, so currentWord always matches the option at
		// answerIndex.
		answerNumber = optionNums[correctSlot];
		currentWord = AppUtils.readDataEntry(answerNumber, language);
		problemText.setText(currentWord);

		answerIndex = correctSlot;

		if (soundOn) {
			SpeechUtils.speak(currentWord, 1.0f, language);
		}

		// Body is shown again here because showCorrectImage hides it during the enlarge animation.
		bodyLayout.setVisibility(View.VISIBLE);
	}

	private void speakSentence() {
		// Column 5 holds a sentence whose AAA..DDD markers are replaced, literally, by the nickname
		// joined with the matching friend name.
		String sentence = AppUtils.readDataEntry(answerNumber, 5)
				.replace("AAA", userName + friendNames[0])
				.replace("BBB", userName + friendNames[1])
				.replace("CCC", userName + friendNames[2])
				.replace("DDD", userName + friendNames[3]);
		SpeechUtils.speak(sentence, 1.1f, 5);
	}

	/**
	 * Shows the answer image full size, then hides the quiz body while the maxrunning animation
	 * runs; its end handler brings the body back, loads the next question and slides all four
	 * options in with their own delays.
	 */
	private void showCorrectImage() {
		String lookup = AppUtils.extractPreImage(
				AppUtils.readDataEntry(answerNumber, 4));
		Bitmap bmp = BitmapFactory.decodeFile(lookup);

		// Stops any slide or point animations still running on the options before they are hidden.
		clearAnimations();

		maxImage.setScaleType(ImageView.ScaleType.FIT_XY);
		maxImage.setImageBitmap(null);
		maxImage.setImageBitmap(bmp);

		// The sentence is only spoken when sound is on and the device language setting equals 1.
		if (soundOn && sentenceMode == 1) {
			speakSentence();
		}

		Animation expandAnim = AnimationUtils.loadAnimation(context, R.anim.maxrunning);
		expandAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation anim) {
				bodyLayout.setVisibility(View.INVISIBLE);
				bodyBackLayout.setVisibility(View.INVISIBLE);
				maxImage.setVisibility(View.VISIBLE);
			}
			@Override public void onAnimationEnd(Animation anim) {
				maxImage.setVisibility(View.INVISIBLE);
				bodyBackLayout.setVisibility(View.VISIBLE);
				showNextQuestion();
				for (int k = 0; k < 4; k++) {
					slideInView(optionImages[k], randomDelay());
				}
			}
			@Override public void onAnimationRepeat(Animation anim) {}
		});

		maxImage.startAnimation(expandAnim);
	}

	/* Wrong answer feedback */

	private void playWrongFeedback() {
		if (soundOn) {
			// The click sample is loaded on every wrong tap; the load-complete listener registered
			// in onCreate also plays a sample once it has loaded.
			int soundId = soundPool.load(this, R.raw.click, 1);
			soundPool.play(soundId, 0.5f, 0.5f, 0, 0, 2.0f);
		}

		// A single 500 ms countdown delays speaking the wrong word so it follows the click sound.
		new CountDownTimer(500, 250) {
			@Override public void onTick(long remaining) {}
			@Override public void onFinish() {
				if (soundOn) {
					SpeechUtils.speak(wrongWord, 1.0f, language);
				}
			}
		}.start();
	}

	/* Timer */

	private void startRotateTimer() {
		// Runs for 20 minutes, ticking every 2 seconds; each tick spins one random option a full
		// turn about its vertical axis in 1 second. The timer is only created here; onCreate
		// starts it.
		timer = new CountDownTimer(1200000, 2000) {
			@Override public void onTick(long remaining) {
				Random rng = new Random();
				int idx = rng.nextInt(4);
				ObjectAnimator flip = ObjectAnimator.ofFloat(
						optionImages[idx], "rotationY", 0, 360);
				flip.setDuration(1000);
				flip.start();
			}
			@Override public void onFinish() {}
		};
	}

	/* Setup */

	private void loadViews() {
		userName = AppPrefs.getNickName().trim();
		// Chooses between two friend-name arrays depending on whether AppUtils.hasFinalConsonant
		// reports one for the trimmed nickname.
		if (AppUtils.hasFinalConsonant(userName))
			friendNames = getResources().getStringArray(R.array.friend_name1);
		else
			friendNames = getResources().getStringArray(R.array.friend_name);

		soundOn = AppPrefs.getUseSound();

		levelSizes = getResources().getIntArray(R.array.eachlevel_size);

		int backId = AppPrefs.getBackColor();

		bodyBackLayout = findViewById(R.id.g_rl_body_back);
		RelativeLayout gameBody = findViewById(R.id.game_body);
		// The saved background color preference is used as an index into
		// BackgroundResources.backgroundIds.
		gameBody.setBackgroundResource(BackgroundResources.backgroundIds[backId]);

		bodyLayout = findViewById(R.id.g_rl_body);

		optionImages[0] = findViewById(R.id.ib_main_image0);
		optionImages[1] = findViewById(R.id.ib_main_image1);
		optionImages[2] = findViewById(R.id.ib_main_image2);
		optionImages[3] = findViewById(R.id.ib_main_image3);
		problemText = findViewById(R.id.problem_word);
		maxImage = findViewById(R.id.maximage);
	}

	private void setupListeners() {
		optionImages[0].setOnClickListener(optionClickListener);
		optionImages[1].setOnClickListener(optionClickListener);
		optionImages[2].setOnClickListener(optionClickListener);
		optionImages[3].setOnClickListener(optionClickListener);

		// Listeners must be set after loadViews has filled optionImages.
		clearAnimations();
	}

	private void clearAnimations() {
		optionImages[0].clearAnimation();
		optionImages[1].clearAnimation();
		optionImages[2].clearAnimation();
		optionImages[3].clearAnimation();
	}

	private void enableOptions() {
		optionImages[0].setEnabled(true);
		optionImages[1].setEnabled(true);
		optionImages[2].setEnabled(true);
		optionImages[3].setEnabled(true);
	}

	private int randomDelay() {
		// Gives a start offset from 222 to 554 ms, so the four options arrive at different times.
		return new Random().nextInt(333) + 222;
	}

	private void startIntroAnimation() {
		// Drops the first option from five of its own heights above; when that animation starts,
		// all four options are sent to slideInView.
		TranslateAnimation dropAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -5f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);

		dropAnim.setFillAfter(true);
		dropAnim.setDuration(2333);
		dropAnim.setInterpolator(this, android.R.anim.overshoot_interpolator);
		dropAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation anim) {
				slideInView(optionImages[0], randomDelay());
				slideInView(optionImages[1], randomDelay());
				slideInView(optionImages[2], randomDelay());
				slideInView(optionImages[3], randomDelay());
			}
			@Override public void onAnimationEnd(Animation anim) {}
			@Override public void onAnimationRepeat(Animation anim) {}
		});

		optionImages[0].startAnimation(dropAnim);
	}
	
/* Ads */
	
	private void loadAd() {
		Bundle params = new Bundle();
		// Network extras ask AdMob to limit ads to the PG content rating.
		params.putString("max_ad_content_rating", "PG");

		AdRequest request = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, params)
				.build();

		adView.loadAd(request);
		// The listener is attached after the request is sent, and none of its callbacks change
		// state.
		adView.setAdListener(new AdListener() {
			@Override public void onAdLeftApplication() {}
			@Override public void onAdFailedToLoad(int errorCode) {
				switch (errorCode) {
					default:
						return;
				}
			}
			@Override public void onAdLoaded() {}
			@Override public void onAdClosed() {
				super.onAdClosed();
			}
			@Override public void onAdOpened() {}
		});
	}

/* Lifecycle */

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The theme is set before super.onCreate so it applies when the layout is inflated.
		setTheme(R.style.Theme_MainA);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.quiz_activity);
        
     // GET ApplicationContext
 		context = AppContext.getContext();
 		// Level must be read before buildNumberPool, which indexes levelSizes and the pool blocks
 		// with it.
 		level = AppPrefs.getWordLevel();
 	
        loadViews();
        setupListeners();
        adView = findViewById(R.id.adView);
        loadAd();
        // The pool must exist before showNextQuestion reads from it.
        buildNumberPool();
        showNextQuestion();
        enableOptions();
        startIntroAnimation();
        // startRotateTimer only builds the timer, so the start call that follows is what sets it
        // running.
        startRotateTimer();
        timer.start();

        // Created after the first question is shown; it is only used by playWrongFeedback, which
        // runs on a tap.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,int status) 
			{
				// Every sample the pool finishes loading is played here.
				soundPool.play(sampleId, 100, 100, 1, 0, 1f);
			}
		});

		problemText.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Tapping the word animates it and repeats it aloud when sound is on.
				Animation pointAnim = AnimationUtils.loadAnimation(context,	R.anim.sentence_ani);
				problemText.startAnimation(pointAnim);
				if (soundOn) 
				{
					SpeechUtils.speak(currentWord, 1.0f, language);
				}
			}
		});
	}

	@Override
	protected void onDestroy() 
	{
		// Animations are cleared before the option array is dropped, since clearAnimations reads
		// it.
		clearAnimations();
		optionImages=null;
		if(timer !=null)
		{
			timer.cancel();
			timer = null;
		}
		if(soundPool !=null)
		{
			soundPool.release();
		}
		// ViewCleaner.clean is given the whole decor view before the activity is torn down.
		ViewCleaner.clean(getWindow().getDecorView());
		super.onDestroy();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// The study count is only raised when the player has gone past ten questions in this
			// session.
			if(poolIndex>10)
			{
				int num = AppPrefs.getStudyNumber();
				AppPrefs.setStudyNumber(++num);
			}
			finish();
			overridePendingTransition(R.anim.normal_activity,R.anim.leftout_activity);
		}
	// The event still reaches the superclass after finish has been requested.
	return super.onKeyDown(keyCode, event);
	}

}
