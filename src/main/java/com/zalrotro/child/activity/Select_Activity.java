/*
 * Shows a category picker with a logo and eight picture buttons, then opens a study or quiz screen
 * for the category the user taps. onCreate reads preferences, sets the locale, fills the buttons
 * with random pictures, requests an ad, may speak a prompt, and runs an intro animation that ends
 * by starting the idle timer. An image tap animates the button, plays a click and starts a 1.5
 * second click timer. When that timer finishes it stores the category through AppPrefs and starts
 * the next activity with request 1024, and that activity's return closes this screen. The idle
 * timer swaps one random picture every 4.5 seconds until an image tap cancels it.
 */
package com.zalrotro.child.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalrotro.child.AppContext;
import com.zalrotro.child.BackgroundResources;
import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.child.utils.SpeechUtils;
import com.zalrotro.child.utils.ViewCleaner;
import com.zalrotro.korea.study.basic.R;

import java.util.Locale;
import java.util.Random;

public class Select_Activity extends Activity {   

	private Context context; 
	private AdView adView;
	private ImageView logoView; 
	private ImageView menuView; 
	private ImageButton image1Button; 
	private ImageButton image2Button; 
	private ImageButton image3Button; 
	private ImageButton image4Button; 
	private ImageButton image5Button; 
	private ImageButton image6Button; 
	private ImageButton image7Button; 
	private ImageButton image8Button; 
		
	/**
	 * Logo drawables; randomizeImageBackgrounds always sets entry 1 on the logo.
	 */
	private int[] logoImages = {
		R.drawable.img_zalrotro_logo_normal,
		R.drawable.img_zalrotro_logo_spring,
		R.drawable.img_zalrotro_logo_summer,
		R.drawable.img_zalrotro_logo_winter,
		R.drawable.img_zalrotro_logo_fall
	};
	
	/**
	 * Prompt text chosen by loadComments and passed to SpeechUtils.speak.
	 */
	private String comment; 
	/**
	 * Category position from animateSelectedImage, written as the word level when the click timer
	 * finishes. Buttons do not map in order: button 1 gives 5 and button 5 gives 0.
	 */
	private int selectedIndex = 0; 		
	/**
	 * Read once when the activity is built. 1, 2 and 3 pick ko, zh and ja in applyLocale, and any
	 * other value picks en. The same value goes to SpeechUtils.speak.
	 */
	private int language = AppPrefs.getDeviceLanguage();
    /**
     * Rebuilt on every image tap, so only the most recent one can launch an activity.
     */
    private CountDownTimer clickTimer;    
    /**
     * Built at the end of onCreate. It is started by the end of the intro animation, by onResume
     * and by a logo tap.
     */
    private CountDownTimer idleTimer;
    private int clickCount = 0;
    private SoundPool soundPool;
    
	/**
	 * From AppPrefs.getUseSound; when false, no prompt is spoken.
	 */
	private boolean speechEnabled = false;
	private int mode = 0;
	/**
	 * From AppPrefs.getUseWord.
	 */
	private boolean hintEnabled = false; 
	
	/**
	 * One listener shared by all eight image buttons.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {

			Animation anim = AnimationUtils.loadAnimation(context, R.anim.image_shake);
			logoView.startAnimation(anim);

			// Cancelling the pending timer restarts the 1.5 s countdown on each tap, so the last
			// tap wins. Tapping button 1 and then button 2 within a second opens category 1, not
			// 5.
			if(clickTimer != null) {
				clickTimer.cancel(); 
				clickTimer = null;
			}
			
			selectedIndex = animateSelectedImage(v.getId()); 
			createClickTimer(); 
			clickTimer.start();
			// Stops the idle picture swaps so the tapped picture stays as it is while the launch
			// is pending.
			idleTimer.cancel();
	
		}		
		
	};
	
	// animates the tapped image and returns the category position it stands for
	private int animateSelectedImage(int id)
	{
		// Returned unchanged for an id outside the eight cases.
		int index = 1; 
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.point_ani);	
			
		switch(id)
		{
		case R.id.ib_main_image1 :
			image1Button.startAnimation(anim);
			index = 5;
			break;
			
		case R.id.ib_main_image2 :
			image2Button.startAnimation(anim);
			index = 1; 
			break; 
			
		case R.id.ib_main_image3 :
			image3Button.startAnimation(anim);
			index = 4;
			break; 
			
		case R.id.ib_main_image4 :
			image4Button.startAnimation(anim);
			index = 6;
			break; 
			
		case R.id.ib_main_image5 :
			image5Button.startAnimation(anim);
			index = 0;
			break; 
			
		case R.id.ib_main_image6 :
			image6Button.startAnimation(anim);
			index = 7;
			break; 
			
		case R.id.ib_main_image7 :
			image7Button.startAnimation(anim);
			index = 2;
			break; 
			
		case R.id.ib_main_image8 :
			image8Button.startAnimation(anim);
			index = 3;
			break; 			
		}
		
		if(hintEnabled) {
			
			
		}
		
		// Loads the click sample again on every tap and plays the returned id at half volume and
		// rate 2. The load-complete listener set in onCreate also plays each sample once it has
		// loaded.
		soundPool.play(soundPool.load(this, R.raw.click, 1), 0.5F, 0.5F, 0, 0, 2); 

		return index; 
	}

	private void loadComments()
	{
		// Start_Activity writes the mode as the current position: 1 from its quiz button picks
		// the quiz text, any other value keeps the main text. The same mode later chooses between
		// Study_Activity and Quiz_Activity, so this must run before a click timer can finish.
		mode = AppPrefs.getCurrentPosition();
		String mainText = getResources().getString(R.string.main_comments);
		
		if(mode == 1){
			
			mainText = getResources().getString(R.string.quiz_comments);
		}
		
		comment = mainText;
	}
		
	/**
	 * Slides a view up from one parent height below its place to its layout position in 666 ms,
	 * starting after startOffset ms, with an overshoot. The view becomes visible only when the
	 * slide actually begins.
	 */
	private void animateViewIn(final View view, int startOffset)
	{
		
		TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f); 			
		// Keeps the view at its end position once the animation is over.
		animate.setFillAfter(true); 
		animate.setDuration(666);
		animate.setStartOffset(startOffset);
		animate.setInterpolator(this, android.R.anim.overshoot_interpolator);
		animate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {	
			}

			@Override
			public void onAnimationRepeat(Animation animation) {				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}	
			
		});
		view.startAnimation(animate);
	}
	
	/**
	 * Resolves a drawable per button by building a name with a random suffix and looking it up
	 * with getIdentifier. For example, rand.nextInt(6) yields selectinsect0 through selectinsect5.
	 * If a name has no drawable, getIdentifier returns 0, and setBackgroundResource(0) removes the
	 * background.
	 */
	private void randomizeImageBackgrounds() {
		Random rand = new Random();			
		logoView.setBackgroundResource(logoImages[1]);
		String imageName = "selectinsect" + rand.nextInt(6);
		int imageResource = getResources().getIdentifier(imageName, "drawable", this.getPackageName());
		image1Button.setBackgroundResource(imageResource);
		imageName = "animal" + rand.nextInt(5); 
		imageResource = getResources().getIdentifier(imageName, "drawable", this.getPackageName());		
		image2Button.setBackgroundResource(imageResource);
		imageName = "bird" + rand.nextInt(4); 
		imageResource = getResources().getIdentifier(imageName, "drawable", this.getPackageName());		
		image3Button.setBackgroundResource(imageResource);
		imageName = "life" + rand.nextInt(3); 
		imageResource = getResources().getIdentifier(imageName, "drawable", this.getPackageName());		
		image4Button.setBackgroundResource(imageResource); 
		imageName = "food" + rand.nextInt(4); 
		imageResource = getResources().getIdentifier(imageName, "drawable", this.getPackageName());		
		image5Button.setBackgroundResource(imageResource); 
		imageName = "nation" + rand.nextInt(4); 
		imageResource = getResources().getIdentifier(imageName, "drawable", this.getPackageName());		
		image6Button.setBackgroundResource(imageResource); 
		imageName = "ride" + rand.nextInt(5); 
		imageResource = getResources().getIdentifier(imageName, "drawable", this.getPackageName());		
		image7Button.setBackgroundResource(imageResource); 
		imageName = "job" + rand.nextInt(5); 
		imageResource = getResources().getIdentifier(imageName, "drawable", this.getPackageName());		
		image8Button.setBackgroundResource(imageResource); 		
	}
	
	/**
	 * A 1500 ms countdown in which only onFinish acts. It must be started after it is created, as
	 * imageClickListener does.
	 */
	private void createClickTimer()
	{
		clickTimer = new CountDownTimer(1500, 100) {

			@Override
			public void onFinish() {
				
				// the category that Study_Activity and Quiz_Activity read as the word level
				AppPrefs.setWordLevel(selectedIndex);
				
				// start the targeted activity
				Intent toActivity;
				
				// Mode 0 opens Study_Activity and any other value opens Quiz_Activity. So a mode
				// other than 0 or 1 opens the quiz, while loadComments still picks the main text
				// for it.
				if(mode == 0)
				{
					toActivity = new Intent(Select_Activity.this, Study_Activity.class);
				}
				else
				{
					toActivity = new Intent(Select_Activity.this, Quiz_Activity.class);
				}
									
				// Request code 1024 is matched in onActivityResult, so returning from the opened
				// screen also closes this one.
				startActivityForResult(toActivity, 1024);
				Select_Activity.this.overridePendingTransition(R.anim.translate_right, R.anim.normal_activity);
			}

			@Override
			public void onTick(long arg0) {				
			}			
		};
	}
        
    private void initViews()
    {            	
    	// Runs first so that strings read later, such as those in loadComments, come from the
    	// chosen locale.
    	applyLocale(); 
    	
        RelativeLayout menuLayout = findViewById(R.id.select_body);
        // getBackColor gives the index into BackgroundResources.backgroundIds.
        menuLayout.setBackgroundResource(BackgroundResources.backgroundIds[AppPrefs.getBackColor()]);

        speechEnabled = AppPrefs.getUseSound();
		hintEnabled = AppPrefs.getUseWord(); 		
    	
		logoView = findViewById(R.id.iv_main_zalrotro);
		menuView = findViewById(R.id.g_rl_menu); 
		image1Button = findViewById(R.id.ib_main_image1); 
		image2Button = findViewById(R.id.ib_main_image2); 
		image3Button = findViewById(R.id.ib_main_image3); 
		image4Button = findViewById(R.id.ib_main_image4); 
		image5Button = findViewById(R.id.ib_main_image5); 
		image6Button = findViewById(R.id.ib_main_image6); 
		image7Button = findViewById(R.id.ib_main_image7); 
		image8Button = findViewById(R.id.ib_main_image8); 
		
		randomizeImageBackgrounds(); 
    }   
    
    private void bindClickListeners()
    {
		image1Button.setOnClickListener(imageClickListener);
		image2Button.setOnClickListener(imageClickListener);
		image3Button.setOnClickListener(imageClickListener);
		image4Button.setOnClickListener(imageClickListener);
		image5Button.setOnClickListener(imageClickListener);
		image6Button.setOnClickListener(imageClickListener);
		image7Button.setOnClickListener(imageClickListener);
		image8Button.setOnClickListener(imageClickListener);	
		
		// Drops any animation left on the logo and buttons before the intro animation starts.
		clearAnimations(); 	
    }
    
    private void clearAnimations()
    {
		logoView.clearAnimation();
		image1Button.clearAnimation();
		image2Button.clearAnimation();
		image3Button.clearAnimation();
		image4Button.clearAnimation();
		image5Button.clearAnimation();
		image6Button.clearAnimation();
		image7Button.clearAnimation();
		image8Button.clearAnimation();    	
    }
    
    /**
     * Makes the logo and all eight buttons tappable before the intro animation runs.
     */
    private void enableButtons()
    {
		logoView.setEnabled(true);
		image1Button.setEnabled(true);
		image2Button.setEnabled(true);
		image3Button.setEnabled(true);
		image4Button.setEnabled(true);
		image5Button.setEnabled(true);
		image6Button.setEnabled(true);
		image7Button.setEnabled(true);
		image8Button.setEnabled(true);
    }
    
    private int randomDelay()
    {
        Random rng = new Random();
        // nextInt(333) gives 0 to 332, so the delay ranges from 222 to 554 ms. This spreads the
        // buttons' slide-in start times.
        return 222 + rng.nextInt(333);    	
    }
    
	/**
	 * Drops the logo from five of its own heights above into place over 2333 ms. When the drop
	 * starts, the logo shows and each button slides in after its own random delay. When it ends,
	 * the menu view spins once about the Y axis in 1 s and the idle timer starts.
	 */
	private void startIntroAnimation()
    {
		TranslateAnimation animate = new  TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -5.0f, Animation.RELATIVE_TO_SELF, 0.0f); 
		animate.setFillAfter(true); 
		animate.setDuration(2333);
		animate.setInterpolator(this, android.R.anim.overshoot_interpolator);
		
		animate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {	
				
				ObjectAnimator.ofFloat(menuView, "rotationY", new float[]{0, 360}).setDuration(1000).start();
				
				// idleTimer is assigned later in onCreate than this animation is started, and the
				// end callback only runs once the 2333 ms drop has finished.
				if(idleTimer != null)
				{
					idleTimer.start();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
				// show the logo and slide the images in
				logoView.setVisibility(View.VISIBLE); 
				animateViewIn(image1Button, randomDelay());
				animateViewIn(image2Button, randomDelay());
				animateViewIn(image3Button, randomDelay());
				animateViewIn(image4Button, randomDelay());
				animateViewIn(image5Button, randomDelay());
				animateViewIn(image6Button, randomDelay());
				animateViewIn(image7Button, randomDelay());
				animateViewIn(image8Button, randomDelay());
			}	
			
		});
		logoView.startAnimation(animate);	
		
    }
    
    private void applyLocale()
    {
       	String lang = "en";
    	
    	switch(language)
    	{
    	case 1 :
    		lang = "ko"; 
    		break; 
    		
    	case 2 :
    		lang = "zh"; 
    		break;
    		
    	case 3 :
    		lang = "ja"; 
    		break;
    	}
    	
		// Sets the process default locale and updates the base context's resource configuration,
		// so getString returns text in that language.
		Locale locale = new Locale(lang); 
		Locale.setDefault(locale);
		Configuration config = new Configuration(); 
		config.locale = locale; 
		getBaseContext().getResources().updateConfiguration(config, 
		getBaseContext().getResources().getDisplayMetrics());				
    }    
    
	private void loadAd()
	{
        Bundle extras = new Bundle();
        // Asks AdMob for ads no higher than the PG content rating.
        extras.putString("max_ad_content_rating", "PG");

        AdRequest adRequest = new AdRequest.Builder()
        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
        .build();
        
        adView.loadAd(adRequest);		
		
		// The listener's callbacks take no action. onAdClosed only calls the base class.
		adView.setAdListener(new AdListener(){ 
			
			@Override
			public void onAdLoaded()
			{
			
			}
			
			@Override
			public void onAdFailedToLoad(int errCode)
			{ 
				switch(errCode)
				{						 
				}
				
			}
			
			@Override
			public void onAdOpened()
			{
			
			}
			
			@Override
			public void onAdClosed()
			{ 
				super.onAdClosed(); 
			}
			
			@Override
			public void onAdLeftApplication()
			{
			
			}
		});
		
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);

		// Closes this screen for any result code once the study or quiz screen returns, using the
		// same exit animation as the back key.
		if(requestCode == 1024)
		{			
			finish();
			overridePendingTransition(R.anim.normal_activity, R.anim.rightout_activity);   				
		}

	}	
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is set before super.onCreate so the window is built with it.
		setTheme(R.style.Theme_MainA); 
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.select_activity);  
		
        // Application context, used in the click handlers to load animations.
        context = AppContext.getContext();        
        
        // main
        initViews(); 
        bindClickListeners();

        // ad
		adView = findViewById(R.id.adView); 
        loadAd();         

        // load comments 
        loadComments();
        // Speaks the prompt loaded just above, at rate 0.9, in the chosen language.
        if(speechEnabled) {
        	SpeechUtils.speak(comment, 0.9F, language);
        }  
        
        enableButtons(); 
        startIntroAnimation(); 
        
        // Up to 5 streams at once on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				
		        // Plays every sample as soon as it has loaded, with priority 1, no loop and normal
		        // rate.
		        soundPool.play(sampleId, 100, 100, 1, 0, 1f);   				
			}
			
		});
        
		// A logo tap pauses the idle timer, gives all eight buttons new pictures and slides them
		// in again, speaks the prompt if sound is on, and then restarts the idle timer.
		logoView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {

				idleTimer.cancel(); 
				clearAnimations(); 
				randomizeImageBackgrounds(); 
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.sentence_ani);
				logoView.startAnimation(anim);

				animateViewIn(image1Button, randomDelay());
				animateViewIn(image2Button, randomDelay());
				animateViewIn(image3Button, randomDelay());
				animateViewIn(image4Button, randomDelay());
				animateViewIn(image5Button, randomDelay());
				animateViewIn(image6Button, randomDelay());
				animateViewIn(image7Button, randomDelay());
				animateViewIn(image8Button, randomDelay());
			
				clickCount++;
				// Keeps the tap count cycling from 0 to 10: the eleventh tap returns it to 0.
				clickCount %= 11;
				
				if(speechEnabled) {
					// Reloads the mode before speaking, so the spoken text matches the current
					// position in AppPrefs.
					loadComments();
					SpeechUtils.speak(comment, 0.9F, language);
				}
								
				idleTimer.start();
			}			
			
		});
		
		// idle timer
		idleTimer = new CountDownTimer(1200000, 4500) {

			@Override
			public void onTick(long arg0) {

				Random rand = new Random();
				int random = rand.nextInt(8);
				String imageName;
				int imageResource = 0;
				
				// The random value from 0 to 7 selects which button and which name prefix is used.
				switch(random)
				{
				case 0 :
					imageName = "selectinsect" + rand.nextInt(6);
					imageResource = getResources().getIdentifier(imageName, "drawable", getPackageName());
					image1Button.setBackgroundResource(imageResource);
					animateViewIn(image1Button, randomDelay());
					break;
					
				case 1 :
					imageName = "animal" + rand.nextInt(5); 
					imageResource = getResources().getIdentifier(imageName, "drawable", getPackageName());		
					image2Button.setBackgroundResource(imageResource);
					animateViewIn(image2Button, randomDelay());
					break;
					
				case 2 :
					imageName = "bird" + rand.nextInt(4); 
					imageResource = getResources().getIdentifier(imageName, "drawable", getPackageName());		
					image3Button.setBackgroundResource(imageResource);
					animateViewIn(image3Button, randomDelay());
					break; 
					
				case 3 :
					imageName = "life" + rand.nextInt(3); 
					imageResource = getResources().getIdentifier(imageName, "drawable", getPackageName());		
					image4Button.setBackgroundResource(imageResource); 
					animateViewIn(image4Button, randomDelay());
					break; 
					
				case 4 :
					imageName = "food" + rand.nextInt(4); 
					imageResource = getResources().getIdentifier(imageName, "drawable", getPackageName());		
					image5Button.setBackgroundResource(imageResource); 
					animateViewIn(image5Button, randomDelay());
					break; 
					
				case 5 :
					imageName = "nation" + rand.nextInt(4); 
					imageResource = getResources().getIdentifier(imageName, "drawable", getPackageName());		
					image6Button.setBackgroundResource(imageResource); 
					animateViewIn(image6Button, randomDelay());
					break; 
					
				case 6 :
					imageName = "ride" + rand.nextInt(4); 
					imageResource = getResources().getIdentifier(imageName, "drawable", getPackageName());		
					image7Button.setBackgroundResource(imageResource); 
					animateViewIn(image7Button, randomDelay());
					break; 
					
				case 7 :
					imageName = "job" + rand.nextInt(5); 
					imageResource = getResources().getIdentifier(imageName, "drawable", getPackageName());		
					image8Button.setBackgroundResource(imageResource); 
					animateViewIn(image8Button, randomDelay());
					break; 
				}
				
			}

			@Override
			public void onFinish() {			
			}
			
		};
        
    }
    
    @Override
    protected void onDestroy()
    {
    	// Stops animations and drops the view references before the timers are cancelled, so no
    	// pending timer callback can launch or swap pictures after destruction.
    	clearAnimations();
    
		logoView = null; 
		image1Button= null; 
		image2Button = null; 
		image3Button = null; 
		image4Button = null; 
		image5Button = null; 
		image6Button = null; 
		image7Button = null; 
		image8Button = null;     	
    	
		if(clickTimer != null)
		{
			clickTimer.cancel(); 
			clickTimer = null;
		}
		
		if(idleTimer != null)
		{
			idleTimer.cancel(); 
			idleTimer = null;
		}

		if(soundPool != null)
		{
			// Frees the sound pool's loaded samples and streams.
			soundPool.release();
		}
		
        // Passes the decor view to ViewCleaner before the base class tears the activity down.
        ViewCleaner.clean(getWindow().getDecorView());
        super.onDestroy();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		switch (keyCode) {
		// Back closes this screen with the same exit animation as after a returned study or quiz.
		// The event is still passed to the base class.
		case KeyEvent.KEYCODE_BACK:

			finish();
			overridePendingTransition(R.anim.normal_activity, R.anim.rightout_activity);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
	    
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		// Starting the idle timer here restarts its 20 minute countdown each time the activity
		// resumes.
		idleTimer.start(); 
		super.onResume();
	}
   

}
