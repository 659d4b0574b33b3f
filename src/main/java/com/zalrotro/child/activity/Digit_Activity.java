/*
 * Runs a timed sum puzzle on a square grid of digit tiles. Each round some tiles are shown as
 * given, a target sum is displayed and spoken, and the player taps a tile whose digit makes up the
 * difference. onCreate builds the views, ads, sound and countdown, then updateGrid generates a
 * round through answerAlog and levelMap. Those two fill the shared g_nums, g_type and answerCells
 * arrays that GridAdapter draws. A tap goes to onAnswerSelected, where a correct answer scores,
 * may raise the level and add time in levelUp, and schedules the next round. When the countdown
 * ends, endGame stores best results and opens the exit screen, whose result either closes the
 * activity or restarts from level 0.
 */
package com.zalrotro.child.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalrotro.child.AppContext;
import com.zalrotro.child.BackgroundResources;
import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.child.utils.SpeechUtils;
import com.zalrotro.child.utils.SquareImageView;
import com.zalrotro.korea.study.basic.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class Digit_Activity extends Activity{
	
	/**
	 * Indexed by digit 0..9; drawn for type 0 tiles and used as the withheld answer's image.
	 */
	private final int[] normalImages = 
		{
			R.drawable.btn_tt_0_normal,
			R.drawable.btn_tt_1_normal,
			R.drawable.btn_tt_2_normal,
			R.drawable.btn_tt_3_normal,
			R.drawable.btn_tt_4_normal,
			R.drawable.btn_tt_5_normal,
			R.drawable.btn_tt_6_normal,
			R.drawable.btn_tt_7_normal,
			R.drawable.btn_tt_8_normal,
			R.drawable.btn_tt_9_normal};

	/**
	 * Indexed by digit; drawn for given tiles, which are type 1.
	 */
	private final int[] correctImages =
		{
			R.drawable.btn_tt_0_correct,
	        R.drawable.btn_tt_1_correct,
	        R.drawable.btn_tt_2_correct,
	        R.drawable.btn_tt_3_correct,
	        R.drawable.btn_tt_4_correct,
	        R.drawable.btn_tt_5_correct,
	        R.drawable.btn_tt_6_correct,
	        R.drawable.btn_tt_7_correct,
	        R.drawable.btn_tt_8_correct,
	        R.drawable.btn_tt_9_correct };

	/**
	 * Indexed by digit; drawn for a tapped tile (type 2) until the tap is undone or the grid is
	 * rebuilt.
	 */
	private final int[] hintImages =
		{
			R.drawable.btn_tt_0_hint,
	        R.drawable.btn_tt_1_hint,
	        R.drawable.btn_tt_2_hint,
	        R.drawable.btn_tt_3_hint,
	        R.drawable.btn_tt_4_hint,
	        R.drawable.btn_tt_5_hint,
	        R.drawable.btn_tt_6_hint,
	        R.drawable.btn_tt_7_hint,
	        R.drawable.btn_tt_8_hint,
	        R.drawable.btn_tt_9_hint };
	
	//Config
	private MediaPlayer 		mediaPlayer;
	private SoundPool 			soundPool;
	/**
	 * gameOver makes endGame run once per game, useSound comes from prefs and enables speaking the
	 * target, and jokerVisible lets a type 4 tile act as the joker.
	 */
	private boolean 			playing, gameOver, useSound, jokerVisible;

	//resource
    private ImageView 			answerImage;
    private ImageView 			timerClock;
    private TextView 			playerScore;
    private TextView 			timerTimeText;
    private TextView 			wordExplain;
    private TextView 			bestScore;
    private RelativeLayout 		gridLayout;
    private RelativeLayout 		timerLayout;
    private GridView 			gridView;

	private int 				num;				// value of the tapped cell
	private int 				lv; 				// current level
	private int 				givenSum;			// sum of the highlighted cells
	private int 				targetSum;			// sum the player has to reach
	private int 				topScore;
	/**
	 * Position of the withheld answer cell; it and answerImageId are both set in answerAlog.
	 */
	private int 				answerPosition;
	private int 				answerImageId;
	private int 				jokerPosition;		// joker cell position
	private int 				score 				= 0;
	private int					roundCount 			= 0;
	private int					minCol				= 2;
	private int					g_col				= 0;

	/**
	 * Indexed [col][row] and always filled for the full 6x6, even when the grid is smaller. A cell
	 * position p maps to col p % g_col and row p / g_col.
	 */
	private int[][] 			g_nums				= new int[6][6];
	/**
	 * Display state per cell position: 0 normal, 1 given, 2 tapped, 3 hidden, 5 joker, 6 answer
	 * animation; GridAdapter draws from it.
	 */
	private int[] 				g_type				= new int[36];
	/**
	 * Holds the amt + 1 picked cells. answerAmt tops out at 11, so 12 slots are needed.
	 */
	private int[] 				answerCells			= new int[12];
	private int 				tappedPosition;		// tapped cell position

	// cells hidden per level
	private final int[] 		hide_level_1 		= new int[]{1, 7};
	private final int[] 		hide_level_3		= new int[]{0, 3, 12, 15};
    private final int[] 		hide_level_4		= new int[]{4, 7, 8, 11};
	private final int[] 		hide_level_5		= new int[]{1, 2, 13, 14};
    private final int[] 		hide_level_7		= new int[]{0, 1, 3, 4, 5, 9, 15, 19, 20, 21, 23, 24};
    private final int[] 		hide_level_8		= new int[]{5, 9, 10, 11, 13, 14, 15, 19};
	private final int[] 		hide_level_9		= new int[]{1, 2, 3, 7, 17, 21, 22, 23};
	private final int[] 		hide_level_10		= new int[]{0, 4, 20, 24};
    private final int[] 		hide_level_11		= new int[]{2, 10, 14, 22};
    private final int[] 		hide_level_13		= new int[]{0, 1, 4, 5, 6, 11, 24, 29, 30, 31, 34, 35};
    private final int[] 		hide_level_14_19	= new int[]{0, 5, 30, 35};

	// number of hidden cells per level
	private final int[] 		hideAmt 			= new int[]{2, 2, 0, 4, 4, 4, 0, 12, 8, 8, 4, 4, 0, 12, 4, 4, 4, 4, 4, 4, 4};
	// number of answer cells per level
	private final int[] 		answerAmt			= new int[]{2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6, 7, 7, 8, 9, 9, 10, 10, 11, 11};

	//Ads
	private AdView 				adView;
	private InterstitialAd 		interstitialAd;
	/**
	 * Stays 0 until the player restarts once from the exit screen; interstitials are shown only
	 * when it is above 0.
	 */
	private int					resumeCount;

	// timer length (ms)
	private int 				secondLimit 		= 61000;
	/**
	 * Decremented once per tick and used as the base for the bonus time in levelUp.
	 */
	private int 				secondsLeft;		// seconds left
	private CountDownTimer 		countDownTimer 		= null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_MainA);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.digit_activity);

		initViews();
		
		//===========START ADMANAGER===========
		adView = findViewById(R.id.adView);
		loadBannerAd();

		//===========START INFULL===========
		interstitialAd = new InterstitialAd(getApplicationContext());
		interstitialAd.setAdUnitId(getResources().getString(R.string.admob_page_id));
		AdRequest adRequest2 = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest2);
		// Loads a new interstitial after each close, so one can be ready for the next exit.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				AdRequest adRequest2 = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest2);
			}
		});

		// Starts at level 0 with a 61-second timer; restartGame later uses 31 seconds.
		lv 				= 0;
		secondsLeft 	= secondLimit / 1000;
		minCol 			= 2;
		gridView.setNumColumns(minCol);
		// updateGrid replaces this adapter in resetGrid once levelMap has set g_col.
		adapter 		= new GridAdapter(this.getApplicationContext());
		playing 		= true;
		
		createTimer();
		countDownTimer.start();
		
		gridLayout.setVisibility(View.VISIBLE);

		timerLayout.setVisibility(View.VISIBLE);
		timerClock.clearAnimation();
		timerClock.setBackgroundResource(R.drawable.img_tt_timer_90);

		// soundPool
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		// Plays each sample at priority 1 once its asynchronous load completes; onAnswerSelected
		// loads the ding sample on every wrong tap, so this listener plays it then.
		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						soundPool.play(sampleId, 100, 100, 1, 0, 1);
					}
				});
		
		// Builds the first round. It calls setAdapter, so it has to run after the views and
		// adapter exist.
		updateGrid();

		// start touch events =======================================
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if(!playing) 
					return;

				// Tapping a type 4 tile while jokerVisible is set turns the joker cell into type 5
				// and counts as a correct answer through the value -1.
				if (jokerVisible == true && g_type[position] == 4) {
					g_type[jokerPosition] = 5;
					gridView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					onAnswerSelected(-1);
					
				} else if (g_type[position] != 0) {
					// Given, hidden and already tapped tiles are ignored; only type 0 tiles can be
					// answered.
					return;
				} else {
					int col = position % g_col;
					int row = position / g_col;

					num = g_nums[col][row];
					// The tile is marked as tapped before the check. onAnswerSelected sets it back
					// to 0 on a wrong answer, and the notify below redraws whichever state
					// results.
					g_type[position] = 2;
	
					tappedPosition = position;
					// givenSum holds the sum of the given cells, so any cell showing the
					// missing digit completes targetSum.
					onAnswerSelected(num + givenSum);
	
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		

	}
	/**
	 * Cancels the timer first so no tick or finish callback runs after teardown, then stops and
	 * releases the media player and sound pool.
	 */
	@Override
	protected void onDestroy() {
		// Destroy countdowntimer
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		
		// Destroy mediaplayer
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (soundPool != null) {
			soundPool.release();
		}

		adapter = null;

		System.gc();

		super.onDestroy();
	}
	
	private GridAdapter 		adapter;
	/**
	 * Draws g_col * g_col square tiles from g_nums and g_type and keeps no game state of its own.
	 */
	private class GridAdapter extends BaseAdapter {
		private Context 		context;

		GridAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads g_col on each call, so the count follows the size set by the latest levelMap.
			return g_col * g_col;
			
		}

		@Override
		public Object getItem(int pos) {
			// The click listener works from the position, so item lookups are not used.
			return 0;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img;
			if (convertView == null) {
				// New tiles fill their cell and stretch the image; recycled views are reused as
				// they are.
				img = new SquareImageView(context);
				img.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setPadding(0, 0, 0, 0);
			} else {
				img = (SquareImageView) convertView;
			}

			int col = position % g_col;
			int row = position / g_col;

			int value = g_nums[col][row];
			// Type 4 and any other unlisted value have no case, so a recycled view keeps its
			// previous image.
			switch (g_type[position]) {

			case 0: {
				img.setImageResource(normalImages[value]);
				break;
			}
			case 1: {
				img.setImageResource(correctImages[value]);
				break;
			}
			case 2: {
				img.setImageResource(hintImages[value]);
				
				break;
			}
			case 5: {
				img.setImageResource(R.drawable.null_joker3);
				break;
			}
			case 6: {
				// Type 6 also stores this view in answerImage and starts the answer animation on
				// it.
				img.setImageResource(answerImageId);
				answerImage = img;
				
				playAnswerAnimation();
				break;
			}

			case 3:
				img.setImageResource(R.drawable.null_1);
				break;
			}

			return img;
		}
	}

	/**
	 * Looks up views and reads the background, best score and sound settings from AppPrefs. It
	 * runs before any round exists, so g_col is still 0 here.
	 */
	private void initViews() {
		// ========================================================
		mediaPlayer = new MediaPlayer();
		
		RelativeLayout bg = findViewById(R.id.back_body);
		
		int bg_id = AppPrefs.getBackColor();
		// The stored color index selects an entry of BackgroundResources.backgroundIds.
		bg.setBackgroundResource(BackgroundResources.backgroundIds[bg_id]);
		
		setLevelImage(0);

		gridView = findViewById(R.id.gridview1);
		gridView.setNumColumns(g_col);

		playerScore = findViewById(R.id.g_tv_score);

		bestScore 	= findViewById(R.id.g_tv_bestscore);
		topScore 	= AppPrefs.getBestScore();
		bestScore.setText(String.valueOf(topScore).trim());

		gridLayout = findViewById(R.id.grid_layout_p);

		wordExplain = findViewById(R.id.wordexplain);

		timerLayout 		= findViewById(R.id.timer_layout);
		timerClock 		= findViewById(R.id.timer_clock);
		timerTimeText 	= findViewById(R.id.timer_time);
		
		useSound = AppPrefs.getUseSound();
	}

	/**
	 * Builds the drawable name from the field lv while the argument picks the format: lv 7 gives
	 * "img_tt_lv07", lv 12 gives "img_tt_lv12". The id is then found by name at run time.
	 */
	private void setLevelImage(int level) {
		ImageView titleLevel = findViewById(R.id.iv_title_level_img);
		String imgName = "img_tt_lv0" + lv;
		if(level > 9)
			imgName = "img_tt_lv"+lv;
		
		if(level > 20)
			imgName = "img_tt_lv20";

		titleLevel.setBackgroundResource(getResources().getIdentifier(imgName, "drawable", this.getPackageName()));
	}

	/**
	 * Starts a round: answerAlog fills the grid and target, then the score and target are shown,
	 * optionally spoken at rate 1.1, and the new adapter is attached.
	 */
	private void updateGrid() {
		answerAlog();

		playerScore.setText(String.valueOf(score).trim());
		String getWord = String.valueOf(targetSum).trim();

		wordExplain.setText(getWord);
		
		if(useSound)
			SpeechUtils.speak(getWord, 1.1f, 0);

		// setAdapter is needed because resetGrid created a fresh adapter for this round.
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each call makes a new timer from the current secondLimit with one-second ticks; callers
	 * cancel and drop any old timer first.
	 */
	private void createTimer() {
		countDownTimer = new CountDownTimer(secondLimit, 1000) {
			@Override
			public void onFinish() {
				timerTimeText.setText("00:00");
				timerClock.clearAnimation();
				
				endGame();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				onTimerTick(millisUntilFinished);
			}
		};
	}

	/**
	 * Derives the round from levelMap's picks. Example at level 0 with amt 2: answerCells[0] is
	 * given and shows, say, 7, and answerCells[1] holds 3 and is withheld. targetSum is then 10,
	 * and a tap on any 3 gives 3 + 7 = 10.
	 */
	private void answerAlog() {
		int i, k;

		// Clears cells using the previous round's g_col, because levelMap sets the new size only
		// afterwards.
		for (i = 0; i < g_col * g_col; i++) {
			g_type[i] = 0;
		}

		k = levelMap();

		resetGrid(g_col);

		givenSum = 0;
		
		// all answer cells but the last are shown as given
		for (i = 0; i < k - 1; i++) {
			int col = answerCells[i] % g_col;
			int row = answerCells[i] / g_col;
			givenSum += g_nums[col][row];
			g_type[col + row * g_col] = 1;
		}

		// The withheld cell. Its digit is the difference between targetSum and givenSum.
		int col = answerCells[k - 1] % g_col;
		int row = answerCells[k - 1] / g_col;
		targetSum 		= givenSum + g_nums[col][row];
		answerPosition 	= answerCells[k - 1];
		// The withheld tile stays type 0, so it looks like any other tile and can be tapped.
		answerImageId 	= normalImages[g_nums[col][row]];
	
	}

	/**
	 * Sets g_col, fills digits, hides cells and picks answer cells for lv. It returns how many
	 * answer cells count toward the sum. Levels 0..19 read hideAmt and answerAmt. Level 20 uses
	 * 11 answer cells on a 6x6 grid.
	 */
	private int levelMap() {
		int count, count1, k, hiddenCount;
		// These are the values for level 20 and above; lower levels overwrite them below.
		int amt = answerAmt[20];
		int[] hiddenCells = new int[20];
		// With minCol 2 this gives 2 columns at level 0, 3 at levels 1-2, 4 at 3-6, 5 at 7-12 and
		// 6 at 13-20.
		int[] colByLevel = new int[21];

		// grid columns per level
		colByLevel[0] = minCol;
		for (count = 1; count <= 2; count++) {
			colByLevel[count] = minCol + 1;
		}
		for (count = 3; count <= 6; count++) {
			colByLevel[count] = minCol + 2;
		}
		for (count = 7; count <= 12; count++) {
			colByLevel[count] = minCol + 3;
		}
		for (count = 13; count <= 20; count++) {
			colByLevel[count] = minCol + 4;
		}

		Random random = new Random();
		g_col = colByLevel[20];
		// For levels 1-19, hiddenCount equals the length of that level's hide list, or 0 where
		// there is none; level 0 uses 2 with no list.
		if (lv < 20) {
			hiddenCount = hideAmt[lv];
			amt = answerAmt[lv];
			g_col = colByLevel[lv];
		} else {
			hiddenCount = 6;
		}

		// first column gets 5..9, the others 0..9
		for (int row = 0; row < 6; row++) {
			// Only six slots are reset here. The pick loop below writes every slot before it is
			// compared, so comparisons read only values picked this round.
			answerCells[row] = -1;
			for (int col = 0; col < 6; col++) {
				if (col % g_col == 0) {
					g_nums[col][row] = random.nextInt(5) + 5;
				} else {
					g_nums[col][row] = random.nextInt(10);
				}
			}
		}

		// Each hide list only holds positions inside that level's grid. For example,
		// hide_level_13 reaches 35 on the 6x6 grid of level 13.
		switch(lv){
            case 0: case 2: case 6: case 12:
				break;

			case 1: {
				for (count = 0; count < hide_level_1.length; count++) {
					g_type[hide_level_1[count]] = 3;
					hiddenCells[count] = hide_level_1[count];}
				break;}
			case 3: {
				for (count = 0; count < hide_level_3.length; count++) {
					g_type[hide_level_3[count]] = 3;
					hiddenCells[count] = hide_level_3[count];}
				break;}
			case 4: {
				for (count = 0; count < hide_level_4.length; count++) {
					g_type[hide_level_4[count]] = 3;
					hiddenCells[count] = hide_level_4[count];}
				break;}
			case 5: {
				for (count = 0; count < hide_level_5.length; count++) {
					g_type[hide_level_5[count]] = 3;
					hiddenCells[count] = hide_level_5[count];}
				break;
			}
			case 7: {
				for (count = 0; count < hide_level_7.length; count++) {
					g_type[hide_level_7[count]] = 3;
					hiddenCells[count] = hide_level_7[count];}
				break;
			}
			case 8: {
				for (count = 0; count < hide_level_8.length; count++) {
					g_type[hide_level_8[count]] = 3;
					hiddenCells[count] = hide_level_8[count];}
				break;
			}
			case 9: {
				for (count = 0; count < hide_level_9.length; count++) {
					g_type[hide_level_9[count]] = 3;
					hiddenCells[count] = hide_level_9[count];}
				break;
			}
			case 10: {
				for (count = 0; count < hide_level_10.length; count++) {
					g_type[hide_level_10[count]] = 3;
					hiddenCells[count] = hide_level_10[count];}
				break;
			}
			case 11: {
				for (count = 0; count < hide_level_11.length; count++) {
					g_type[hide_level_11[count]] = 3;
					hiddenCells[count] = hide_level_11[count];}
				break;}
			case 13: {
				for (count = 0; count < hide_level_13.length; count++) {
					g_type[hide_level_13[count]] = 3;
					hiddenCells[count] = hide_level_13[count];}
				break;}
			case 14: case 15: case 16: case 17: case 18: case 19: {
				for (count = 0; count < hide_level_14_19.length; count++) {
					g_type[hide_level_14_19[count]] = 3;
					hiddenCells[count] = hide_level_14_19[count];}
				break;}
			
			default: 
	            // From level 20, four random cells among the first 16 are hidden. Six
	            // hiddenCells entries are then kept out of the answers.
	            for (count = 0; count < 16; count++) {
					hiddenCells[count] = random.nextInt(16);
				}
	            
	            for (count = 0; count < 4; count++) {
	            	g_type[hiddenCells[count]] = 3;
				}
	            break;
		}

		// pick distinct answer cells that are not hidden
		for (count = 0; count < (amt + 1); count++) {
			// Redraws until the cell is new and not among the first hiddenCount entries of
			// hiddenCells. Entries of hiddenCells not filled are 0, so at level 0 cell 0 is never
			// picked. The grid must hold at least amt + 1 free cells, or this never ends.
			k = 1;
			// k stays 1 while the current draw has to be redrawn.
			while (k == 1) {
				answerCells[count] = random.nextInt(g_col * g_col);
				k = 0;

				for (count1 = 0; count1 < count; count1++) {
					if (answerCells[count1] == answerCells[count]) {
						k = 1;
						break;
					}
				}

				for (count1 = 0; count1 < hiddenCount; count1++) {
					if (answerCells[count] == hiddenCells[count1]) {
						k = 1;
						break;
					}
				}
			}
		}

		// The extra pick beyond the amt answer cells becomes the joker cell; it is not marked in
		// g_type here.
		jokerPosition = answerCells[amt];
		
		// answerAlog treats answerCells[0..amt-1] as answer cells and leaves answerCells[amt] to
		// the joker.
		return amt;
	}

	/**
	 * Shows the remaining time and counts secondsLeft down by one per tick; for example, 45300 ms
	 * left shows "00:45". When 10 seconds remain, the clock image switches and spins once around Y
	 * over one second.
	 */
	public void onTimerTick(long millisUntilFinished) {
		SimpleDateFormat df;
		
		String s;
		// Skips any tick that reports the full timer length.
		if (millisUntilFinished < secondLimit) {
			df = new SimpleDateFormat("mm:ss", Locale.getDefault());
			// A duration, not a time of day: formatted in UTC so no zone offset is added.
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			s = df.format(millisUntilFinished);
			timerTimeText.setText(s);

			secondsLeft--;

			if (secondsLeft == 10) {
				timerClock.clearAnimation();
				timerClock.setBackgroundResource(R.drawable.img_tt_timer_10);
				
				//Animation timer
				ObjectAnimator animator = ObjectAnimator.ofFloat(timerClock,
						"rotationY", 0.0f, 360f).setDuration(1000);

				animator.start();
			}
		}
	}
	
	/**
	 * Runs the answer_cell animation on the view captured by the type 6 case. When the animation
	 * ends, the answer cell goes back to type 0, which shows on the next redraw.
	 */
	private void playAnswerAnimation() {
		Animation anim = AnimationUtils.loadAnimation(Digit_Activity.this, R.anim.answer_cell);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				g_type[answerPosition] = 0;
			}
		});

		answerImage.startAnimation(anim);
	}

	/**
	 * value is the tapped digit plus givenSum, or -1 for the joker. A match scores through levelUp
	 * and rebuilds the grid after 100 ms; a miss plays a ding and undoes the tap mark.
	 */
	private void onAnswerSelected(int value) {
		boolean flag = false;

		if (value == targetSum || value == -1) {
			jokerVisible = false;

			roundCount++;
			
			levelUp();

			num = 0;
			givenSum = 0;

			flag = true;
				
		}

		if (flag) {
			// Posted with a delay so that updateGrid runs after the click handler's own
			// notifyDataSetChanged.
			new Handler().postDelayed(new Runnable() {		// Delayed start
				@Override
				public void run() {
					updateGrid();
				}
			}, 100);
		} else {
			// The sample id from load is played right away here, and the load listener from
			// onCreate also plays each sample when its load completes.
			int i = soundPool.load(Digit_Activity.this, R.raw.ding, 1);
			float leftVolume 	= 0.5f;
			float rightVolume 	= 0.5f;
			int loop 		= 0;
			int priority 	= 0;
			float rate 		= 2f;
			soundPool.play(i, leftVolume, rightVolume, priority, loop, rate);
			
			g_type[tappedPosition] = 0;
		}
	}

	/**
	 * Adds 10 + 5 * lv points, for example 25 at level 3. Every third correct round raises the
	 * level, capped at 20, and below 20 restarts the timer with 7 bonus seconds.
	 */
	private void levelUp() {
		score = score + 10 + lv * 5;
		
		if(roundCount % 3 == 0) {
			lv += 1;
			if (lv >= 20) {
				lv = 20;
			} 

			setLevelImage(lv);
			
			//Reset Timer
			if (lv < 20) {
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer = null;
				}
				
				// For example, 40 seconds left becomes a new 47-second timer; the old timer is
				// cancelled above, so only one runs.
				secondLimit = (secondsLeft + 7) * 1000;
				secondsLeft = secondLimit / 1000;

				createTimer();
				countDownTimer.start();
			} 
		}
		
	}

	/**
	 * Acts on the exit screen's result. RESULT_OK shows a loaded interstitial if the player has
	 * restarted at least once, then closes. Any other result sets resumeCount and starts a new
	 * game.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if ((interstitialAd.isLoaded()) && resumeCount > 0) 
				interstitialAd.show();
				
			finish();
			overridePendingTransition(R.anim.normal_activity,
					R.anim.rightout_activity);
			
		} else {

			resumeCount = 1;
			restartGame();
		}
	}

	/**
	 * Resets level, score and round count and starts a 31-second game. endGame cancelled the
	 * previous timer before the exit screen opened, so here it is only dropped.
	 */
	private void restartGame() {
		gameOver 		= false;
		playing 		= true;
		lv 				= 0;
		score 			= 0;
		
		roundCount = 0;
		setLevelImage(lv);

		secondLimit 	= 31000;
		secondsLeft 	= secondLimit / 1000;
		
		timerClock.clearAnimation();
		
		timerClock.setBackgroundResource(R.drawable.img_tt_timer_90);

		secondLimit 	= 31000;
		secondsLeft 	= secondLimit / 1000;
		
		updateGrid();

		countDownTimer 	= null;
		createTimer();
		countDownTimer.start();
	}

	/**
	 * Back stops the timer, may show the interstitial under the same resumeCount rule, and
	 * finishes. The key event is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
			adapter = null;
			if ((interstitialAd.isLoaded()) && resumeCount > 0) 
				interstitialAd.show();
				
			finish();
			overridePendingTransition(R.anim.normal_activity,
					R.anim.rightout_activity);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates a new adapter for each round; updateGrid attaches it with setAdapter.
	 */
	private void resetGrid(int g_col) {
		adapter = null;

		gridView.setNumColumns(g_col);

		adapter = new GridAdapter(this.getApplicationContext());
	}
	
	/**
	 * Runs once per game because of gameOver, which restartGame clears. It stops the timer, saves
	 * the level and score as best values when they beat the stored ones, then opens the exit
	 * screen.
	 */
	private void endGame() {
		if (gameOver) {
			return;
		}
		
		gameOver = true;
		
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		
		int topLv = AppPrefs.getBestGrade();
		if(lv > topLv) 
			AppPrefs.setBestGrade(lv);

		if(score > topScore) {
			topScore = score;
			bestScore.setText(String.valueOf(topScore).trim());
			AppPrefs.setBestScore(topScore);
		}
		
		openExitScreen();
	}
	
	/**
	 * Started for a result with request code 1234 so that onActivityResult can restart or close
	 * the game; any exception while starting is only printed.
	 */
	private void openExitScreen() {
		try {
			Intent intent = new Intent();
			intent.setClass(AppContext.getContext(), Exit_Activity.class);
			startActivityForResult(intent, 1234);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The network extras ask AdMob for ads rated PG at most. The listener callbacks take no
	 * action.
	 */
	private void loadBannerAd() {

		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "PG");
		AdRequest bannerRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		adView.loadAd(bannerRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				switch (errorCode) {

				}

			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdLeftApplication() {

			}

			@Override
			public void onAdLoaded() {

			}

		});

	}
}
