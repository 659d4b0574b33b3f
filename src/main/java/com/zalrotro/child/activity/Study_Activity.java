/*
 * Runs a flashcard study screen. It builds a shuffled deck of item numbers for the saved level,
 * then shows each card's words, example sentence and picture, read by item number through
 * AppUtils, with the previous and next pictures on either side. Taps on the side pictures and
 * horizontal swipes move through the deck with wrap-around, play slide animations and reload the
 * card. In language mode 0 the front word is then typed out one letter per tick; in other modes it
 * is spoken. A drawing layer records finger strokes into a list that it redraws, and the back key
 * may record the session and show an interstitial ad before closing. cardFields carries the chosen
 * texts and image path from loadCurrentItem to the display, speech and card-back methods, so
 * loadCurrentItem must fill it before they run.
 */
package com.zalrotro.child.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalrotro.child.BackgroundResources;
import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.child.utils.AppUtils;
import com.zalrotro.child.utils.SpeechUtils;
import com.zalrotro.child.utils.ViewCleaner;
import com.zalrotro.korea.study.basic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Study_Activity extends Activity{
	private ImageView wordImage, backWordImage, soundToggle,preImage, postImage,centerImage; // 중앙 이미지(기존 단어이미지)
	private ImageButton clearButton;
	 private ImageView wordImageBackground;
	 /**
	  * loadLevelItems fills positions 0..lastIndex with item numbers, so a level size from
	  * eachlevel_size must not exceed 300.
	  */
	 private int[] itemOrder = new int[300]; // 단어 순서 배열
	 private int currentIndex = 0; // 현재 단어 카드 index
	 /**
	  * Holds the last filled position in itemOrder, not a count: a level of 40 items gives 39.
	  */
	 private int lastIndex = 0; 	// 마지막 단어 카드 index
	 /**
	  * The item number passed to AppUtils.readDataEntry; it is always reassigned from
	  * itemOrder[currentIndex] after currentIndex changes.
	  */
	 private int currentItem = 3; // 현재 단어 index
	 private RelativeLayout mainInfoLayout, mainInfoBackLayout;
	 private Animation slideLeftAnim, slideRightAnim, slideOutLeftAnim, slideOutRightAnim;
	 private String primaryWord, secondaryWord, tertiaryWord, quaternaryWord, sentenceToSpeak; // 내가 원하는 언어마다 다른 단어 출력
	 /**
	  * Read once when the activity is built; it picks the front word column, the speech language
	  * code and whether a card starts with dictation.
	  */
	 private int languageMode = AppPrefs.getLanguageType(); //언어
	 /**
	  * Picks the column for the second line, and only value 1 keeps the nickname-substituted
	  * sentence.
	  */
	 private int studyMode = AppPrefs.getDeviceLanguage();
	 private TextView[] textViews = new TextView[5];
	 private ProgressBar progressBar;
	 /**
	  * Only slots 0 (front word), 2 (second line), 3 (raw sentence), 5 (image path or a one- or
	  * two-character marker) and 7 are written here; the other slots stay null.
	  */
	 private String[] cardFields = new String[9];
	 private int levelIndex = 0; 
	 private String currentSentence;
	 CountDownTimer sentenceTimer;  
	 private int animationIndex = 0; //여러개 애니메이션 동영상!
	 float touchStartX = 0, touchStartY = 0;
	 private boolean soundOn = false; //소리 유무
	 private String currentLetter;
	 private Paint strokePaint;  
	 /**
	  * DrawingView appends to this list and draws it, while the clear button and showCardBack
	  * empty it.
	  */
	 private ArrayList<StrokePoint> strokes;
		SoundPool soundPool;
		RelativeLayout studyBody;//배경 그림
		
		private InterstitialAd interstitialAd; //광고
		/**
		 * Only nextItem increments this, so backward moves do not count toward the ad threshold in
		 * onKeyDown.
		 */
		private int moveCount = 0;	// 페이지 이전 - 이후
		//딕테이션을 위함
		private boolean sentenceBusy = false; //딕테이션 중에 다른 블꾸 작용 방지
	 
	//딕테이션 기능
	 private void typeSentence() {
			// Re-entry is ignored while the letter timer runs. The image tap handlers and swipes
			// also check this flag so cardFields is not replaced mid-dictation.
			if (sentenceBusy) return;
			sentenceBusy = true;
			textViews[0].setText("");
			textViews[1].setText("");
			// Takes a snapshot of the front word that loadCurrentItem has just chosen.
			currentSentence = cardFields[0];
			// Cancels a previous timer so two timers never type into the same view.
			if (sentenceTimer != null) sentenceTimer.cancel();
			try {
				// Allows one second per letter plus one spare second: a five-letter word gives
				// 6000 ms, so ticks can type every letter before onFinish shows the whole word.
				int duration = (currentSentence.length() + 1) * 1000;
				sentenceTimer = new CountDownTimer(duration, 1000) {
					// These counters belong to this timer instance, so each new word starts typing
					// from its first letter.
					int charIndex = 0;
					String accumulator = "";

					@Override
					public void onTick(long millisUntilFinished) {
						// Ticks that come after the last letter change nothing.
						if (charIndex < currentSentence.length()) {
							currentLetter = currentSentence.substring(charIndex, charIndex + 1);
							accumulator += currentLetter;
							textViews[0].setText(accumulator);
							if (soundOn) SpeechUtils.speak(currentLetter, 1f, languageMode);
							charIndex++;
						}
					}

					@Override
					public void onFinish() {
						// Clearing the flag here re-enables picture taps and swipes once the word
						// is complete.
						sentenceBusy = false;
						textViews[0].setText(currentSentence);
						// Shows the second line, then speaks if sound is on.
						playSentenceSound();
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 
	 // 좌우 이미지 출력
	 private void loadAdjacentImages(int leftIndex,int rightIndex)
	 {
		 String leftImageId, rightImageId;
		 // Column 4 of an item holds its image id. extractPreImage returns a file path, or "-1",
		 // which leaves that side picture empty.
		 leftImageId = AppUtils.readDataEntry(leftIndex, 4);
		 rightImageId = AppUtils.readDataEntry(rightIndex, 4);
		 try
		 {
			 String leftImagePath = AppUtils.extractPreImage(leftImageId);//이미지추출!!
			 if (leftImagePath.equals("-1")) {
				 preImage.setImageBitmap(null);
			 } else {
				 preImage.setVisibility(View.VISIBLE);
				 Bitmap bMap = BitmapFactory.decodeFile(leftImagePath);
				 preImage.setScaleType(ImageView.ScaleType.FIT_XY);
				 preImage.setImageBitmap(null);
					preImage.setImageBitmap(bMap);
			 }
			 String rightImagePath = AppUtils.extractPreImage(rightImageId);//이미지추출!!
				if(rightImagePath.equals("-1")){
					postImage.setImageBitmap(null);
				}
				else {
					postImage.setVisibility(View.VISIBLE);
					Bitmap bMap = BitmapFactory.decodeFile(rightImagePath); 
					postImage.setScaleType(ImageView.ScaleType.FIT_XY);
					postImage.setImageBitmap(null);
					postImage.setImageBitmap(bMap);
				}
	     } 
		 catch (Exception e) {
				e.printStackTrace();
				 preImage.setImageBitmap(null);
				 postImage.setImageBitmap(null);
			}
	 }
	 private void playSentenceSound() { // 중앙에 보이는 예문을 정한부분!!
		 textViews[1].setText(cardFields[2]);
			// The second line is shown even when sound is off. In language mode 1 the nickname
			// sentence is spoken with code 5 at rate 1.1; in other modes the front word is spoken.
			if (!soundOn) return;
			if(languageMode == 1)   
			SpeechUtils.speak(sentenceToSpeak, 1.1f, 5); // 한국어만 한국어로 tts나옴
			else
			SpeechUtils.speak(cardFields[0], 1f, languageMode);
			
			}

	// 카드 이동시 출력할 단어 및 예문 효과
		private void showCardBack() {
			
		    // The click sample is loaded again on every move. The load-complete listener set in
		    // onCreate plays each sample once its loading ends.
		    int soundId = soundPool.load(this, R.raw.click, 1); // 효과음 파일!!
		    soundPool.play(soundId, 0.5f, 0.5f, 0, 0, 2.0f);

			
			try {
				// Emptying the strokes gives every card a blank drawing layer.
				strokes.clear();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// nextItem and previousItem call this before loadCurrentItem, so cardFields still
			// holds the card being left, and the back layer slides out showing it.
			textViews[3].setText(cardFields[0]);
			textViews[4].setText(cardFields[2]);
			playRandomAnimation();//애니메이션 효과

			 // A length above 2 separates a real path from the "-1" and "0" markers that
			 // loadCurrentItem stores.
			 if (cardFields[5].length() > 2) { // 이미지 출력 부분
				 backWordImage.setVisibility(View.VISIBLE);
					Bitmap bMap = BitmapFactory.decodeFile(cardFields[5]); 
					backWordImage.setScaleType(ImageView.ScaleType.FIT_XY);
					backWordImage.setImageBitmap(null);
					backWordImage.setImageBitmap(bMap);

			} else {
				backWordImage.setImageBitmap(null);
			}
			
		}

		// 기본 에니메이션 세팅 부분
		private void loadLevelItems() {
			// Level n owns item numbers from 1 + n*100. For example, level 2 with size 37 gives
			// 201 up to 237, because end (238) is exclusive.
			int[] levelSizes = getResources().getIntArray(R.array.eachlevel_size);
			int start = 1 + levelIndex * 100, end = start + levelSizes[levelIndex];
			currentIndex = 0;
			// Starts at -1 so the first pass of the loop below leaves it at 0.
			lastIndex = -1;
			int imgId = AppPrefs.getBackColor();
			studyBody = findViewById(R.id.study_body);
			studyBody.setBackgroundResource(
					BackgroundResources.backgroundIds[imgId]);
			wordImageBackground.setImageResource(BackgroundResources.backgroundIds[imgId]);// 이미지 카드 배경
			// After this loop lastIndex equals the level size minus one.
			for (int i = start; i < end; i++) {
				lastIndex++;
				itemOrder[lastIndex] = i; // 배열 순서 입력
			}
			
			// The order is shuffled through a list because Collections.shuffle works on lists, not
			// on int arrays.
			ArrayList<Integer> arList = new ArrayList<Integer>();
			for (int i = 0; i <= lastIndex; i++) 
				arList.add(itemOrder[i]); 
			Collections.shuffle(arList); 	// Random 사용해 랜덤하게 큐 배열 만든다.
			for (int i = 0; i <= lastIndex; i++)
				itemOrder[i] = arList.get(i);
			// The first card of the new order becomes the current item.
			currentItem = itemOrder[currentIndex];
		}

		// 각 카드마다 기본 수행해야할 데이터 세팅
		private void loadCurrentItem() {
			// For example, lastIndex 9 (ten items) with currentIndex 4 gives 5*100/9 = 55. A
			// one-item level has lastIndex 0 and shows 0.
			int progressPercent = lastIndex > 0 ? (currentIndex + 1) * 100 / lastIndex : 0;
			progressBar.setProgress(progressPercent);
			Random random = new Random();     // 애니메이션 랜덤하게 출력
			// Sets the starting animation, from 0 to 4, that playRandomAnimation uses for this
			// card.
			animationIndex = random.nextInt(5); //범위 설정
			String imageId;
			imageId = AppUtils.readDataEntry(currentItem, 4).trim();
			// Columns 0 to 3 of an item hold its four words.
			secondaryWord = AppUtils.readDataEntry(currentItem, 0);
			primaryWord = AppUtils.readDataEntry(currentItem, 1);
			tertiaryWord = AppUtils.readDataEntry(currentItem, 2);
			quaternaryWord = AppUtils.readDataEntry(currentItem, 3);
			// 언어 및 소리
			cardFields[0] = "";
			cardFields[2] = "";
			// Column languageMode becomes the front word, and column studyMode becomes the second
			// line. When studyMode is 0 or equals languageMode, the second line falls back to
			// column 0, or to column 1 when languageMode is 0.
			switch (languageMode) {
				case 0:
					switch (studyMode) {
						case 0:	
						case 1:
							cardFields[0] = secondaryWord; cardFields[2] = primaryWord; break;
						case 2:
							cardFields[0] = secondaryWord; cardFields[2] = tertiaryWord; break;
						case 3:
							cardFields[0] = secondaryWord; cardFields[2] = quaternaryWord; break;	
					}break;
				case 1:
					switch (studyMode) {
						case 0:	
						case 1:
							cardFields[0] = primaryWord; cardFields[2] = secondaryWord; break;	
						case 2:
							cardFields[0] = primaryWord; cardFields[2] = tertiaryWord; break;
						case 3:
							cardFields[0] = primaryWord; cardFields[2] = quaternaryWord; break;	
					}break;
				case 2:
					switch (studyMode) {
						case 0:	
						case 2:
							cardFields[0] = tertiaryWord; cardFields[2] = secondaryWord; break;	
						case 1:
							cardFields[0] = tertiaryWord; cardFields[2] = primaryWord; break;
						case 3:
							cardFields[0] = tertiaryWord; cardFields[2] = quaternaryWord; break;
					}break;
				case 3:
					switch (studyMode) {
						case 0:	
						case 3:
							cardFields[0] = quaternaryWord; cardFields[2] = secondaryWord; break;	
						case 1:
							cardFields[0] = quaternaryWord; cardFields[2] = primaryWord; break;
						case 2:
							cardFields[0] = quaternaryWord; cardFields[2] = tertiaryWord; break;
					}break;
			}
			// Column 5 holds the example sentence with the AAA to DDD placeholders.
			cardFields[3] = AppUtils.readDataEntry(currentItem, 5); //예문부분
			textViews[0].setText(cardFields[0]);
			textViews[1].setText(cardFields[2]);
			sentenceToSpeak = cardFields[3];
			
			//예문의 이름을 다른 이름으로 변경하는 부분
			String fullname = "";
			boolean endsWithConsonant = false;
			fullname = AppPrefs.getNickName().trim();
			// hasFinalConsonant decides which suffix array, friend_name1 or friend_name, follows
			// the nickname.
			endsWithConsonant = AppUtils.hasFinalConsonant(fullname);
			String [] name_data;
			if(endsWithConsonant){
				name_data = getResources().getStringArray(R.array.friend_name1);
			}
			else {
				name_data = getResources().getStringArray(R.array.friend_name);
			}
			// Each placeholder becomes the nickname plus the suffix at the same index; in every
			// other study mode the sentence is cleared, so speaking it says nothing.
			if(studyMode == 1)
			{
				// replace inserts the nickname literally, so a '$' or '\' in it is kept as it is.
				sentenceToSpeak= sentenceToSpeak.replace("AAA", fullname + name_data[0]);
				sentenceToSpeak= sentenceToSpeak.replace("BBB", fullname + name_data[1]);
				sentenceToSpeak= sentenceToSpeak.replace("CCC", fullname + name_data[2]);
				sentenceToSpeak= sentenceToSpeak.replace("DDD", fullname + name_data[3]);
			}
			else{
				sentenceToSpeak="";//예문부분이 없을 경우
			}
			
			playRandomAnimation();// 애니메이션 추가
			String ref="-1";
			try {
				// extractWordImage returns a file path or "-1". On an exception the marker becomes
				// "0"; showCardBack treats both markers as "no image".
				ref = AppUtils.extractWordImage(imageId);//이미지추출!!
				if (ref.equals("-1")) {
					wordImage.setImageBitmap(null);
				} else {
					wordImage.setVisibility(View.VISIBLE);
					Bitmap bMap = BitmapFactory.decodeFile(ref);
					wordImage.setScaleType(ImageView.ScaleType.FIT_XY);
					wordImage.setImageBitmap(null);
					wordImage.setImageBitmap(bMap);
						// The same bitmap also fills the centre picture.
						centerImage.setImageBitmap(null);
						centerImage.setImageBitmap(bMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
				wordImage.setImageBitmap(null);
				ref="0";//테두리만
			}
			cardFields[5] = ref;
			cardFields[7] = String.valueOf(0);
			// 이미지 앞,뒤 셋팅
			int rightIdx = currentIndex + 1;
			if (rightIdx > lastIndex) rightIdx = 0;//넘어가면 다시 처음부터
			int leftIdx = currentIndex - 1;
			if (leftIdx < 0) leftIdx = lastIndex; //값없으면 마지막으로~
			loadAdjacentImages(itemOrder[leftIdx], itemOrder[rightIdx]);
		}

		private void bindViews()
		{
			// Sound is read from prefs once; later pref changes do not reach this screen.
			soundOn = AppPrefs.getUseSound();
			Resources r = getResources();
			String[] levels = r.getStringArray(R.array.level_list);
			TextView level = findViewById(R.id.iv_title_level);
			// levelIndex must already be set, which onCreate does before calling this.
			level.setText(levels[levelIndex]); 
			textViews[0] = findViewById(R.id.g_tv_main_info_word_en);
			textViews[1] = findViewById(R.id.g_tv_main_info_word_kor);
			textViews[3] = findViewById(R.id.g_tv_main_info_back_word_en);
			textViews[4] = findViewById(R.id.g_tv_main_info_back_word_kor);
			wordImage = findViewById(R.id.g_iv_main_info_word_img);//애니메이션 관련
			backWordImage = findViewById(R.id.g_iv_main_info_back_wordimg);//애니메이션 관련
			 preImage =findViewById(R.id.pre_image);
			 postImage = findViewById(R.id.post_image);
			 centerImage= findViewById(R.id.center_image); 
			 wordImageBackground =findViewById(R.id.g_iv_main_info_word_img_bg);
			progressBar = findViewById(R.id.g_st_info_limited_time);
			clearButton = findViewById(R.id.g_ib_draw_clear);
			soundToggle = findViewById(R.id.g_tb_sound);//사운드 설정 부분
		}
		private void nextItem() {
			moveCount++;
			// Moving forward from the last position wraps back to position 0.
			if (currentIndex < lastIndex) currentIndex++;
			else {
				//루프이용으로 처음~끝까지 무한 loop!!
				currentIndex = 0;
			}
			currentItem = itemOrder[currentIndex];
			// The card back is filled before loadCurrentItem overwrites cardFields with the new
			// card.
			showCardBack();
			mainInfoBackLayout.setVisibility(View.VISIBLE);
			mainInfoBackLayout.startAnimation(slideOutLeftAnim);
			mainInfoLayout.startAnimation(slideLeftAnim);
			loadCurrentItem();
			mainInfoBackLayout.setVisibility(View.INVISIBLE);
		}

		private void previousItem() {
			// Moving back from position 0 wraps to the last card.
			if (currentIndex > 0) currentIndex--; else currentIndex = lastIndex;
			currentItem = itemOrder[currentIndex];
			showCardBack();
			mainInfoBackLayout.setVisibility(View.VISIBLE);
			mainInfoBackLayout.startAnimation(slideOutRightAnim);
			mainInfoLayout.startAnimation(slideRightAnim);
			loadCurrentItem();
			mainInfoBackLayout.setVisibility(View.INVISIBLE);
		}
		

	
	
		private void playRandomAnimation()
		{
			 // The default branch runs only for an index outside 0..4, which nextInt(5) and the
			 // modulo below do not produce.
			 switch(animationIndex){
			 case 0: // thouch 애니메이션 부분!
				 wordImage.startAnimation(AnimationUtils.loadAnimation(this,R.anim.image_shake));
				 	break;
			 case 1:
				 	wordImage.startAnimation(AnimationUtils.loadAnimation(this,R.anim.maxrunning));
				 	break;
			 case 2:
					 wordImage.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_in_down));
				 	break;
			 case 3:
				 wordImage.startAnimation(AnimationUtils.loadAnimation(this,R.anim.translate_leftmove));
						break;
			 case 4:
				 wordImage.startAnimation(AnimationUtils.loadAnimation(this,R.anim.rotate));
				 	break;
				 default:
						Animation anim = AnimationUtils.loadAnimation(this, R.anim.sentence_ani);
						wordImage.startAnimation(anim); textViews[0].startAnimation(anim);
			 }
			 // Advancing the index makes repeated taps cycle through all five animations.
			 animationIndex = (animationIndex + 1) % 5;
		}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView, so the layout is inflated
		// with it.
		setTheme(R.style.Theme_MainA);
		// 화면 안꺼지게 하기
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_activity);

		// Must come before bindViews, which shows the level title, and before loadLevelItems,
		// which picks the items.
		levelIndex = AppPrefs.getWordLevel(); // 레벨 단계 설정하기 위해!!
		bindViews();
		// Runs after bindViews because it uses wordImageBackground.
		loadLevelItems();
		
		
		// 광고붙이는 부분
		interstitialAd = new InterstitialAd(getApplicationContext());
		interstitialAd.setAdUnitId(getResources().getString(R.string.admob_page_id));
		interstitialAd.loadAd(new AdRequest.Builder().build());
		interstitialAd.setAdListener(new AdListener() {
			@Override public void onAdClosed() {
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}});
		
		
		
		// drawing ui
				DrawingView dv = new DrawingView(getApplicationContext());
				FrameLayout frameCanvas = findViewById(R.id.g_fl_drawing_canvas);
				// Index 0 places the drawing view beneath the frame's other children.
				frameCanvas.addView(dv, 0);
		
		// Created before the first layout pass draws DrawingView, which reads this list.
		strokes = new ArrayList<StrokePoint>();
		mainInfoLayout = findViewById(R.id.g_rl_main_info);
		mainInfoBackLayout = findViewById(R.id.g_rl_main_info_back);
		slideLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_left);
		Animation slideLeftAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_disleft);
		slideOutLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_disleftm);
		slideRightAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.translate_right);
		Animation slideRightAnim2 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.translate_disright);
		slideOutRightAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.translate_disrightm);
		
		// 애니메이션
		slideOutLeftAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation a) {}
			@Override public void onAnimationRepeat(Animation a) {}
			@Override public void onAnimationEnd(Animation a) {} });
		slideOutRightAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation a) {}
			@Override public void onAnimationRepeat(Animation a) {}
			@Override public void onAnimationEnd(Animation a) {} });
		NoOpAnimationListener nullAnimationListener = new NoOpAnimationListener();
		slideLeftAnim.setAnimationListener(nullAnimationListener);
		slideRightAnim.setAnimationListener(nullAnimationListener);
		slideLeftAnim2.setAnimationListener(nullAnimationListener);
		slideRightAnim2.setAnimationListener(nullAnimationListener);
		
		//초기화면 설정!!!!!
		currentItem = itemOrder[currentIndex];
		mainInfoLayout.startAnimation(slideLeftAnim);
		loadCurrentItem();
		
		//sound parrt
		 soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	     soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() { @Override public void onLoadComplete(SoundPool soundPool,int sampleId, int status) { soundPool.play(sampleId, 100, 100, 1, 0, 1f); } });
		
	     // The first card is presented in the same way as a forward move.
	     if(languageMode == 0)
	     {
	    	 typeSentence();
	     }
	     else
	     {
	    	 // In non-dictation modes the front word is spoken here, and playSentenceSound may
	    	 // speak again.
	    	 if (soundOn) SpeechUtils.speak(cardFields[0], 1f, languageMode); 
				playSentenceSound();
					textViews[0].setText(cardFields[0]);
					textViews[1].setText(cardFields[2]);	 
	     }
			// sound func
			soundToggle.setOnClickListener(new OnClickListener() { @Override public void onClick(View arg0) {
				// In study mode 1 the sentence is spoken even when sound is off.
				if(studyMode == 1)//한국어 공부마드에서의.. 문장읽어주는 기능!
				SpeechUtils.speak(sentenceToSpeak, 1.1f, 5);
				else
				{
					if (!soundOn) return; SpeechUtils.speak(cardFields[0], 1f, languageMode);
				}
		} });
			
			//메모장 지우기 부분
			clearButton.setOnClickListener(new OnClickListener() { @Override public void onClick(View arg0) {
						 	// DrawingView shows the cleared list on its next frame, because its
						 	// onDraw keeps requesting redraws.
						 	strokes.clear(); } });
		
			//words sound -> 글자를 눌렀을때 소리나는 부분!
			wordImage.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					// Speaks whether or not sound is on.
					SpeechUtils.speak(cardFields[0], 1f, languageMode);
					   playRandomAnimation();
					
				} }); 
			
			//sentence sound
			textViews[1].setOnClickListener(new OnClickListener() {
				  
				@Override
				public void onClick(View arg0) {
					String wordToSpeak = "";
					// Each language mode speaks its own word column with a language code equal to
					// the mode, which is the same word as the front line.
					switch (languageMode) {
					case 0: wordToSpeak = secondaryWord; SpeechUtils.speak(wordToSpeak, 1.0f, 0); break;
					case 1: wordToSpeak = primaryWord; SpeechUtils.speak(wordToSpeak, 1.0f, 1); break;
					case 2: wordToSpeak = tertiaryWord; SpeechUtils.speak(wordToSpeak, 1.0f, 2);break;
					case 3: wordToSpeak = quaternaryWord; SpeechUtils.speak(wordToSpeak, 1.0f, 3);break;
					}
					   playRandomAnimation();
					
				} }); 
			
			preImage.setOnClickListener(new OnClickListener() {
				
				@Override // 이전 사진을 누를경우!!
				public void onClick(View v) {
					 // Taps are ignored while dictation types, so cardFields is not replaced
					 // mid-word.
					 if (sentenceBusy) return;
					previousItem();
					if (soundOn) SpeechUtils.speak(cardFields[0], 1f, languageMode);
				
				}
			});
			
		
			centerImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 if (sentenceBusy) return;
					 playRandomAnimation();
					if (soundOn) SpeechUtils.speak(cardFields[0], 1f, languageMode);
				
				}
			});
			
			postImage.setOnClickListener(new OnClickListener() {
				
				@Override // 다음 그림을 누를 경우
				public void onClick(View v) {
					 if (sentenceBusy) return;
					 nextItem();
					// 딕테이션 기능 넣기 위함 
					if(languageMode == 0)// 영어 딕테이션
					{
						typeSentence();
					}
					else
					{
						
			    	 if (soundOn) SpeechUtils.speak(cardFields[0], 1f, languageMode); 
						playSentenceSound();
					
					}
				
				}
			});
			
		
			textViews[0].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (soundOn) {
						SpeechUtils.speak(cardFields[0], 1f, languageMode);
						   playRandomAnimation();
					}
				
				}
			});
		
			// 전면광고
			interstitialAd.setAdListener(new AdListener() {
				
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					
					
				}
				@Override
				public void onAdLoaded() {
					
				}
				@Override
				public void onAdOpened() {
					
					
				}
				@Override
				public void onAdClosed() {
					
					
				}
				@Override
				public void onAdLeftApplication() {
					
					
				}
				@Override
				public void onAdClicked() {
					
					
				}
				
			});

	}
	
	/**
	 * A single instance is shared by several slide animations that need no callbacks.
	 */
	public static class NoOpAnimationListener implements
			Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	
	/**
	 * penDown false marks the point where a touch starts a new stroke; true marks a move point
	 * joined to the one before it.
	 */
	private static class StrokePoint {
		private StrokePoint(float x, float y, boolean penDown) {
			this.x = x;
			this.y = y;
			this.penDown = penDown;
		}

		float x;
		float y;
		boolean penDown;
	}
	protected class DrawingView extends View {
		private DrawingView(Context context) {
			super(context);

			// drawing Style
			strokePaint = new Paint();
			strokePaint.setColor(Color.RED);
			strokePaint.setStrokeWidth(AppUtils.dpToPx(4f));
			strokePaint.setAntiAlias(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Requesting a redraw from inside onDraw keeps the view redrawing, so it reflects
			// strokes cleared by other code without being invalidated.
			invalidate();
			
			canvas.drawColor(0x00000000);
			// Drawing starts at 1 because each segment needs the previous point. For example, down
			// A, move B, move C, down D gives lines A-B and B-C and a dot at D.
			for (int i = 1; i < strokes.size(); i++) {
				
				if (strokes.get(i).penDown) {
					canvas.drawLine(strokes.get(i - 1).x, strokes.get(i - 1).y,
							strokes.get(i).x, strokes.get(i).y, strokePaint);
				} else {
					canvas.drawPoint(strokes.get(i).x, strokes.get(i).y,
							strokePaint);
				}
			}
		}    

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only down and move are stored; a lift adds nothing, and the next down starts a new
			// stroke.
			switch (event.getAction()) {
			case android.view.MotionEvent.ACTION_DOWN:
				strokes.add(new StrokePoint(event.getX(), event.getY(), false));
				break;
			case android.view.MotionEvent.ACTION_MOVE:
				strokes.add(new StrokePoint(event.getX(), event.getY(), true));
				break;
			}
			invalidate();
			// Returning true keeps the move events coming for this gesture.
			return true;
		}
	};
	@Override
	protected void onDestroy() {
		ViewCleaner.clean(getWindow().getDecorView());
		if (strokes != null) strokes.clear();
		// Cancelling the timer stops onTick from writing to textViews after it is set to null
		// below.
		if (sentenceTimer != null) { sentenceTimer.cancel(); sentenceTimer = null; }
		if (soundPool != null) soundPool.release();
		wordImage = null; textViews = null; mainInfoLayout = null; mainInfoBackLayout = null;
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The session is counted only past position 10, that is, from the twelfth card of the
			// deck onward.
			if(currentIndex > 10)
			{
				int getvalue = AppPrefs.getStudyNumber() + 1;   
				AppPrefs.setStudyNumber(getvalue);
			}
			// An ad is shown only when one is loaded and there have been more than five forward
			// moves.
			if(interstitialAd.isLoaded() == true  && moveCount > 5 ) interstitialAd.show();
			finish();
			overridePendingTransition(R.anim.normal_activity,R.anim.rightout_activity);
		}	
		return super.onKeyDown(keyCode, event);
	}
	// 처음 & 끝 or 좌로 우로 슬라이딩.. >>> "> < " 눌러도 동일하게!
	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
		// Receives only touches no view consumed. The larger axis decides, with no minimum
		// distance. For example, down at (100,200) and up at (40,210) gives diffX 60 > diffY 10,
		// and x decreased, so it moves to the next card. Like the picture taps, a swipe is ignored
		// while dictation runs.
		switch (touchevent.getAction()) {
		// when user first touches the screen 
		case MotionEvent.ACTION_DOWN: {
			touchStartX = touchevent.getX();
			touchStartY = touchevent.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			// save the X,Y coordinates
			float currentX = touchevent.getX();
			float currentY = touchevent.getY();
			float diffX = Math.abs(touchStartX - currentX);
			float diffY = Math.abs(touchStartY - currentY);
			// 움직임이 큰 것으로 판정!
			if (diffX > diffY && !sentenceBusy) {
				if (currentX > touchStartX) {
					// 이전!
					previousItem();
					if (soundOn) SpeechUtils.speak(cardFields[0], 1f, languageMode);
				} else {
					// 다음!
					nextItem();
					// dictation
					// 처음 시작 & 언어 선택에 따라-->  딕테이션을  정할뿐이다.
					if(languageMode == 0)// 영어 딕테이션
					{
						typeSentence();
					}
					else
					{
						
			    	 if (soundOn) SpeechUtils.speak(cardFields[0], 1f, languageMode); 
						playSentenceSound();
					
					}
			    	// 딕테이션 부분 끝******
				}
			}
			break;
		} //case 1 over
		}
		return false;
	}



}
