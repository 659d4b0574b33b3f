/*
 * Runs one screen where two animated figures, on the left and right views, walk without end by
 * chaining tween animations, each end callback starting the next step. Coins kept in AppPrefs pay
 * for food (1 each) and for sports (5). Food put out is eaten by whichever figure finishes its
 * six-step walk set first; that figure grows, its view gets larger and a waste pile appears for
 * the user to clear. Three sports (seesaw, a random football match and tap-driven penalty kicks)
 * replace the walk loops with their own repeating animations until toggleSport tears them down,
 * and the first side to reach 5 goals opens Exit_Activity for a result. Walk and game steps also
 * tick messageCounter, which cycles through shuffled word entries, showing an image and speaking a
 * name.
 */
package com.zalrotro.child.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.child.AppContext;
import com.zalrotro.child.BackgroundResources;
import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.child.utils.AppUtils;
import com.zalrotro.child.utils.SpeechUtils;
import com.zalrotro.korea.study.basic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

/**
 * All state lives in fields shared by the nested listeners. View animation listeners and the
 * Handler posts here run on the UI thread, so the fields are read and written without locking.
 */
public class Insect_Activity extends Activity {
    private ImageView jmiroprImage;
    private ImageView wordImage;
    private TextView nationText;
    private ImageView guidepostImage;
    private TextView boySizeText;
    private TextView girlSizeText;
    private TextView boyScoreText;
    private TextView girlScoreText;
    /**
     * Menu of sport buttons. It is shown when the menu is bought or a sport is ended, and hidden
     * when a sport starts.
     */
    private LinearLayout sportLayout;
    /**
     * Its background comes from BackgroundResources.backgroundIds at the index stored by
     * AppPrefs.getBackColor.
     */
    RelativeLayout animalMain;
    /**
     * Frame animation now playing on the left view's background. Each tween start callback stops
     * it, then takes the view's present background and starts that, because a drawable swapped in
     * by setBackgroundResource has to be started on its own. Every resource put on these views
     * must be an AnimationDrawable, or the cast throws.
     */
    private AnimationDrawable leftAnim;
    /**
     * Right-side counterpart of leftAnim, paired with rightAnimalView.
     */
    private AnimationDrawable rightAnim;
    /**
     * After initViews these point at surpriseImage0 and surpriseImage1. The left one is sized by
     * boyGrowCount and the right by girlGrowCount, as addScore and updateSizeViews pair them.
     */
    private View leftAnimalView;
    private View rightAnimalView;
    private ImageButton backButton;
    private ImageButton soundButton;
    private ImageView surpriseImage0;
    private ImageView surpriseImage1;
    /**
     * Shown for football and penalty games and hidden again by toggleSport.
     */
    private LinearLayout scoreBoard;
    private ImageView wasteImage;
    /**
     * Overlay that showCleanStatus shows for statuses 2 and 3. Cleaning hides it, and so does a
     * walk start after istate has dropped back to 0.
     */
    private ImageView mistyBack;
    private TextView coinText;
    /**
     * Visible only while a sport runs. Tapping it goes through toggleSport.
     */
    private Button sportButton;
    private ImageView seesawImage;
    private ImageView footballImage;
    /**
     * Shown when a stored beetle flag is set or a growth count wraps. Tapping it slides it out
     * with rightDisappearAnim.
     */
    private ImageView beetleImage;
    /**
     * Shown only in penalty mode. Each tap takes one penalty kick.
     */
    private ImageView kickImage;
    private ImageView dogImage;
    private ImageView goalnetImage;
    private ImageView playgroundImage;
    private ImageView goalkeeperImage;
    /**
     * Frame animations of the prop views. The sport routines start them, and toggleSport,
     * checkGameEnd and onDestroy stop them and set them to null.
     */
    private AnimationDrawable seesawAnim;
    private AnimationDrawable footballAnim;
    private AnimationDrawable goalkeeperAnim;
    private AnimationDrawable dogAnim;
    private ImageView foodImage;
    private Button footballButton;
    private Button soccerButton;

    /**
     * Step 0–5 within the left walk's current set. animateBoy stores it before loading the tween,
     * and the tween's end advances it modulo 6.
     */
    private int leftFrameIndex;
    private int rightFrameIndex;
    /**
     * Which of the six boyGo sets (0–5) the left walk uses. A new random set is drawn each time
     * the frame index wraps to 0, and the two sets are kept apart only when animateGirl checks
     * them.
     */
    private int leftSetIndex;
    private int rightSetIndex;
    /**
     * Display width in pixels, read once in onCreate. A tenth of it is the step for every scroll.
     */
    private int screenWidth;
    /**
     * Waste piles, persisted as the dung number. Each bite adds one and cleanWaste sets it to
     * zero; the screen only shows whether it is above zero.
     */
    private int wasteCount;
    /**
     * Meals eaten since the last reset, persisted through setFoodNumber. The food button refuses
     * once the count is above 5, so after six meals the seventh needs a sport first. Choosing a
     * game, buying the menu (in memory only) and showCleanStatus statuses 1 and 3 set it to zero.
     */
    private int sportCount;
    /**
     * Growth points, loaded from AppPrefs and raised by one for each meal or game win.
     * updateSizeViews wraps any value above 99 to 0, which keeps growth/10 inside the ten seesaw
     * tweens.
     */
    private int boyGrowCount;
    private int girlGrowCount;

    /**
     * Twelve frame-animation drawables, copied into animalFrames by initBoardViews. The walk
     * callbacks use slots 0–3 for the left view and 4–7 for the right, chosen by istate and
     * foodPattern, and the football and penalty starts use slots 8 and 10.
     */
    private int dogFrameIds[] = {
            R.drawable.dogangry_anim,
            R.drawable.dogback_anim,
            R.drawable.dogbackangry_anim,
            R.drawable.dogboy_anim,
            R.drawable.doggirl_anim,
            R.drawable.doggirlangry_anim,
            R.drawable.doggirlback_anim,
            R.drawable.doggirlbackangry_anim,
            R.drawable.footballboy_anim,
            R.drawable.footballboystop_anim,
            R.drawable.footballgirl_anim,
            R.drawable.footballgirlstop_anim
    };
    /**
     * Layout height of surpriseImage0, read once in initViews before any resizing. Both figures
     * are sized from it, so the right view's own first height is not used.
     */
    private int baseImageHeight;
    /**
     * Working copy of dogFrameIds, and the source of every background lookup. initBoardViews
     * copies a fixed count of 12 into it.
     */
    private int animalFrames[] = new int[12];
    /**
     * Index into foodImageIds of the food last put out. Walk end callbacks compare it with 5
     * (left) and 4 (right) to speak a refusal, then set it to -1. The refusal is therefore spoken
     * once, and the still-waiting food is eaten at the next set end.
     */
    private int lastFoodIndex;
    /**
     * Last sample loaded from ding or complete. The food button replays it when food is already
     * out.
     */
    private int dingSoundId;
    /**
     * Loaded at each football or penalty start. It plays on every football step, and on every
     * penalty tap, when sound is on.
     */
    private int kickSoundId;
    /**
     * Football steps since the last forced shot. runFootballStep allows shots from the second step
     * and forces one once this passes 4, then sets it back to zero.
     */
    private int footballTurnCount;
    /**
     * 0/1 pose flags for the right (girl) and left (boy) figures. In football they choose between
     * the stop and go tweens. In penalty mode ballOnGirlSide decides who kicks next in
     * runPenaltyAnimation, and both flags flip after each kick.
     */
    private int ballOnGirlSide;
    private int ballOnBoySide;
    /**
     * Goals in the current game. checkGameEnd ends the game when either count reaches exactly 5;
     * resetSport and the two ball-game buttons set both to zero.
     */
    private int girlGoals;
    private int boyGoals;
    /**
     * Tween ids for the right and left figures in the next penalty animation. runPenaltyAnimation
     * rewrites them on every call.
     */
    private int girlPenaltyAnimId;
    private int boyPenaltyAnimId;
    /**
     * Coin balance, mirrored in AppPrefs as the relay point. Every caller of spendCoins shown here
     * checks the balance before the subtraction.
     */
    private int coinCount;
    /**
     * Created in onCreate. Its load listener plays each sample once it is loaded, so every load
     * call in this class also sounds that sample.
     */
    SoundPool soundPool;

    /**
     * Six-step walk tween sets, one tween per frame index 0–5. animateBoy and animateGirl both
     * pick from these six arrays by set index.
     */
    private int boyGoSet0[] = {
            R.anim.go_1,
            R.anim.go_2,
            R.anim.go_3,
            R.anim.go_4,
            R.anim.go_5,
            R.anim.go_6
    };

    private int boyGoSet1[] = {
            R.anim.go_7,
            R.anim.go_8,
            R.anim.go_9,
            R.anim.go_10,
            R.anim.go_11,
            R.anim.go_12
    };

    private int boyGoSet2[] = {
            R.anim.go_13,
            R.anim.go_14,
            R.anim.go_15,
            R.anim.go_16,
            R.anim.go_17,
            R.anim.go_18
    };

    private int boyGoSet3[] = {
            R.anim.go_19,
            R.anim.go_20,
            R.anim.go_21,
            R.anim.go_22,
            R.anim.go_23,
            R.anim.go_24
    };

    private int boyGoSet4[] = {
            R.anim.go_25,
            R.anim.go_26,
            R.anim.go_27,
            R.anim.go_28,
            R.anim.go_29,
            R.anim.go_30
    };

    private int boyGoSet5[] = {
            R.anim.go_31,
            R.anim.go_32,
            R.anim.go_33,
            R.anim.go_34,
            R.anim.go_35,
            R.anim.go_36
    };

    /**
     * Ten seesaw tweens per side, chosen by growth/10. Growth 37 uses entry 3, and the 0–99 range
     * keeps the index within 0–9.
     */
    private int boySeesawAnims[] = {
            R.anim.goseasawboy0,
            R.anim.goseasawboy1,
            R.anim.goseasawboy2,
            R.anim.goseasawboy3,
            R.anim.goseasawboy4,
            R.anim.goseasawboy5,
            R.anim.goseasawboy6,
            R.anim.goseasawboy7,
            R.anim.goseasawboy8,
            R.anim.goseasawboy9
    };

    private int girlSeesawAnims[] = {
            R.anim.goseasawgirl0,
            R.anim.goseasawgirl1,
            R.anim.goseasawgirl2,
            R.anim.goseasawgirl3,
            R.anim.goseasawgirl4,
            R.anim.goseasawgirl5,
            R.anim.goseasawgirl6,
            R.anim.goseasawgirl7,
            R.anim.goseasawgirl8,
            R.anim.goseasawgirl9
    };

    /**
     * Seventeen food images. feedAnimal picks one with a random value modulo 17, and indexes 1, 2,
     * 4, 5 and 16 trigger spoken likes or refusals elsewhere.
     */
    private int foodImageIds[] = {
            R.drawable.apple0,
            R.drawable.food1,
            R.drawable.food2,
            R.drawable.food3,
            R.drawable.food4,
            R.drawable.food5,
            R.drawable.food6,
            R.drawable.food7,
            R.drawable.food8,
            R.drawable.food9,
            R.drawable.food10,
            R.drawable.food11,
            R.drawable.food12,
            R.drawable.food13,
            R.drawable.food14,
            R.drawable.food15,
            R.drawable.food16
    };

    // 6 walk sets x 6 frames; 1 selects the back-facing frame
    private int foodPattern[] = {
            0, 1, 1,
            1, 0, 0,
            1, 0, 1,
            0, 0, 0,
            1, 1, 0,
            0, 1, 1,
            0, 1, 1,
            1, 0, 0,
            1, 0, 1,
            1, 0, 1,
            0, 1, 0,
            1, 1, 0
    };

    /**
     * Ball position in football. The step that starts writes the new position, and the end
     * callbacks start the next step from it.
     */
    private int footballSide = 0;
    private int penaltyTurn = 0;
    /**
     * Stays 0 until the first kick animation ends, then becomes 1. In the idle case it picks
     * kickpenaltygo before any kick and kickpenaltystop after one; kick taps set it back to 0.
     */
    private int penaltyPhase = 0;
    /**
     * 0 for none, 1 for seesaw, 2 for football, 3 for penalty, as the three game buttons set it.
     * toggleSport reads it to know what to tear down, then sets it back to 0.
     */
    private int sportMode = 0;
    /**
     * Set to 1 when the sport menu is bought and set to 0 only by initViews. After the purchase,
     * toggleSport treats every later call on this screen as ending a sport.
     */
    private int sportStarted = 0;
    /**
     * True while no food is out. feedAnimal clears it and a bite sets it again; walk set ends eat
     * only while it is false.
     */
    private boolean foodReady = true;
    /**
     * Raised when istate drops back to 0 after feeding or cleaning. The next walk start callback
     * uses it up, hiding mistyBack when istate is 0.
     */
    private boolean showNewStateFlag = false;
    private boolean soundOn = false;
    /**
     * Mode flags. Each game routine returns early or stops chaining when its flag is false, and
     * the food button refuses while any of the three is true.
     */
    private boolean footballMode = false;
    private boolean seesawMode = false;
    private boolean penaltyMode = false;
    /**
     * Set after a football shot, so the next step picks only a pass and never a second shot in a
     * row.
     */
    private boolean kickPending = false;
    /**
     * Blocks kick taps from the moment of a tap until playKickAnimation(-1) starts the idle ball
     * again.
     */
    private boolean penaltyKickLocked = false;
    /**
     * Set when a penalty kick scores, so the end of the kick animation speaks "goal" once. It is
     * cleared there and at each round start.
     */
    private boolean goalScoredFlag = false;
    /**
     * Set once a side has 5 goals, which stops checkGameEnd from opening a second result screen.
     * resetSport and each round start clear it.
     */
    private boolean gameOver = false;
    /**
     * Which side leads, as kept by updateScoreState. A tie clears both flags.
     */
    private boolean girlLeadFlag = false;
    private boolean boyLeadFlag = false;
    private boolean leadFlagInit = true;
    /**
     * Set when the current football step is a scoring shot. The ball tween's end reads it to
     * refresh the scoreboard and check for a win.
     */
    private boolean kickScored = false;

    /**
     * State passed in by the starting intent; 0 is the normal walk. Feeding turns 1 into 0 and 3
     * into 2, and cleaning turns 2 into 0 and 3 into 1. Any non-zero state makes the walks use
     * animalFrames 0 and 2 on the left and 5 and 7 on the right.
     */
    private int istate;
    /**
     * Stored scroll offset. Each bite advances it by a tenth of the screen, and it is saved
     * through setScrollPosition.
     */
    private int scrollX = 0;
    /**
     * Scroll width limit from AppPrefs.getImageWidth. When it is narrower than one screen it is
     * raised to twice the screen width.
     */
    private int scrollMax = 0;
    /**
     * Offset that the last swipe or advance scrolled to. Swipes step from here.
     */
    private int scrollTarget = 0;
    /**
     * Returned by the swipe listener, so while it is true the listener takes the touches and the
     * scroll view does not scroll by itself. It also gates the delayed scroll in advanceScroll. A
     * scroll wrap clears it, and a growth count wrapping past 99 can set it again.
     */
    private boolean downExecuted = true;
    private float touchDownX;
    private float touchDownY;
    /**
     * Word ids 701–897 in shuffled order, walked through by wordIndex.
     */
    private int shuffledWordIndices[] = new int[197];
    /**
     * Name and word text of the current entry, filled by tickMessage. nationName is spoken with
     * language 1 and wordText with language 0.
     */
    private String nationName = "";
    private String wordText = "";
    /**
     * Counts walk and game ticks. A value above 20 loads the next word and resets the count to 0;
     * at 17 the name is shown and spoken, and at 20 the image slides out, so a full cycle is 22
     * ticks. Starting from 19, the first word loads on the third tick: 19 does nothing, 20 hides
     * and 21 loads.
     */
    private int messageCounter = 19;
    private int wordIndex = 0;
    /**
     * Slides the beetle out when it is tapped and hides it at the end.
     */
    private Animation rightDisappearAnim;
    /**
     * Slides the word image out at tick 20 and puts the "?" placeholder into nationText when it
     * ends.
     */
    private Animation leftShakeAnim;
    /**
     * Language number from AppPrefs. applyLocale maps 1, 2 and 3 to ko, zh and ja and anything
     * else to en, and the same number goes to SpeechUtils for prompts.
     */
    private int language = AppPrefs.getDeviceLanguage();
    /**
     * Always foodImage after initViews. onAnimalBite clears its background after a meal, and
     * feedAnimal sets a new one.
     */
    private View foodTargetView;

    /**
     * Turns horizontal swipes into stepped scrolling of jmiroprImage, moving one tenth of the
     * screen width per swipe.
     */
    private class ScrollTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The down position is kept so the up event can measure the swipe.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownX = event.getX();
                touchDownY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                float x = event.getX();
                float y = event.getY();
                float diffX = Math.abs(touchDownX - x);
                float diffY = Math.abs(touchDownY - y);
                // A swipe needs at least 20 px of horizontal travel, and more horizontal than
                // vertical travel. Shorter or steeper gestures are ignored.
                if (!(20.0f > diffX) && diffX > diffY) {
                    int targetPos;
                    // A finger moving right steps back a tenth, and scrollToPosition stops it at
                    // 0. Moving left steps forward, but not past scrollX, the position reached by
                    // feeding. With screenWidth 1080, scrollTarget 216 and scrollX 324, a left
                    // swipe gives 324 and a right swipe gives 108.
                    if (x > touchDownX) {
                        targetPos = scrollTarget - (screenWidth / 10);
                    } else {
                        targetPos = ((screenWidth / 10) + scrollTarget >= scrollX)
                                ? scrollX : (screenWidth / 10) + scrollTarget;
                    }
                    scrollToPosition(targetPos);
                }
            }
            // Returning true takes the event, so the scroll view's own scrolling is skipped.
            return downExecuted;
        }
    }

    /**
     * With sportStarted 1 this tears down the game sportMode names and restarts walking. Otherwise
     * it opens the sport menu for 5 coins, so the sport button's first tap on this screen pays for
     * the menu and later taps end the sport being played. onActivityResult calls it with whatever
     * sportStarted holds.
     */
    private void toggleSport() {
        // Putting messageCounter back to 19 makes the next word load on the third tick, as at
        // startup.
        foodReady = true;
        messageCounter = 19;
        sportButton.setVisibility(View.INVISIBLE);
        if (sportStarted == 1) {
            switch (sportMode) {
                case 1:
                    // With seesawMode cleared, the seesaw, dog and goalkeeper drawables are
                    // stopped and dropped before the walks restart, at frame 0 on the left and
                    // frame 1 on the right.
                    seesawMode = false;
                    seesawImage.setVisibility(View.GONE);
                    if (seesawAnim != null) {
                        seesawAnim.stop();
                        seesawAnim = null;
                    }
                    if (dogAnim != null) {
                        dogAnim.stop();
                        dogAnim = null;
                    }
                    if (goalkeeperAnim != null) {
                        goalkeeperAnim.stop();
                        goalkeeperAnim = null;
                    }
                    dogImage.setVisibility(View.GONE);
                    animateBoy(0);
                    animateGirl(1);
                    break;
                case 2:
                    // Clearing footballMode first makes runFootballStep, which pending tween ends
                    // still call, do nothing but tick the word counter.
                    footballMode = false;
                    goalnetImage.setVisibility(View.GONE);
                    playgroundImage.setVisibility(View.GONE);
                    goalkeeperImage.setVisibility(View.GONE);
                    if (footballAnim != null) {
                        footballAnim.stop();
                        footballAnim = null;
                    }
                    if (dogAnim != null) {
                        dogAnim.stop();
                        dogAnim = null;
                    }
                    if (goalkeeperAnim != null) {
                        goalkeeperAnim.stop();
                        goalkeeperAnim = null;
                    }
                    scoreBoard.setVisibility(View.GONE);
                    footballImage.setVisibility(View.GONE);
                    dogImage.setVisibility(View.GONE);
                    // The walking frame is restored from foodPattern before the walk tweens start,
                    // replacing the drawables in slots 8 and 10 set at game start.
                    if (foodPattern[(leftSetIndex * 6) + leftFrameIndex] == 1) {
                        leftAnimalView.setBackgroundResource(animalFrames[1]);
                    } else {
                        leftAnimalView.setBackgroundResource(animalFrames[3]);
                    }
                    if (foodPattern[(rightSetIndex * 6) + rightFrameIndex] == 1) {
                        rightAnimalView.setBackgroundResource(animalFrames[6]);
                    } else {
                        rightAnimalView.setBackgroundResource(animalFrames[4]);
                    }
                    animateBoy(0);
                    animateGirl(1);
                    break;
                case 3:
                    // Clearing penaltyMode makes runPenaltyAnimation and playKickAnimation return
                    // at once, which ends their self-repeating callbacks.
                    penaltyMode = false;
                    goalnetImage.setVisibility(View.GONE);
                    playgroundImage.setVisibility(View.GONE);
                    goalkeeperImage.setVisibility(View.GONE);
                    if (footballAnim != null) {
                        footballAnim.stop();
                        footballAnim = null;
                    }
                    if (dogAnim != null) {
                        dogAnim.stop();
                        dogAnim = null;
                    }
                    scoreBoard.setVisibility(View.GONE);
                    footballImage.setVisibility(View.GONE);
                    dogImage.setVisibility(View.GONE);
                    kickImage.setVisibility(View.GONE);
                    // The penalty button swapped in footballstop_anim, so the regular ball
                    // drawable is put back for the next football game.
                    footballImage.setBackgroundResource(R.drawable.football_anim);
                    if (foodPattern[(leftSetIndex * 6) + leftFrameIndex] == 1) {
                        leftAnimalView.setBackgroundResource(animalFrames[1]);
                    } else {
                        leftAnimalView.setBackgroundResource(animalFrames[3]);
                    }
                    if (foodPattern[(rightSetIndex * 6) + rightFrameIndex] == 1) {
                        rightAnimalView.setBackgroundResource(animalFrames[6]);
                    } else {
                        rightAnimalView.setBackgroundResource(animalFrames[4]);
                    }
                    animateBoy(0);
                    animateGirl(1);
                    break;
                default:
                    break;
            }
            sportMode = 0;
        } else if (coinCount < 5) {
            String message = getResources().getString(R.string.notsport);
            if (soundOn) {
                SpeechUtils.speak(message, 1.0f, language);
            } else {
                AppUtils.makeToast(message, Toast.LENGTH_LONG).show();
            }
        } else {
            // Buying the menu costs 5 coins. It also sets the meal count to zero in memory only,
            // hides the food and shows the menu.
            spendCoins(5);
            sportCount = 0;
            foodTargetView.setVisibility(View.INVISIBLE);
            sportLayout.setVisibility(View.VISIBLE);
            sportMode = 0;
            sportStarted = 1;
        }
    }

    /**
     * Moves the stored scroll one tenth of the screen to the right when direction is 1; direction
     * 0 only re-applies the saved position. Either way it wraps to 0 at the end. With screenWidth
     * 1000 and scrollMax 3000, a step from 1900 gives 2000, still within 3000 − 1000. A step from
     * 2000 gives 2100, which wraps to 0 and announces the last view.
     */
    private void advanceScroll(int direction) {
        try {
            // scrollMax is refreshed from AppPrefs only when starting from the left edge.
            if (scrollX == 0) {
                scrollMax = AppPrefs.getImageWidth();
            }
            if (scrollMax < screenWidth) {
                scrollMax = screenWidth * 2;
            }
            if (direction == 1) {
                scrollX = scrollX + (screenWidth / 10);
            }
            boolean shouldShowLast = false;
            if (scrollX > scrollMax - screenWidth) {
                scrollX = 0;
                shouldShowLast = true;
            }
            // The offset is saved before scrolling, so a reopened screen starts at the same place.
            // scrollTarget follows, so the next swipe steps from here.
            AppPrefs.setScrollPosition(scrollX);
            scrollTarget = scrollX;
            // The view scroll is posted 100 ms later and skipped while downExecuted is false. On
            // the wrap itself it is still posted, because the flag is cleared only after this
            // check.
            if (downExecuted) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        jmiroprImage.scrollTo(scrollX, 0);
                    }
                }, 100);
            }
            if (shouldShowLast) {
                downExecuted = false;
                String msg = getResources().getString(R.string.lastview);
                if (soundOn) {
                    SpeechUtils.speak(msg, 1.0f, language);
                } else {
                    AppUtils.makeToast(msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets scrollTarget, stopped at 0 from below only, and scrolls to it 50 ms later. The runnable
     * reads the field when it runs, so a second swipe within 50 ms lands on the newer value.
     */
    private void scrollToPosition(int position) {
        try {
            scrollTarget = position;
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    jmiroprImage.scrollTo(scrollTarget, 0);
                }
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a football match once the ball has dropped. It loads the kick and ding samples, each
     * of which sounds once as it loads, and shows the football frames in slots 8 and 10. It then
     * starts the goalkeeper drawable and runs the first step with the ball at position 0.
     */
    private void startFootballRound() {
        kickSoundId = soundPool.load(this, R.raw.kick, 1);
        dingSoundId = soundPool.load(this, R.raw.ding, 1);
        leftAnimalView.setBackgroundResource(animalFrames[8]);
        rightAnimalView.setBackgroundResource(animalFrames[10]);
        // The cast requires goalkeeperImage's background to be an AnimationDrawable; a null
        // background skips the start.
        goalkeeperAnim = (AnimationDrawable) goalkeeperImage.getBackground();
        if (goalkeeperAnim != null) {
            goalkeeperAnim.start();
        }
        gameOver = false;
        ballOnGirlSide = 0;
        ballOnBoySide = 0;
        runFootballStep(0);
    }

    /**
     * Sets up the penalty game after the ball drops: the right figure is ready to kick and the
     * left one stands, with ballOnBoySide 1 and ballOnGirlSide 0. Then the idle poses play with no
     * kick.
     */
    private void startPenaltyKick() {
        kickSoundId = soundPool.load(this, R.raw.kick, 1);
        leftAnimalView.setBackgroundResource(animalFrames[8]);
        rightAnimalView.setBackgroundResource(animalFrames[10]);
        goalkeeperAnim = (AnimationDrawable) goalkeeperImage.getBackground();
        if (goalkeeperAnim != null) {
            goalkeeperAnim.start();
        }
        girlPenaltyAnimId = R.anim.kickpenaltyready;
        boyPenaltyAnimId = R.anim.kickpenaltyboystop;
        penaltyPhase = 0;
        penaltyTurn = 0;
        ballOnGirlSide = 0;
        ballOnBoySide = 1;
        startPenaltyRound(-1);
    }

    /**
     * Draws a kick outcome 0–3 unless kickType is -1, which forces the idle round. Any other
     * value, such as the turn 0 or 1 that kick taps pass, only means a kick; outcomes 1 and 2
     * score in playKickAnimation. The figures' tweens start before the ball's.
     */
    private void startPenaltyRound(int kickType) {
        int kickOutcome = new Random().nextInt(4);
        if (kickType == -1) {
            kickOutcome = -1;
        }
        goalScoredFlag = false;
        gameOver = false;
        runPenaltyAnimation(kickOutcome);
        playKickAnimation(kickOutcome);
    }

    /**
     * Called after each goal. Whether or not anyone has won, it stops the dog, ball and both
     * figure drawables, and the next tween start callback restarts the ones still in use. At
     * exactly 5 goals it marks the game over, grows the winner by one point and opens
     * Exit_Activity. The dialog type and request code are 7 for the right side and 8 for the left.
     */
    private void checkGameEnd() {
        if (gameOver) {
            return;
        }
        if (dogAnim != null) {
            dogAnim.stop();
            dogAnim = null;
        }
        if (footballAnim != null) {
            footballAnim.stop();
            footballAnim = null;
        }
        if (rightAnim != null) {
            rightAnim.stop();
            rightAnim = null;
        }
        if (leftAnim != null) {
            leftAnim.stop();
            leftAnim = null;
        }
        Intent gameResultIntent = new Intent();
        gameResultIntent.setClass(AppContext.getContext(), Exit_Activity.class);
        if (girlGoals == 5) {
            gameOver = true;
            String winText = getResources().getString(R.string.girlwin);
            // addScore(0) is the right figure, so the right-side winner gains one growth point.
            addScore(0);
            if (soundOn) {
                SpeechUtils.speak(winText, 1.0f, language);
            }
            try {
                gameResultIntent.putExtra("extras_dialog_type", 7);
                startActivityForResult(gameResultIntent, 7);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (boyGoals == 5) {
            gameOver = true;
            String winText = getResources().getString(R.string.boywin);
            addScore(1);
            if (soundOn) {
                SpeechUtils.speak(winText, 1.0f, language);
            }
            try {
                gameResultIntent.putExtra("extras_dialog_type", 8);
                startActivityForResult(gameResultIntent, 8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays one pair of penalty tweens. With s = -1 these are the idle poses: the kicker ready and
     * the other standing. Otherwise the kicker runs in, the other moves to the centre, and the two
     * side flags swap. Each tween's end calls this again with -1, so the idle poses keep replaying
     * until penaltyMode is cleared.
     */
    private void runPenaltyAnimation(int s) {
        // This local shadows the rightAnim field, which is why the listeners below reach the field
        // through Insect_Activity.this.
        Animation rightAnim;
        if (!penaltyMode) {
            return;
        }
        // In the idle case, ballOnGirlSide 0 means the right figure kicks next, so that figure
        // gets the ready pose.
        if (s == -1) {
            if (ballOnGirlSide == 0) {
                girlPenaltyAnimId = R.anim.kickpenaltyready;
                boyPenaltyAnimId = R.anim.kickpenaltyboystop;
            } else {
                girlPenaltyAnimId = R.anim.kickpenaltygirlstop;
                boyPenaltyAnimId = R.anim.kickpenaltyready;
            }
        } else if (ballOnGirlSide == 0) {
            girlPenaltyAnimId = R.anim.kickpenaltygirlgo;
            boyPenaltyAnimId = R.anim.kickpenaltyboygocenter;
            ballOnGirlSide = 1;
            ballOnBoySide = 0;
        } else {
            boyPenaltyAnimId = R.anim.kickpenaltyboygo;
            girlPenaltyAnimId = R.anim.kickpenaltygirlgocenter;
            ballOnGirlSide = 0;
            ballOnBoySide = 1;
        }
        rightAnim = AnimationUtils.loadAnimation(AppContext.getContext(), this.girlPenaltyAnimId);
        rightAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                if (Insect_Activity.this.rightAnim != null) {
                    Insect_Activity.this.rightAnim.stop();
                    Insect_Activity.this.rightAnim = null;
                }
                Insect_Activity.this.rightAnim = (AnimationDrawable) Insect_Activity.this.rightAnimalView.getBackground();
                Insect_Activity.this.rightAnim.start();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                Insect_Activity.this.runPenaltyAnimation(-1);
            }
        });

        Animation leftAnim = AnimationUtils.loadAnimation(AppContext.getContext(), this.boyPenaltyAnimId);
        leftAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                if (Insect_Activity.this.leftAnim != null) {
                    Insect_Activity.this.leftAnim.stop();
                    Insect_Activity.this.leftAnim = null;
                }
                Insect_Activity.this.leftAnim = (AnimationDrawable) Insect_Activity.this.leftAnimalView.getBackground();
                Insect_Activity.this.leftAnim.start();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                Insect_Activity.this.runPenaltyAnimation(-1);
            }
        });
        leftAnimalView.startAnimation(leftAnim);
        rightAnimalView.startAnimation(rightAnim);
    }

    /**
     * Puts out a random food and drops it onto the screen. The food button calls this only when no
     * food is out, a coin is available and no sport is running.
     */
    private void feedAnimal() {
        Random random = new Random();
        // nextInt(12345) % 17 always lands in 0–16; for example 12000 % 17 = 15.
        int foodIndex = random.nextInt(12345);
        foodIndex %= 17;
        if (foodReady) {
            foodReady = false;
            lastFoodIndex = foodIndex;
            foodImage.setBackgroundResource(foodImageIds[foodIndex]);
            foodImage.setVisibility(View.VISIBLE);
            // The feeding start time is saved in seconds.
            AppPrefs.setFeedStartDate(System.currentTimeMillis() / 1000);
        }
        // Feeding moves istate from 1 to 0, flagging the walk to clear mistyBack, and from 3 to 2.
        if (istate == 1) {
            istate = 0;
            showNewStateFlag = true;
        }
        if (istate == 3) {
            istate = 2;
        }
        spendCoins(1);
        // Loading the ding sample also plays it, through the load listener, and leaves its id for
        // the food button to replay.
        dingSoundId = soundPool.load(this, R.raw.ding, 1);
        animateFood(0);
    }

    /**
     * Plays the ball tween for one penalty outcome. Outcome -1 is the idle ball, before the first
     * kick or after one, and unlocks kick taps; 0 and 3 miss. Outcomes 1 and 2 score for the right
     * side on turn 0 and for the left on turn 1. Goals are counted here, when the tween is chosen,
     * and shown on the scoreboard when it ends.
     */
    private void playKickAnimation(int kickOutcome) {
        int animId;
        Animation kickAnim;
        if (!penaltyMode) {
            return;
        }
        switch (kickOutcome) {
            case -1:
                if (penaltyPhase == 0) {
                    animId = R.anim.kickpenaltygo;
                } else {
                    animId = R.anim.kickpenaltystop;
                }
                penaltyKickLocked = false;
                break;
            case 0:
                animId = R.anim.kickpenalty1;
                break;
            case 1:
                animId = R.anim.kickpenalty2;
                // penaltyTurn still holds the tapped turn, because the tap handler flips it only
                // after startPenaltyRound returns.
                if (penaltyTurn == 0) {
                    girlGoals++;
                    updateScoreState(6);
                    goalScoredFlag = true;
                    break;
                } else {
                    boyGoals++;
                    updateScoreState(6);
                    goalScoredFlag = true;
                    break;
                }
            case 2:
                animId = R.anim.kickpenalty3;
                if (penaltyTurn == 0) {
                    girlGoals++;
                    updateScoreState(6);
                    goalScoredFlag = true;
                    break;
                } else {
                    boyGoals++;
                    updateScoreState(6);
                    goalScoredFlag = true;
                    break;
                }
            case 3:
                animId = R.anim.kickpenalty4;
                break;
            default:
                animId = 0;
                break;
        }

        kickAnim = AnimationUtils.loadAnimation(AppContext.getContext(), animId);
        kickAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                penaltyMode = true;
                if (footballAnim != null) {
                    footballAnim.stop();
                    footballAnim = null;
                }
                footballAnim = (AnimationDrawable) footballImage.getBackground();
                footballAnim.start();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // At the end the ball goes back to the idle tween, which calls back here when it ends,
            // so the idle ball keeps repeating while penaltyMode is set.
            public void onAnimationEnd(Animation animation) {
                penaltyPhase = 1;
                playKickAnimation(-1);
                if (soundOn && goalScoredFlag) {
                    SpeechUtils.speak("goal", 1.3f, language);
                    goalScoredFlag = false;
                }
                girlScoreText.setText(String.valueOf(Insect_Activity.this.girlGoals));
                boyScoreText.setText(String.valueOf(Insect_Activity.this.boyGoals));
                // checkGameEnd runs after every kick animation ends, idle ones included, until
                // gameOver is set.
                if (!gameOver) {
                    checkGameEnd();
                }
            }
        });
        footballImage.startAnimation(kickAnim);
    }

    /**
     * Clears all waste and its overlay and stores the zero count. It also moves istate from 2 to
     * 0, flagging the walk to refresh, and from 3 to 1. Loading the complete sample plays it once,
     * and dingSoundId then holds it, so the food button replays this sample until the next ding
     * load.
     */
    private void cleanWaste() {
        mistyBack.setVisibility(View.INVISIBLE);
        wasteCount = 0;
        AppPrefs.setDungNumber(wasteCount);
        if (istate == 2) {
            istate = 0;
            showNewStateFlag = true;
        }
        if (istate == 3) {
            istate = 1;
        }
        dingSoundId = soundPool.load(this, R.raw.complete, 1);
        wasteImage.setVisibility(View.GONE);
    }

    /**
     * Callers check the balance before this subtracts. The new balance is stored, shown and played
     * with the point_disappear tween on the counter.
     */
    private void spendCoins(int amount) {
        Animation spendAnim = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.point_disappear);
        coinCount -= amount;
        AppPrefs.setRelayPoint(coinCount);
        coinText.setText(String.valueOf(coinCount));
        coinText.startAnimation(spendAnim);
    }

    /**
     * Shows the waste image based on the stored count. onCreate calls it after initViews has
     * loaded wasteCount.
     */
    private void updateWasteVisibility() {
        if (wasteCount > 0) {
            wasteImage.setVisibility(View.VISIBLE);
        } else {
            wasteImage.setVisibility(View.GONE);
        }
    }

    /**
     * The view starts five of its own heights above its place and bounces down over 2222 ms.
     * Target 0 drops the food, any other value the football.
     * A game starts at the end only if football or penalty mode is set, so food drops start
     * nothing.
     */
    private void animateFood(int target) {
        TranslateAnimation bounceAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -5.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        bounceAnim.setDuration(2222);
        bounceAnim.setInterpolator(this, android.R.anim.bounce_interpolator);
        bounceAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // footballMode and penaltyMode are checked when the bounce ends, not when it
                // starts, so a sport ended during the 2222 ms drop starts no game.
                if (footballMode) {
                    goalkeeperImage.setVisibility(View.VISIBLE);
                    startFootballRound();
                }
                if (penaltyMode) {
                    goalkeeperImage.setVisibility(View.VISIBLE);
                    startPenaltyKick();
                }
            }
        });
        (target == 0 ? foodImage : footballImage).startAnimation(bounceAnim);
    }

    /**
     * Sets the guidepost and size label backgrounds, copies the twelve frame ids into animalFrames
     * and loads both growth counts. initViews calls it before the figures are sized, since
     * updateSizeViews reads these counts.
     */
    private void initBoardViews() {
        guidepostImage.setBackgroundResource(R.drawable.freepost);
        girlSizeText.setBackgroundResource(R.drawable.girltext);
        boySizeText.setBackgroundResource(R.drawable.boytext);
        for (int i = 0; i < 12; i++) {
            animalFrames[i] = dogFrameIds[i];
        }
        boyGrowCount = AppPrefs.getInsectSize();
        girlGrowCount = AppPrefs.getInsectgirlSize();
    }

    /**
     * Adds one growth point: side 1 is the left view (boyGrowCount) and any other value is the
     * right. The count is stored, shown with the point_ani tween, and then both views are resized.
     * The stored value can be 100; updateSizeViews stores the wrapped 0 only while fewer than 10
     * beetles have been made.
     */
    private void addScore(int side) {
        TextView targetTextView;
        Animation scoreAnim = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.point_ani);
        if (side == 1) {
            targetTextView = boySizeText;
            boyGrowCount++;
            boySizeText.setText(String.valueOf(boyGrowCount));
            AppPrefs.setInsectSize(boyGrowCount);
        } else {
            targetTextView = girlSizeText;
            girlGrowCount++;
            girlSizeText.setText(String.valueOf(girlGrowCount));
            AppPrefs.setInsectgirlSize(girlGrowCount);
        }
        targetTextView.startAnimation(scoreAnim);
        updateSizeViews();
    }

    /**
     * Ids 701 through 897 (197 values) fill slots 0–196 and are shuffled. wordIndex walks the
     * result in order and starts over, reshuffled, after the last.
     */
    private void shuffleWordIndices() {
        int i;
        for (i = 701; i < 898; i++) {
            this.shuffledWordIndices[i - 701] = i;
        }
        // The array is copied into a list because Collections.shuffle works on lists.
        ArrayList<Integer> indexList = new ArrayList<>();
        for (i = 0; i < 197; i++) {
            indexList.add(this.shuffledWordIndices[i]);
        }
        Collections.shuffle(indexList);
        for (i = 0; i < 197; i++) {
            this.shuffledWordIndices[i] = indexList.get(i);
        }
    }

    /**
     * Called from a walk end callback when a set finishes while food is out. The eater advances
     * the scroll, adds a meal and a waste pile, gains a growth point and walks on from the frame
     * where it stopped. foodReady is set, so the other walker passes by at its own set end.
     */
    private void onAnimalBite(int side) {
        advanceScroll(1);
        wasteImage.setVisibility(View.VISIBLE);
        foodReady = true;
        sportCount++;
        AppPrefs.setFoodNumber(sportCount);
        wasteCount++;
        AppPrefs.setDungNumber(wasteCount);
        // The current name is shown and spoken in language 1, and the counter is set to 18. The
        // image then slides out three ticks later, and the next word loads on the fourth.
        if (messageCounter > 0) {
            nationText.setText(this.nationName);
            if (soundOn) {
                SpeechUtils.speak(this.nationName, 1.0f, 1);
            }
            messageCounter = 18;
        }
        // The load listener also plays the bite sample once it is ready.
        int biteSoundId = soundPool.load(this, R.raw.bite, 1);
        soundPool.play(biteSoundId, 0.5f, 0.5f, 0, 0, 2.0f);
        // Side 0 is the left walker and feeds boyGrowCount through addScore(1); side 1 feeds the
        // right walker.
        switch (side) {
            case 0:
                if (lastFoodIndex == 2) {
                    SpeechUtils.speak(getResources().getString(R.string.likebanana), 1.0f, language);
                }
                addScore(1);
                break;
            case 1:
                if (lastFoodIndex == 1) {
                    SpeechUtils.speak(getResources().getString(R.string.likestrawbelly), 1.0f, language);
                }
                addScore(0);
                break;
        }
        if (lastFoodIndex == 16) {
            SpeechUtils.speak(getResources().getString(R.string.likepizza), 1.0f, language);
        }
        // The eaten food's image is replaced with null_null. foodImage keeps its visibility until
        // the next feeding sets a new background.
        foodTargetView.setBackgroundResource(R.drawable.null_null);
        if (side == 0) {
            animateBoy(leftFrameIndex);
        } else {
            animateGirl(rightFrameIndex);
        }
    }

    /**
     * Binds every view and restores stored state in the order the later steps need. Coins,
     * background, scroll position, words and sound come first. Growth counts come before
     * baseImageHeight is read and the figures are sized, and the walks start last.
     */
    private void initViews() {
        coinText = findViewById(R.id.ib_main_coin_num);
        coinCount = AppPrefs.getRelayPoint();
        coinText.setText(String.valueOf(coinCount));
        animalMain = findViewById(R.id.animal_main);
        int backIndex = AppPrefs.getBackColor();
        animalMain.setBackgroundResource(BackgroundResources.backgroundIds[backIndex]);
        scrollX = AppPrefs.getScrollPosition();
        HorizontalScrollView scrollView = findViewById(R.id.scroll);
        scrollView.setOnTouchListener(new ScrollTouchListener());
        jmiroprImage = findViewById(R.id.jmiropr_img);
        wordImage = findViewById(R.id.word_img);
        nationText = findViewById(R.id.nation_text);
        shuffleWordIndices();
        soundOn = AppPrefs.getUseSound();
        soundButton = findViewById(R.id.sound_on_off);
        soundButton.setOnClickListener(soundToggleListener);
        if (!soundOn) {
            soundButton.setBackgroundResource(R.drawable.n_sound_off);
        } else {
            soundButton.setBackgroundResource(R.drawable.n_sound_on);
        }
        scrollMax = AppPrefs.getImageWidth();
        guidepostImage = findViewById(R.id.guidepost_img);
        boySizeText = findViewById(R.id.boy_size);
        girlSizeText = findViewById(R.id.girl_size);
        initBoardViews();
        backButton = findViewById(R.id.back_main);
        wasteCount = AppPrefs.getDungNumber();
        sportCount = AppPrefs.getFoodNumber();
        sportButton = findViewById(R.id.sport_on_off);
        sportStarted = 0;
        mistyBack = findViewById(R.id.misty_back);
        seesawButton = findViewById(R.id.seasaw_btn);
        footballButton = findViewById(R.id.football_btn);
        soccerButton = findViewById(R.id.soccer_btn);
        footballButton.setVisibility(View.VISIBLE);
        soccerButton.setVisibility(View.VISIBLE);
        cleanButton = findViewById(R.id.clean_btn);
        foodButton = findViewById(R.id.food_btn);
        scoreBoard = findViewById(R.id.score_board);
        sportLayout = findViewById(R.id.liniear_sport);
        boyScoreText = findViewById(R.id.boy_score);
        girlScoreText = findViewById(R.id.girl_score);
        goalnetImage = findViewById(R.id.goalnet_img);
        playgroundImage = findViewById(R.id.playground_img);
        goalkeeperImage = findViewById(R.id.goalkeeper_img);
        wasteImage = findViewById(R.id.waste_img);
        seesawImage = findViewById(R.id.seasaw_img);
        footballImage = findViewById(R.id.football_img);
        kickImage = findViewById(R.id.kick_img);
        dogImage = findViewById(R.id.dog_img);
        beetleImage = findViewById(R.id.beetle);
        foodImage = findViewById(R.id.food0);
        surpriseImage0 = findViewById(R.id.surpriseimage0);
        surpriseImage1 = findViewById(R.id.surpriseimage1);
        // Read before updateSizeViews changes any size, so growth is always scaled from the
        // layout's first height.
        baseImageHeight = surpriseImage0.getLayoutParams().height;
        updateSizeViews();
        // The food and walker bindings must exist before the first walk tween's start callback
        // runs.
        foodTargetView = foodImage;
        leftAnim = (AnimationDrawable) surpriseImage0.getBackground();
        leftAnimalView = surpriseImage0;
        if (leftAnim != null) {
            leftAnim.start();
        }
        rightAnim = (AnimationDrawable) surpriseImage1.getBackground();
        rightAnimalView = surpriseImage1;
        if (rightAnim != null) {
            rightAnim.start();
        }
        // The two walkers start on different sets. If the draws match, the right one moves to the
        // next set; for example 5 becomes 0.
        Random random = new Random();
        leftSetIndex = random.nextInt(6);
        rightSetIndex = random.nextInt(6);
        if (leftSetIndex == rightSetIndex) {
            rightSetIndex = (rightSetIndex + 1) % 6;
        }
        // A beetle left pending from an earlier wrap is shown again with its tween.
        if (AppPrefs.getBeetleNum() > 0) {
            Animation beetleAnim = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.animal3_ani);
            beetleImage.setVisibility(View.VISIBLE);
            beetleImage.startAnimation(beetleAnim);
        }
        animateBoy(0);
        animateGirl(1);
    }

    /**
     * Seesaw loop. Each call ticks the word counter, picks each figure's seesaw tween from its
     * growth and starts both tweens. Each tween's end calls this again, with 1 from the right and
     * 2 from the left. Only the first call, with phase 0, starts the seesaw and dog drawables and
     * speaks the marino prompt.
     */
    private void playCheerAnimation(final int phase) {
        tickMessage();
        messageCounter++;
        int girlAnimResId = girlSeesawAnims[girlGrowCount / 10];
        Animation rightCheerAnim = AnimationUtils.loadAnimation(AppContext.getContext(), girlAnimResId);
        rightCheerAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                if (Insect_Activity.this.rightAnim != null) {
                    Insect_Activity.this.rightAnim.stop();
                    Insect_Activity.this.rightAnim = null;
                }
                Insect_Activity.this.rightAnim = (AnimationDrawable) Insect_Activity.this.rightAnimalView.getBackground();
                Insect_Activity.this.rightAnim.start();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                playCheerAnimation(1);
            }
        });

        int boyAnimResId = boySeesawAnims[boyGrowCount / 10];
        Animation leftCheerAnim = AnimationUtils.loadAnimation(AppContext.getContext(), boyAnimResId);
        leftCheerAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                if (Insect_Activity.this.leftAnim != null) {
                    Insect_Activity.this.leftAnim.stop();
                    Insect_Activity.this.leftAnim = null;
                }
                Insect_Activity.this.leftAnim = (AnimationDrawable) Insect_Activity.this.leftAnimalView.getBackground();
                Insect_Activity.this.leftAnim.start();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                playCheerAnimation(2);
            }
        });
        rightAnimalView.startAnimation(rightCheerAnim);
        if (phase == 0) {
            seesawAnim = (AnimationDrawable) seesawImage.getBackground();
            if (seesawAnim != null) {
                seesawAnim.start();
            }
            dogAnim = (AnimationDrawable) dogImage.getBackground();
            if (dogAnim != null) {
                dogAnim.start();
            }
            if (soundOn) {
                SpeechUtils.speak(getResources().getString(R.string.marino), 1.0f, language);
            }
        }
        leftAnimalView.startAnimation(leftCheerAnim);
    }

    /**
     * Wraps growth above 99 to 0 and resizes both figures as squares. The side is base + base ×
     * growth / 150 in integer pixels. With a base of 150, growth 99 gives 150 + 99 = 249 and
     * growth 0 gives 150.
     */
    private void updateSizeViews() {
        if (boyGrowCount > 99) {
            boyGrowCount = 0;
            // The wrapped 0 is stored, and a beetle offered, only while fewer than 10 beetles have
            // been made; otherwise only the count in memory resets.
            if (AppPrefs.getMakeinsectNum() < 10) {
                beetleImage.setVisibility(View.VISIBLE);
                AppPrefs.setInsectSize(boyGrowCount);
                AppPrefs.setBeetleNum(1);
                downExecuted = true;
            }
        }
        if (girlGrowCount > 99) {
            girlGrowCount = 0;
            if (AppPrefs.getMakeinsectNum() < 10) {
                beetleImage.setVisibility(View.VISIBLE);
                AppPrefs.setInsectgirlSize(girlGrowCount);
                AppPrefs.setBeetleNum(1);
                downExecuted = true;
            }
        }
        int leftDiameter = baseImageHeight + ((baseImageHeight * boyGrowCount) / 150);
        int rightDiameter = baseImageHeight + ((baseImageHeight * girlGrowCount) / 150);
        surpriseImage0.getLayoutParams().height = leftDiameter;
        surpriseImage0.getLayoutParams().width = leftDiameter;
        surpriseImage0.requestLayout();
        boySizeText.setText(String.valueOf(boyGrowCount));
        surpriseImage1.getLayoutParams().height = rightDiameter;
        surpriseImage1.getLayoutParams().width = rightDiameter;
        surpriseImage1.requestLayout();
        girlSizeText.setText(String.valueOf(girlGrowCount));
    }

    /**
     * Events 0–5 do nothing. Any other value (kicks pass 6) works out from the goals which side
     * leads. A tie clears both flags, and a lead is written only when it changes.
     */
    private void updateScoreState(int event) {
        switch (event) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                break;
            default:
                if (girlGoals == boyGoals) {
                    girlLeadFlag = false;
                    boyLeadFlag = false;
                    if (!leadFlagInit) {
                        leadFlagInit = false;
                    }
                } else if (girlGoals > boyGoals) {
                    if (!girlLeadFlag) {
                        girlLeadFlag = true;
                        boyLeadFlag = false;
                    }
                } else if (!boyLeadFlag) {
                    girlLeadFlag = false;
                    boyLeadFlag = true;
                }
                break;
        }
    }

    /**
     * Flips soundOn, swaps the icon and stores the choice. Prompts then go to speech when sound is
     * on and to toasts when it is off.
     */
    private OnClickListener soundToggleListener = new OnClickListener() {
        public void onClick(View v) {
            if (!soundOn) {
                soundOn = true;
                soundButton.setBackgroundResource(R.drawable.n_sound_on);
            } else {
                soundOn = false;
                soundButton.setBackgroundResource(R.drawable.n_sound_off);
            }
            AppPrefs.setUseSound(soundOn);
        }
    };
    private Button seesawButton;
    private Button cleanButton;
    private Button foodButton;

    /**
     * Used when a win dialog is cancelled. Goals, scoreboard and kick flags go to zero while
     * sportMode and the mode flags stay, so the same game keeps running with a fresh score.
     */
    private void resetSport() {
        sportButton.setVisibility(View.INVISIBLE);
        sportLayout.setVisibility(View.VISIBLE);
        kickPending = false;
        gameOver = false;
        penaltyKickLocked = false;
        footballTurnCount = 0;
        girlGoals = 0;
        boyGoals = 0;
        boyScoreText.setText(String.valueOf(boyGoals));
        girlScoreText.setText(String.valueOf(girlGoals));
    }

    // footballSide is the ball position (0-3); each step picks a move or a shot at goal
    private void runFootballStep(final int side) {
        // The word counter ticks on every call, even after footballMode is cleared, because the
        // tick comes before the check.
        tickMessage();
        messageCounter++;
        int moveDirection = 0;
        if (footballMode) {
            footballSide = side;
            Random random = new Random();
            int girlAnimResId = 0;
            int ballAnimResId = 0;
            int boyAnimResId = 0;
            kickScored = false;
            // Drawn every step but used only when the step is a shot: 1 scores, 0 and 2 miss one
            // way, and 3 misses another way.
            int kickOutcome = random.nextInt(4);
            footballTurnCount++;
            // Direction 0 and 1 are passes and 2 is a shot. The first step of a count and the step
            // after a shot pick only passes. From the second step a shot is one chance in three,
            // and once the count passes 4 a shot is forced. So step 1 passes, steps 2 to 4 may
            // shoot, and step 5 always shoots and resets the count.
            if (!kickPending) {
                if (footballTurnCount >= 2) {
                    if (footballTurnCount < 1) {
                        moveDirection = random.nextInt(2);
                    } else {
                        moveDirection = random.nextInt(3);
                    }
                } else {
                    moveDirection = random.nextInt(2);
                    kickPending = false;
                }
            } else {
                moveDirection = random.nextInt(2);
                kickPending = false;
            }
            if (footballTurnCount > 4) {
                footballTurnCount = 0;
                moveDirection = 2;
            }
            if (soundOn) {
                soundPool.play(kickSoundId, 0.5f, 0.5f, 0, 0, 2.0f);
            }
            // Positions 0 and 2 belong to the right figure, and 1 and 3 to the left. A pass moves
            // the ball 0→1 or 3, 1→2 or 0, 2→3 or 1, and 3→0 or 2. A shot leaves footballSide
            // unchanged, so the shooter has the ball again on the next step.
            switch (footballSide) {
                case 0:
                    ballOnGirlSide = 0;
                    girlAnimResId = R.anim.gofootballgirlstop0;
                    switch (moveDirection) {
                        case 0:
                            ballAnimResId = R.anim.gofootballpositiongirl01;
                            if (ballOnBoySide == 0) {
                                updateScoreState(1);
                                ballOnBoySide = 1;
                                boyAnimResId = R.anim.gofootballboy0;
                            } else {
                                ballOnBoySide = 0;
                                boyAnimResId = R.anim.gofootballboystop1;
                            }
                            footballSide = 1;
                            break;
                        case 1:
                            ballAnimResId = R.anim.gofootballpositiongirl00;
                            if (ballOnBoySide != 0) {
                                updateScoreState(1);
                                boyAnimResId = R.anim.gofootballboy1;
                            } else {
                                boyAnimResId = R.anim.gofootballboystop0;
                            }
                            footballSide = 3;
                            ballOnBoySide = 0;
                            break;
                        case 2:
                            kickPending = true;
                            switch (kickOutcome) {
                                case 0:
                                case 2:
                                    updateScoreState(4);
                                    ballAnimResId = R.anim.kickfootball01;
                                    break;
                                case 1:
                                    kickScored = true;
                                    girlGoals++;
                                    ballAnimResId = R.anim.kickfootball02;
                                    break;
                                default:
                                    updateScoreState(5);
                                    ballAnimResId = R.anim.kickfootball03;
                                    break;
                            }
                            if (ballOnBoySide == 0) {
                                boyAnimResId = R.anim.gofootballboystop0;
                            } else {
                                boyAnimResId = R.anim.gofootballboystop1;
                            }
                            break;
                    }
                    break;
                case 1:
                    ballOnBoySide = 1;
                    boyAnimResId = R.anim.gofootballboystop1;
                    switch (moveDirection) {
                        case 0:
                            ballAnimResId = R.anim.gofootballpositionboy11;
                            if (ballOnGirlSide == 0) {
                                updateScoreState(0);
                                girlAnimResId = R.anim.gofootballgirl0;
                            } else {
                                girlAnimResId = R.anim.gofootballgirlstop1;
                            }
                            footballSide = 2;
                            ballOnGirlSide = 1;
                            break;
                        case 1:
                            if (ballOnGirlSide != 0) {
                                updateScoreState(0);
                                girlAnimResId = R.anim.gofootballgirl1;
                            } else {
                                girlAnimResId = R.anim.gofootballgirlstop0;
                            }
                            ballAnimResId = R.anim.gofootballpositionboy01;
                            footballSide = 0;
                            ballOnGirlSide = 0;
                            break;
                        case 2:
                            kickPending = true;
                            switch (kickOutcome) {
                                case 0:
                                case 2:
                                    updateScoreState(4);
                                    ballAnimResId = R.anim.kickfootball11;
                                    break;
                                case 1:
                                    kickScored = true;
                                    boyGoals++;
                                    ballAnimResId = R.anim.kickfootball12;
                                    break;
                                default:
                                    updateScoreState(5);
                                    ballAnimResId = R.anim.kickfootball13;
                                    break;
                            }
                            if (ballOnGirlSide == 0) {
                                girlAnimResId = R.anim.gofootballgirlstop0;
                            } else {
                                girlAnimResId = R.anim.gofootballgirlstop1;
                            }
                            break;
                    }
                    break;
                case 2:
                    ballOnGirlSide = 1;
                    girlAnimResId = R.anim.gofootballgirlstop1;
                    switch (moveDirection) {
                        case 0:
                            ballAnimResId = R.anim.gofootballpositiongirl10;
                            if (ballOnBoySide == 1) {
                                updateScoreState(1);
                                boyAnimResId = R.anim.gofootballboy1;
                            } else {
                                boyAnimResId = R.anim.gofootballboystop0;
                            }
                            footballSide = 3;
                            ballOnBoySide = 0;
                            break;
                        case 1:
                            if (ballOnBoySide != 1) {
                                updateScoreState(1);
                                boyAnimResId = R.anim.gofootballboy0;
                            } else {
                                boyAnimResId = R.anim.gofootballboystop1;
                            }
                            ballOnBoySide = 1;
                            footballSide = 1;
                            ballAnimResId = R.anim.gofootballpositiongirl11;
                            break;
                        case 2:
                            kickPending = true;
                            switch (kickOutcome) {
                                case 0:
                                case 2:
                                    updateScoreState(4);
                                    ballAnimResId = R.anim.kickfootball21;
                                    break;
                                case 1:
                                    kickScored = true;
                                    girlGoals++;
                                    ballAnimResId = R.anim.kickfootball22;
                                    break;
                                default:
                                    updateScoreState(5);
                                    ballAnimResId = R.anim.kickfootball23;
                                    break;
                            }
                            if (ballOnBoySide == 0) {
                                boyAnimResId = R.anim.gofootballboystop0;
                            } else {
                                boyAnimResId = R.anim.gofootballboystop1;
                            }
                            break;
                    }
                    break;
                case 3:
                    ballOnBoySide = 0;
                    boyAnimResId = R.anim.gofootballboystop0;
                    switch (moveDirection) {
                        case 0:
                            ballAnimResId = R.anim.gofootballpositionboy00;
                            if (ballOnGirlSide == 1) {
                                updateScoreState(0);
                                girlAnimResId = R.anim.gofootballgirl1;
                            } else {
                                girlAnimResId = R.anim.gofootballgirlstop0;
                            }
                            footballSide = 0;
                            ballOnGirlSide = 0;
                            break;
                        case 1:
                            ballAnimResId = R.anim.gofootballpositionboy10;
                            if (ballOnGirlSide == 1) {
                                girlAnimResId = R.anim.gofootballgirlstop1;
                            } else {
                                updateScoreState(0);
                                girlAnimResId = R.anim.gofootballgirl0;
                            }
                            footballSide = 2;
                            ballOnGirlSide = 1;
                            break;
                        case 2:
                            kickPending = true;
                            switch (kickOutcome) {
                                case 0:
                                case 2:
                                    updateScoreState(4);
                                    ballAnimResId = R.anim.kickfootball31;
                                    break;
                                case 1:
                                    kickScored = true;
                                    boyGoals++;
                                    ballAnimResId = R.anim.kickfootball32;
                                    break;
                                default:
                                    updateScoreState(5);
                                    ballAnimResId = R.anim.kickfootball33;
                                    break;
                            }
                            if (ballOnGirlSide == 0) {
                                girlAnimResId = R.anim.gofootballgirlstop0;
                            } else {
                                girlAnimResId = R.anim.gofootballgirlstop1;
                            }
                            break;
                    }
                    break;
            }
            // All three tweens start together, and each end callback starts the next step from
            // footballSide, which already holds the new position.
            Animation girlAnim = AnimationUtils.loadAnimation(AppContext.getContext(), girlAnimResId);
            girlAnim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    if (rightAnim != null) {
                        rightAnim.stop();
                        rightAnim = null;
                    }
                    rightAnim = (AnimationDrawable) rightAnimalView.getBackground();
                    rightAnim.start();
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    runFootballStep(footballSide);
                }
            });
            Animation ballAnim = AnimationUtils.loadAnimation(AppContext.getContext(), ballAnimResId);
            ballAnim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    if (footballAnim != null) {
                        footballAnim.stop();
                        footballAnim = null;
                    }
                    footballAnim = (AnimationDrawable) footballImage.getBackground();
                    footballAnim.start();
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // Only a scoring shot refreshes the scoreboard and checks for a fifth goal.
                    if (kickScored) {
                        if (soundOn) {
                            updateScoreState(2);
                        }
                        girlScoreText.setText(String.valueOf(Insect_Activity.this.girlGoals));
                        boyScoreText.setText(String.valueOf(Insect_Activity.this.boyGoals));
                        if (!gameOver) {
                            checkGameEnd();
                        }
                    }
                    runFootballStep(footballSide);
                }
            });
            Animation boyAnim = AnimationUtils.loadAnimation(AppContext.getContext(), boyAnimResId);
            boyAnim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    if (leftAnim != null) {
                        leftAnim.stop();
                        leftAnim = null;
                    }
                    leftAnim = (AnimationDrawable) leftAnimalView.getBackground();
                    leftAnim.start();
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    runFootballStep(footballSide);
                }
            });
            footballImage.startAnimation(ballAnim);
            leftAnimalView.startAnimation(boyAnim);
            rightAnimalView.startAnimation(girlAnim);
        }
    }

    /**
     * Drives the word display from messageCounter. Above 20 it loads the next shuffled entry (name
     * from part 1, word text from part 0, image from part 4) and resets the count; at 17 it shows
     * and speaks the name, and at 20 the image slides out. After the last of the 197 ids it starts
     * again on a fresh shuffle.
     */
    private void tickMessage() {
        if (this.messageCounter > 20) {
            int wordId = shuffledWordIndices[wordIndex];
            nationName = AppUtils.readDataEntry(wordId, 1);
            this.wordText = AppUtils.readDataEntry(wordId, 0);
            loadWordImage(wordId);
            wordIndex++;
            if (wordIndex == shuffledWordIndices.length) {
                wordIndex = 0;
                shuffleWordIndices();
            }
            messageCounter = 0;
        } else if (messageCounter == 17) {
            nationText.setText(nationName);
            if (soundOn) {
                SpeechUtils.speak(nationName, 1.0f, 1);
            }
        }
        if (messageCounter == 20) {
            wordImage.startAnimation(leftShakeAnim);
            wordImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Left walk loop: it plays the tween for this frame of the current set, and the end callback
     * advances the frame and calls this again. At each set end, when the frame is back to 0, a new
     * random set is drawn. If food is out, the left figure then eats it instead of walking on,
     * unless the food is index 5, which is refused once with speech.
     */
    private void animateBoy(int frame) {
        tickMessage();
        messageCounter++;
        leftFrameIndex = frame;
        int animResId = 0;
        switch (leftSetIndex) {
            case 0:
                animResId = boyGoSet0[frame];
                break;
            case 1:
                animResId = boyGoSet1[frame];
                break;
            case 2:
                animResId = boyGoSet2[frame];
                break;
            case 3:
                animResId = boyGoSet3[frame];
                break;
            case 4:
                animResId = boyGoSet4[frame];
                break;
            default:
                animResId = boyGoSet5[frame];
                break;
        }
        Animation walkAnim = AnimationUtils.loadAnimation(AppContext.getContext(), animResId);
        walkAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // In state 0 the frame is animalFrames 1 or 3, and in other states 2 or 0; a
                // foodPattern entry of 1 picks the first of each pair.
                if (istate == 0) {
                    if (showNewStateFlag) {
                        mistyBack.setVisibility(View.INVISIBLE);
                        showNewStateFlag = false;
                    }
                    if (foodPattern[(leftSetIndex * 6) + leftFrameIndex] == 1) {
                        leftAnimalView.setBackgroundResource(animalFrames[1]);
                    } else {
                        leftAnimalView.setBackgroundResource(animalFrames[3]);
                    }
                } else {
                    if (showNewStateFlag) {
                        showNewStateFlag = false;
                    }
                    if (foodPattern[(leftSetIndex * 6) + leftFrameIndex] == 1) {
                        leftAnimalView.setBackgroundResource(animalFrames[2]);
                    } else {
                        leftAnimalView.setBackgroundResource(animalFrames[0]);
                    }
                }
                if (leftAnim != null) {
                    leftAnim.stop();
                    leftAnim = null;
                }
                leftAnim = (AnimationDrawable) leftAnimalView.getBackground();
                leftAnim.start();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                leftFrameIndex = (leftFrameIndex + 1) % 6;
                if (leftFrameIndex == 0) {
                    Random random = new Random();
                    leftSetIndex = random.nextInt(6);
                    if (lastFoodIndex == 5) {
                        lastFoodIndex = -1;
                        SpeechUtils.speak(getString(R.string.hatelemon), 1.0f, language);
                    } else if (!foodReady) {
                        onAnimalBite(0);
                        return;
                    }
                }
                animateBoy(leftFrameIndex);
            }
        });
        leftAnimalView.startAnimation(walkAnim);
    }

    private void showCleanStatus() {
        // Statuses 1 and 3 also reset the meal count, stored and in memory. Other statuses show
        // no message.
        int status = AppUtils.getUsageStatus(1);
        String message = "";
        switch (status) {
            case 1:
                sportCount = 0;
                AppPrefs.setFoodNumber(sportCount);
                message = getString(R.string.needfood);
                mistyBack.setVisibility(View.INVISIBLE);
                break;
            case 2:
                message = getString(R.string.cleanfood);
                mistyBack.setVisibility(View.VISIBLE);
                break;
            case 3:
                sportCount = 0;
                AppPrefs.setFoodNumber(sportCount);
                message = getString(R.string.needclean);
                mistyBack.setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }
        if (soundOn) {
            SpeechUtils.speak(message, 1.0f, language);
        } else {
            AppUtils.makeToast(message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Right walk loop, built like animateBoy but using animalFrames 4–7 and refusing food index 4.
     * It does not tick the word counter, so only the left walk advances messageCounter.
     */
    private void animateGirl(int frame) {
        rightFrameIndex = frame;
        // Keeps the right set apart from the left by stepping two sets on; for example 3 becomes 5
        // and 5 becomes 1.
        if (leftSetIndex == rightSetIndex) {
            rightSetIndex = (rightSetIndex + 2) % 6;
        }
        int animResId = 0;
        switch (rightSetIndex) {
            case 0:
                // Both walkers draw from the same six tween sets.
                animResId = boyGoSet0[frame];
                break;
            case 1:
                animResId = boyGoSet1[frame];
                break;
            case 2:
                animResId = boyGoSet2[frame];
                break;
            case 3:
                animResId = boyGoSet3[frame];
                break;
            case 4:
                animResId = boyGoSet4[frame];
                break;
            default:
                animResId = boyGoSet5[frame];
                break;
        }
        Animation walkAnim = AnimationUtils.loadAnimation(AppContext.getContext(), animResId);
        walkAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                if (istate == 0) {
                    if (showNewStateFlag) {
                        mistyBack.setVisibility(View.INVISIBLE);
                        showNewStateFlag = false;
                    }
                    if (foodPattern[(rightSetIndex * 6) + rightFrameIndex] == 1) {
                        rightAnimalView.setBackgroundResource(animalFrames[6]);
                    } else {
                        rightAnimalView.setBackgroundResource(animalFrames[4]);
                    }
                } else {
                    if (showNewStateFlag) {
                        showNewStateFlag = false;
                    }
                    if (foodPattern[(rightSetIndex * 6) + rightFrameIndex] == 1) {
                        rightAnimalView.setBackgroundResource(animalFrames[7]);
                    } else {
                        rightAnimalView.setBackgroundResource(animalFrames[5]);
                    }
                }
                if (rightAnim != null) {
                    rightAnim.stop();
                    rightAnim = null;
                }
                rightAnim = (AnimationDrawable) rightAnimalView.getBackground();
                rightAnim.start();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                rightFrameIndex = (rightFrameIndex + 1) % 6;
                if (rightFrameIndex == 0) {
                    Random random = new Random();
                    rightSetIndex = random.nextInt(6);
                    if (lastFoodIndex == 4) {
                        lastFoodIndex = -1;
                        SpeechUtils.speak(getString(R.string.hatehobak), 1.0f, language);
                    } else if (!foodReady) {
                        onAnimalBite(1);
                        return;
                    }
                }
                animateGirl(rightFrameIndex);
            }
        });
        rightAnimalView.startAnimation(walkAnim);
    }

    /**
     * Sets the default locale and the base context's resource configuration from language.
     * onCreate calls it after setContentView, so views already inflated from the layout keep the
     * text they were given.
     */
    private void applyLocale() {
        Locale locale;
        String languageCode;
        switch (language) {
            case 1:
                languageCode = "ko";
                break;
            case 2:
                languageCode = "zh";
                break;
            case 3:
                languageCode = "ja";
                break;
            default:
                languageCode = "en";
                break;
        }
        locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Shows the image named in part 4 of the word entry, with a one-second flip around the
     * vertical axis, and puts "?" in place of the name until tick 17. A path of "-1" clears the
     * image and leaves the text as it is. A file that fails to decode gives a null bitmap, and any
     * exception clears the image.
     */
    private void loadWordImage(int wordId) {
        try {
            String imagePath = AppUtils.extractWordImage(AppUtils.readDataEntry(wordId, 4));
            if (imagePath.equals("-1")) {
                wordImage.setImageBitmap(null);
                return;
            }
            nationText.setText("?");
            wordImage.setVisibility(View.VISIBLE);
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            wordImage.setScaleType(ImageView.ScaleType.FIT_XY);
            wordImage.setImageBitmap(null);
            wordImage.setImageBitmap(bitmap);
            ObjectAnimator.ofFloat(this.wordImage, "rotationY", new float[]{0.0f, 360.0f}).setDuration(1000).start();
        } catch (Exception e) {
            e.printStackTrace();
            wordImage.setImageBitmap(null);
        }
    }

    /**
     * For results 7 and 8, cancel zeroes the score and play goes on, and any other result leaves
     * the game through toggleSport. Cancelled request 6 also reaches toggleSport, and cancelled
     * request 3 closes this screen. Other codes, including the guidepost's 1024, do nothing here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == 3) {
                finish();
                overridePendingTransition(R.anim.normal_activity, R.anim.leftout_activity);
                return;
            }
            switch (requestCode) {
                case 6:
                    break;
                case 7:
                case 8:
                    resetSport();
                    return;
                default:
                    return;
            }
        } else {
            if (requestCode == 3) {
                return;
            }
            switch (requestCode) {
                case 7:
                case 8:
                    break;
                default:
                    return;
            }
        }
        toggleSport();
    }

    /**
     * Finishes with the leaving transition before handing the key to the default handling.
     */
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.normal_activity, R.anim.leftout_activity);
        super.onBackPressed();
    }

    /**
     * The theme goes on before super.onCreate, and the content view before applyLocale. The
     * starting intent must carry an "istate" extra, since getExtras() returns null when there are
     * no extras. initViews binds the views every listener below uses, so it has to run before
     * them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_MainA);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.insect_activity);
        applyLocale();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width in pixels, the base of every scroll step.
        screenWidth = size.x;
        istate = getIntent().getExtras().getInt("istate");
        initViews();
        updateWasteVisibility();
        showCleanStatus();
        // Direction 0 re-applies the stored scroll position without moving it, wrapping it to 0 if
        // it lies past the end.
        advanceScroll(0);
        ObjectAnimator.ofFloat(this.guidepostImage, "rotationY", new float[]{0.0f, 360.0f}).setDuration(2000).start();
        // 5 music streams. It is created after initViews, which is enough because initViews only
        // starts tweens, and the first use of soundPool comes from a tween's end callback.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool sp, int sampleId, int status) {
                sp.play(sampleId, 100.0f, 100.0f, 1, 0, 1.0f);
            }
        });
        // Kept in fields so the beetle tap and tickMessage each reuse a single instance.
        rightDisappearAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_rightdisappear);
        rightDisappearAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                beetleImage.setVisibility(View.INVISIBLE);
            }
        });
        leftShakeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_disleftm);
        leftShakeAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                nationText.setText("?");
            }
        });
        beetleImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                beetleImage.startAnimation(rightDisappearAnim);
                // The made count after this tap. Past 10 it is refused but still stored. Otherwise
                // the beetle flag is cleared so initViews won't show the beetle again, since it
                // shows it while getBeetleNum() > 0.
                int madeBeetles = AppPrefs.getMakeinsectNum() + 1;
                String message;
                if (madeBeetles > 10) {
                    message = getString(R.string.overbeetle);
                    if (!soundOn) {
                        AppUtils.makeToast(message, Toast.LENGTH_LONG).show();
                    } else {
                        SpeechUtils.speak(message, 1.0f, language);
                    }
                } else {
                    AppPrefs.setBeetleNum(0);
                    message = getString(R.string.makebeetle);
                    if (!soundOn) {
                        AppUtils.makeToast(message, Toast.LENGTH_LONG).show();
                    } else {
                        SpeechUtils.speak(message, 1.0f, language);
                    }
                }
                AppPrefs.setMakeinsectNum(madeBeetles);
            }
        });
        // Tapping the word speaks its text in language 0 and sets the counter to 20. The image
        // then slides out at the next tick, and the following word loads on the tick after.
        wordImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                messageCounter = 20;
                nationText.setText(wordText);
                SpeechUtils.speak(wordText, 1.0f, 0);
                Animation shakeAnim = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.image_shake);
                wordImage.startAnimation(shakeAnim);
            }
        });
        guidepostImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Opens Animal_Activity with istate 1; onActivityResult ignores its request code
                // 1024.
                Intent animalIntent = new Intent(Insect_Activity.this, Animal_Activity.class);
                animalIntent.putExtra("istate", 1);
                startActivityForResult(animalIntent, 1024);
                overridePendingTransition(R.anim.translate_left, R.anim.normal_activity);
            }
        });
        // After toggleSport returns, the guidepost and the sport menu are shown in every case.
        sportButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Insect_Activity.this.toggleSport();
                guidepostImage.setVisibility(View.VISIBLE);
                sportButton.setVisibility(View.INVISIBLE);
                sportLayout.setVisibility(View.VISIBLE);
            }
        });
        cleanButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                cleanWaste();
            }
        });
        wasteImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                cleanWaste();
            }
        });
        // The checks run in order. Any running sport refuses, and food already out replays the
        // last sound. More than 5 meals asks for a sport, spoken even with sound off, and no coin
        // refuses. Otherwise feeding goes ahead and costs one coin.
        foodButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String message;
                if (seesawMode || footballMode || penaltyMode) {
                    message = getString(R.string.cannotfood);
                    if (soundOn) {
                        SpeechUtils.speak(message, 1.0f, language);
                    } else {
                        AppUtils.makeToast(message, Toast.LENGTH_LONG).show();
                    }
                } else if (!foodReady) {
                    soundPool.play(dingSoundId, 0.5f, 0.5f, 0, 0, 2.0f);
                } else if (sportCount > 5) {
                    message = getString(R.string.needsport);
                    SpeechUtils.speak(message, 1.0f, language);
                } else if (coinCount < 1) {
                    message = getResources().getString(R.string.notfood);
                    if (!soundOn) {
                        AppUtils.makeToast(message, Toast.LENGTH_LONG).show();
                    } else {
                        SpeechUtils.speak(message, 1.0f, language);
                    }
                } else {
                    feedAnimal();
                }
            }
        });
        // Seesaw costs 5 more coins on top of the menu. It starts from walk frames 3 and 6 and
        // sets the stored meal count to zero.
        seesawButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (coinCount < 5) {
                    String message = getResources().getString(R.string.notsport);
                    if (soundOn) {
                        SpeechUtils.speak(message, 1.0f, language);
                    } else {
                        AppUtils.makeToast(message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    spendCoins(5);
                    guidepostImage.setVisibility(View.INVISIBLE);
                    sportButton.setVisibility(View.VISIBLE);
                    seesawMode = true;
                    sportMode = 1;
                    kickImage.setVisibility(View.GONE);
                    sportLayout.setVisibility(View.GONE);
                    seesawImage.setVisibility(View.VISIBLE);
                    dogImage.setVisibility(View.VISIBLE);
                    leftAnimalView.setBackgroundResource(animalFrames[3]);
                    rightAnimalView.setBackgroundResource(animalFrames[6]);
                    playCheerAnimation(0);
                    sportCount = 0;
                    AppPrefs.setFoodNumber(sportCount);
                }
            }
        });
        // Football takes no coins here, so its only cost is the menu purchase. After the score
        // reset the ball drops, and startFootballRound runs when the drop ends.
        footballButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (coinCount < 5) {
                    String message = getResources().getString(R.string.notsport);
                    if (soundOn) {
                        SpeechUtils.speak(message, 1.0f, language);
                    } else {
                        AppUtils.makeToast(message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    guidepostImage.setVisibility(View.INVISIBLE);
                    sportButton.setVisibility(View.VISIBLE);
                    kickPending = false;
                    footballMode = true;
                    sportMode = 2;
                    footballTurnCount = 0;
                    girlGoals = 0;
                    boyGoals = 0;
                    boyScoreText.setText(String.valueOf(boyGoals));
                    girlScoreText.setText(String.valueOf(girlGoals));
                    kickImage.setVisibility(View.GONE);
                    sportLayout.setVisibility(View.GONE);
                    scoreBoard.setVisibility(View.VISIBLE);
                    goalnetImage.setVisibility(View.VISIBLE);
                    playgroundImage.setVisibility(View.VISIBLE);
                    footballImage.setVisibility(View.VISIBLE);
                    animateFood(1);
                    sportCount = 0;
                    AppPrefs.setFoodNumber(sportCount);
                }
            }
        });
        // Penalty mode shows the kick button and swaps the ball to footballstop_anim. The game
        // starts through startPenaltyKick when the ball drop ends.
        soccerButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (coinCount < 5) {
                    String message = getResources().getString(R.string.notsport);
                    if (soundOn) {
                        SpeechUtils.speak(message, 1.0f, language);
                    } else {
                        AppUtils.makeToast(message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    guidepostImage.setVisibility(View.INVISIBLE);
                    sportButton.setVisibility(View.VISIBLE);
                    kickPending = false;
                    penaltyMode = true;
                    sportMode = 3;
                    footballTurnCount = 0;
                    girlGoals = 0;
                    boyGoals = 0;
                    boyScoreText.setText(String.valueOf(boyGoals));
                    girlScoreText.setText(String.valueOf(girlGoals));
                    footballImage.setBackgroundResource(R.drawable.footballstop_anim);
                    sportLayout.setVisibility(View.GONE);
                    kickImage.setVisibility(View.VISIBLE);
                    scoreBoard.setVisibility(View.VISIBLE);
                    goalnetImage.setVisibility(View.VISIBLE);
                    playgroundImage.setVisibility(View.VISIBLE);
                    footballImage.setVisibility(View.VISIBLE);
                    animateFood(1);
                    sportCount = 0;
                    AppPrefs.setFoodNumber(sportCount);
                }
            }
        });
        // Each tap takes one kick for the current turn, 0 for the right figure and 1 for the left,
        // then passes the turn. The lock holds until the idle ball tween unlocks it, so taps
        // during a kick are ignored.
        kickImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!penaltyKickLocked) {
                    penaltyKickLocked = true;
                    if (soundOn) {
                        soundPool.play(kickSoundId, 0.5f, 0.5f, 0, 0, 2.0f);
                    }
                    if (penaltyTurn == 0) {
                        girlPenaltyAnimId = R.anim.kickpenaltygirlgo;
                        boyPenaltyAnimId = R.anim.kickpenaltyboygocenter;
                    } else {
                        girlPenaltyAnimId = R.anim.kickpenaltygirlgocenter;
                        boyPenaltyAnimId = R.anim.kickpenaltyboygo;
                    }
                    penaltyPhase = 0;
                    startPenaltyRound(penaltyTurn);
                    penaltyTurn = (penaltyTurn + 1) % 2;
                }
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.normal_activity, R.anim.leftout_activity);
            }
        });
    }

    /**
     * Stops every frame animation still held, drops the view references and releases the
     * SoundPool.
     */
    protected void onDestroy() {
        System.gc();
        if (leftAnim != null) {
            leftAnim.stop();
            leftAnim = null;
        }
        if (footballAnim != null) {
            footballAnim.stop();
            footballAnim = null;
        }
        if (seesawAnim != null) {
            seesawAnim.stop();
            seesawAnim = null;
        }
        if (dogAnim != null) {
            dogAnim.stop();
            dogAnim = null;
        }
        if (goalkeeperAnim != null) {
            goalkeeperAnim.stop();
            goalkeeperAnim = null;
        }
        if (rightAnim != null) {
            rightAnim.stop();
            rightAnim = null;
        }
        leftAnimalView = null;
        rightAnimalView = null;
        foodTargetView = null;
        jmiroprImage = null;
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    /**
     * Back finishes with the leaving transition here, and the key still goes on to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.normal_activity, R.anim.leftout_activity);
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }
}
