/*
 * Shows a four-column grid of 60 insect pictures in a shuffled order; tapping one shakes it, shows
 * its name and, when sound is on and no countdown is ticking, speaks it. The sport button flips
 * quizMode: a start builds a new CountDownTimer from remaining and restarts music, and a stop
 * pauses music and cancels the timer. Each tick spins two random on-screen cells, shows the count
 * and decrements remaining, and onFinish resets everything for a full new run. The order array
 * maps grid position to insect index and is shared by the adapter, which draws the picture, and by
 * the click handler, which looks up the name.
 */
package com.zalrotro.child.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrotro.child.AppContext;
import com.zalrotro.child.BackgroundResources;
import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.child.utils.AppUtils;
import com.zalrotro.child.utils.SpeechUtils;
import com.zalrotro.child.utils.SquareImageView;
import com.zalrotro.korea.study.basic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Animal_Activity extends Activity {

	/**
	 * Replaced by AppUtils.loadInsectNames in bindViews; it is indexed through order, so it needs
	 * at least 60 entries.
	 */
	private String[] words = new String[60];//insect names shown as the title
	private int[] order = new int[60]; //order of appearance in grid
	private int count = 50;
	private CountDownTimer timer; //timer instance
	/**
	 * Nonzero lets resumeMusic start playback; stop keeps it at 1, while onFinish sets it to 0.
	 */
	private int musicStarted = 0;//track whether music is playing
	/**
	 * 0 means idle and 1 means running; each button tap flips it with (quizMode + 1) % 2, so 0
	 * becomes 1 and 1 becomes 0.
	 */
	private int quizMode = 0; //start/stop toggle of the countdown
	private InsectAdapter adapter; //gridview adapter
	private MediaPlayer player; //for playing background music
	private GridView gridView; //grid display for insects
	private TextView titleText; //display for the selected insect name
	private TextView timeText;
	/**
	 * Not reset on a stop, so the next start continues from the paused value; onFinish puts it
	 * back to 60.
	 */
	private int remaining = 60; //countdown value shown while running
	private Button sportButton;

	private boolean soundOn = false; //sound preference
	private ImageButton soundButton;
	/**
	 * Persists the new choice through AppPrefs so that other screens and the next launch start
	 * with the same sound setting.
	 */
	private View.OnClickListener soundToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!soundOn){
				soundOn=true;
				soundButton.setBackgroundResource(R.drawable.n_sound_on);
			}
			else{
				soundOn=false;
				soundButton.setBackgroundResource(R.drawable.n_sound_off);
			}

			AppPrefs.setUseSound(soundOn);
		}
	};

	/**
	 * Releases the player before finishing so music does not outlive the screen, and nulls it so
	 * onDestroy skips a second release.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            finish();
            overridePendingTransition(R.anim.normal_activity, R.anim.leftout_activity);
        }
    };

	/**
	 * Set on the first tick rather than at the tap, and cleared on stop and on finish; while true,
	 * tapped names are shown but not spoken.
	 */
	private boolean ticking = false; //whether quiz countdown is ticking

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_MainA);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// keep the screen on
		//set view
		setContentView(R.layout.animal_activity);
		bindViews();

		//player instance for background music
		player = new MediaPlayer();

		gridView.setNumColumns(4);

		//instantiate and set adapter
		adapter = new InsectAdapter(getApplicationContext());
		gridView.setAdapter(adapter);

		//set order of appearance
		shuffleOrder();
		sportButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quizMode = (quizMode + 1) % 2;
				switch (quizMode) {
					case 0:
						// A stop leaves musicStarted at 1, so the next start's resumeMusic is
						// allowed to play again.
						if (player != null) {
							player.pause();
							musicStarted = 1;
						}
						if(timer != null){
							timer.cancel();
						}
						ticking = false;
						break;
					case 1:
						// Set before resumeMusic because that method does nothing while the flag
						// is 0, as it is after onFinish.
						musicStarted = 1;
						resumeMusic();
						// startCountdown only builds the timer from the current remaining value;
						// nothing ticks until start() is called.
						startCountdown();
						timer.start();
						break;
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				if (order[position] > -1) {
                    Animation shake = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.image_shake);
                    v.startAnimation(shake);
					// The name comes through order, the same mapping the adapter used, so it
					// matches the picture in this cell.
					titleText.setText(words[order[position]]);
					if (soundOn && !ticking) {
                        SpeechUtils.speak(words[order[position]], 1.0f, 1);
					}
				} else {
					animateView(v);
				}

			}
		});
	}


	/**
	 * With remaining at 35 after a stop, a restart builds a 70000 ms timer with a 2000 ms
	 * interval.
	 */
	private void startCountdown() {
		// One 2000 ms tick for each of the remaining values, so a resumed run also ends at 0.
		timer = new CountDownTimer(remaining * 2000L, 2000) {

			public void onTick(long millisUntilFinished) {
				ticking = true;
				Random random = new Random();
				int childIndex;

				// The index is among the first 20 child views now attached to the grid, which are
				// on-screen cells rather than adapter positions; getChildAt returns null when
				// fewer children exist.
				childIndex = random.nextInt(20);
				ImageView v = (ImageView)gridView.getChildAt(childIndex);
				animateView(v);

				// The text is written before the decrement, so a full run shows 60 first and 1
				// last, and onFinish writes "0".
				timeText.setText(String.valueOf(remaining));
				remaining--;

				childIndex = random.nextInt(20);
				v =  (ImageView)gridView.getChildAt(childIndex);
				animateView(v);

				// The button makes a one-turn spin of 1000 ms, which fits inside each 2000 ms
				// tick.
				ObjectAnimator animator=ObjectAnimator.ofFloat(sportButton,
						"rotationY",  0.0f, 360f).setDuration(1000);
				animator.start();
			}

			public void onFinish() {
				ticking = false;
				if (player != null) {
					player.pause();
					musicStarted = 0;
				}
				// Resetting both fields means the next tap is read as a start and runs a full
				// 60-tick countdown.
				remaining = 60;
				quizMode = 0;
				timeText.setText("0");
				SpeechUtils.speak("olleh", 0.8f, 0);
			}
		};

	}

	/**
	 * Picks one of six rotations from 0 to 5 and runs it for 2000 ms; the property keeps its end
	 * value, so choice 4 turns 1620 degrees, which is four and a half turns, and leaves the view
	 * at 180 degrees about Y.
	 */
	private void animateView(View v) {
		Random random = new Random();
		// Select a random animation
		int choice = random.nextInt(6);

		// Set the animation
		try {

			ObjectAnimator animator;
			switch (choice) {
				case 0:
					 animator = ObjectAnimator.ofFloat(v, "rotation", 0.0f, 360.0f);
					break;

				case 1:
					 animator = ObjectAnimator.ofFloat(v, "rotation", 0.0f, 720.0f);
					break;

				case 2:
					 animator = ObjectAnimator.ofFloat(v, "rotationY", 0.0f, 1440.0f);
					break;

				case 3:
					 animator = ObjectAnimator.ofFloat(v, "rotationX", 0.0f, 1440.0f);
					break;
				case 4:
					 animator = ObjectAnimator.ofFloat(v, "rotationY", 0.0f, 1620.0f);
					break;
				case 5:
					 animator = ObjectAnimator.ofFloat(v, "rotationY", 0.0f, 1800.0f);
					break;
				default:
					return;
			}
			animator.setDuration(2000).start();
		} catch (Exception e) {
			return;
		}

	}




	/**
	 * The stored back-color index is used directly into backgroundIds, so it must be 0 to 3 or the
	 * array lookup throws.
	 */
	private void bindViews() {

		RelativeLayout mainLayout = findViewById(R.id.animal_main);
		int backIndex = AppPrefs.getBackColor();
		mainLayout.setBackgroundResource(BackgroundResources.backgroundIds[backIndex]);
		//check sound preference
		soundOn = AppPrefs.getUseSound();
		//sound effects button
		soundButton = findViewById(R.id.sound_on_off);
		soundButton.setOnClickListener(soundToggleListener);
		if(!soundOn){
			soundButton.setBackgroundResource(R.drawable.n_sound_off);
		}
		else{
			soundButton.setBackgroundResource(R.drawable.n_sound_on);
		}

		ImageButton backButton = findViewById(R.id.g_dic_home);
		backButton.setOnClickListener(backListener);

		timeText = findViewById(R.id.sport_time);
		// Shows the starting value of remaining, 60, before any countdown.
		timeText.setText(String.valueOf(remaining));

		sportButton = findViewById(R.id.sport_btn);
		ObjectAnimator animator=ObjectAnimator.ofFloat(sportButton,
				"rotationY",  0.0f, 360f).setDuration(2000);
		animator.start();

		//grid view reference
		gridView = findViewById(R.id.gridview1);
		//cap the count at 100
		if (count >= 100) {
			count = 100;
		}
		words = AppUtils.loadInsectNames();

		//title for image displayed
		titleText = findViewById(R.id.animal_title);
		TextView quizTitle = findViewById(R.id.g_tv_quiz_title);
		quizTitle.setText(this.getResources().getString(R.string.insecttown1));

		titleText.setText(this.getResources().getString(R.string.insecttitle));

	}

	/**
	 * Does nothing when sound is off, so a countdown can run silently.
	 */
	private void resumeMusic() {
		//start music
		if (musicStarted != 0 && soundOn) {
			// Recreates the player from music1 on each start, so playback begins from the top
			// rather than the paused position. The old player is released first.
			if (!player.isPlaying()) {
				player.release();
				player = MediaPlayer.create(this, R.raw.music1);
				player.start();
				musicStarted = 1;
			}
		}
	}

	/**
	 * Fills 0 to 59, swaps the first and last entries, then shuffles only the first 59 slots, so
	 * order[59] is always 0 and the other cells hold 1 to 59 in random order.
	 */
	private void shuffleOrder() {
		int i = 0;

		for (i = 0; i < 60; i++) {
			order[i] = i;
		}
		order[0] = 59;
		order[59] = 0;

		ArrayList<Integer> arList = new ArrayList<>();
		for (i = 0; i < 59; i++) {
			arList.add(order[i]);
		}
		Collections.shuffle(arList);

		for (i = 0; i < 59; i++) {
			order[i] = arList.get(i);
		}

		// Rebinding and notifying makes the grid redraw every cell with the new order.
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}


	@Override
	public void onBackPressed() {

		// Releases the player the same way the on-screen back button does.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		finish();
		overridePendingTransition(R.anim.normal_activity, R.anim.leftout_activity);
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		System.gc();//garbage collection
		//stop player
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		//destroy timer
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		super.onDestroy();
	}
	
	
	/**
	 * Serves 60 square cells; getItem and getItemId return 0 because clicks are resolved through
	 * order, not through the adapter.
	 */
	private class InsectAdapter extends BaseAdapter {
		private Context imagesContext;		
		
		InsectAdapter(Context c) {
			imagesContext = c;
		}
		
		@Override
		public int getCount() {
			return 60;
		}

		@Override
		public Object getItem(int arg0) {
			return 0;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			SquareImageView imageView;
		    // Recycled cells are reused and only their background is replaced.
		    if (convertView == null) {  
		        imageView = new SquareImageView(imagesContext);
		        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		        imageView.setPadding(0, 0, 0, 0);
		    } else {
		        imageView = (SquareImageView) convertView;
		    }
		    // Position 59 always maps to "insect0"; getIdentifier returns 0 for a missing name,
		    // and a background resource of 0 clears the picture.
		    String pic = "insect"+order[position];
		    int target = getResources().getIdentifier(pic, "drawable", getPackageName());
		    imageView.setBackgroundResource(target);
		    return imageView;
		    }
	}

}
