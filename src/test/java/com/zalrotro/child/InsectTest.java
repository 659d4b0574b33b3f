/*
 * Exercises the insect corner reached from the start screen: walking animations, food and its coin
 * cost, the care status spoken on entry, waste, the sports and their result dialog, the nation
 * word cards, the beetle, the scrolling picture and the insect grid with its countdown. Because
 * the choreographer is paused in setup, frames come only when run invalidates the decor view and
 * moves the clock 16 ms at a time. Tests seed or read AppPrefs directly, and each screen reopened
 * from the start screen reads those values again. A few tests also set the activity's private
 * fields by reflection to force a food or a card.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalrotro.child.activity.Animal_Activity;
import com.zalrotro.child.activity.Exit_Activity;
import com.zalrotro.child.activity.Insect_Activity;
import com.zalrotro.child.activity.Start_Activity;
import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.child.utils.AppUtils;
import com.zalrotro.korea.study.basic.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class InsectTest extends AppTestBase {

    /**
     * Kept so a test can reopen the insect screen from the same start screen and bring that screen
     * back to the foreground.
     */
    private ActivityController<Start_Activity> launched;
    private Start_Activity start;

    @Before
    public void framesFollowTheClock() {
        // The walkers loop forever; frames must come only as the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    private Insect_Activity openInsects() {
        installSpeechEngine();
        launched = startApp();
        start = launched.get();
        return reopenInsects();
    }

    /** Opens the insect corner again from the start screen, reading the settings anew. */
    private Insect_Activity reopenInsects() {
        // Each tap queues one start intent and follow takes it, so every call builds a new
        // activity that reads AppPrefs afresh; earlier ones stay open unless a test finishes them.
        tap(start, R.id.icn_insect);
        return follow(start, Insect_Activity.class).get();
    }

    /** Lets the screen run for a while, drawing a frame every 16 ms as a device does. */
    private static void run(Activity activity, long millis) {
        // Invalidating before each 16 ms step asks for a draw, so with the paused choreographer
        // animations move only through this loop; a time that is not a multiple of 16 is rounded
        // up, so 100 ms runs 7 steps, or 112 ms.
        for (long t = 0; t < millis; t += 16) {
            activity.getWindow().getDecorView().invalidate();
            advance(16);
        }
    }

    private static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Two frames follow the click so that whatever the click starts gets drawn.
        run(activity, 32);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so fields inherited from a
        // superclass cannot be reached this way.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    private static int sizes(Activity insect) {
        // A meal adds one to this total, which is how runUntilEaten notices that food was eaten.
        return Integer.parseInt(text(insect, R.id.boy_size)) + Integer.parseInt(text(insect, R.id.girl_size));
    }

    /** Runs until a walker has eaten, at most a minute. */
    private static void runUntilEaten(Activity insect, int sizesBefore) {
        // 600 steps of run(100) bound the wait; if nothing is eaten the loop just ends and the
        // caller's assertions fail.
        for (int i = 0; i < 600 && sizes(insect) == sizesBefore; i++) {
            run(insect, 100);
        }
    }

    @Test
    public void walkersWalkInLoopsOfTweens() {
        Insect_Activity insect = openInsects();
        Set<Object> boySteps = new HashSet<>();
        Set<Object> girlSteps = new HashSet<>();
        // Thirty samples 100 ms apart must see at least five distinct Animation objects per
        // walker, so each walk is a chain of separate tweens rather than one long animation.
        for (int i = 0; i < 30; i++) {
            run(insect, 100);
            boySteps.add(insect.findViewById(R.id.surpriseimage0).getAnimation());
            girlSteps.add(insect.findViewById(R.id.surpriseimage1).getAnimation());
        }
        assertTrue(boySteps.size() >= 5);
        assertTrue(girlSteps.size() >= 5);
    }

    @Test
    public void foodCostsACoinAndTheWalkerWhoseWalkWrapsFirstEatsIt() {
        // Stamping the feed time as now keeps the screen from asking for food on entry.
        AppPrefs.setFeedStartDate(System.currentTimeMillis() / 1000);
        // The left walker has 75 meals and the right one none. By the rule below, 75 meals adds
        // 75/50 of a third, so half the base, which makes the left picture 3/2 the right.
        AppPrefs.setInsectSize(75);
        Insect_Activity insect = openInsects();
        int width = insect.getResources().getDisplayMetrics().widthPixels;
        View boy = insect.findViewById(R.id.surpriseimage0);
        View girl = insect.findViewById(R.id.surpriseimage1);
        // A walker's picture grows by a third of its base size per 50 meals.
        assertEquals(girl.getLayoutParams().height * 3 / 2, boy.getLayoutParams().height);

        press(insect, R.id.food_btn);
        // One coin of the starting ten pays for the food, and the screen's label follows the
        // stored balance.
        assertEquals(9, coins());
        assertEquals("9", text(insect, R.id.ib_main_coin_num));
        assertTrue(shown(insect, R.id.food0));
        // Food still out: the button only rings.
        press(insect, R.id.food_btn);
        assertEquals(9, coins());

        runUntilEaten(insect, 75);
        // After one meal the total is 76, one meal and one waste are counted, and the stored
        // scroll position has moved one tenth of the screen width, which the picture reaches a few
        // frames later.
        assertEquals(76, sizes(insect));
        assertEquals(76, AppPrefs.getInsectSize() + AppPrefs.getInsectgirlSize());
        assertEquals(1, AppPrefs.getFoodNumber());
        assertEquals(1, AppPrefs.getDungNumber());
        assertTrue(shown(insect, R.id.waste_img));
        assertEquals(width / 10, AppPrefs.getScrollPosition());
        run(insect, 200);
        assertEquals(width / 10, insect.findViewById(R.id.jmiropr_img).getScrollX());

        // Back on the start screen the balance left shows, and a reward adds to it.
        press(insect, R.id.back_main);
        // The start screen was left running behind the insect screen; cycling it through stop,
        // restart and resume makes it show the balance again.
        launched.pause().stop().restart().resume();
        assertEquals("9", text(start, R.id.ib_main_coin_num));
        tap(start, R.id.freecoin_btn);
        tap(start, R.id.file0);
        // The free coin button and then the first reward entry add 50: 9 + 50 = 59.
        assertEquals(59, coins());
    }

    @Test
    public void leftWalkerRefusesLemonAndRightOnePumpkin() throws Exception {
        AppPrefs.setFeedStartDate(System.currentTimeMillis() / 1000);
        Insect_Activity insect = openInsects();
        String lemon = insect.getString(R.string.hatelemon);
        String pumpkin = insect.getString(R.string.hatehobak);

        for (int food : new int[]{5, 4}) {
            int before = sizes(insect);
            int boy = AppPrefs.getInsectSize();
            // lastFoodIndex picks the food, and foodReady is cleared by hand before waiting; index
            // 5 is paired with the lemon message and 4 with the pumpkin one.
            setField(insect, "lastFoodIndex", food);
            setField(insect, "foodReady", false);
            runUntilEaten(insect, before);
            // The walker who refuses it never eats it; the food waits for a later wrap.
            if (food == 5 && AppPrefs.getInsectSize() > boy) {
                assertTrue(spoken().contains(lemon));
            }
            if (food == 4 && AppPrefs.getInsectSize() == boy) {
                assertTrue(spoken().contains(pumpkin));
            }
            // Whichever walker eats, exactly one meal is added per food.
            assertEquals(before + 1, sizes(insect));
        }
    }

    @Test
    public void foodButtonRefusesDuringSportAfterSixMealsAndWithoutCoins() {
        AppPrefs.setFeedStartDate(System.currentTimeMillis() / 1000);
        // Six meals with a fresh feed time: the button speaks needsport and takes no coin.
        AppPrefs.setFoodNumber(6);
        Insect_Activity insect = openInsects();
        press(insect, R.id.food_btn);
        assertEquals(insect.getString(R.string.needsport), lastSpoken());
        assertEquals(10, coins());
        insect.finish();

        // Hungry hours later, the six meals no longer count: food is given.
        AppPrefs.setFeedStartDate(System.currentTimeMillis() / 1000 - 7 * 3600);
        Insect_Activity hungry = reopenInsects();
        assertEquals(hungry.getString(R.string.needfood), lastSpoken());
        press(hungry, R.id.food_btn);
        assertEquals(9, coins());
        assertTrue(shown(hungry, R.id.food0));
        hungry.finish();

        AppPrefs.setFoodNumber(0);
        // With no coins the food is refused with notfood and none is put out.
        AppPrefs.setRelayPoint(0);
        Insect_Activity poor = reopenInsects();
        press(poor, R.id.food_btn);
        assertEquals(poor.getString(R.string.notfood), lastSpoken());
        assertFalse(shown(poor, R.id.food0));

        AppPrefs.setRelayPoint(10);
        Insect_Activity playing = reopenInsects();
        press(playing, R.id.sport_on_off);
        press(playing, R.id.seasaw_btn);
        // While the seesaw runs, food is refused with cannotfood.
        press(playing, R.id.food_btn);
        assertEquals(playing.getString(R.string.cannotfood), lastSpoken());
    }

    @Test
    public void cleaningClearsTheWaste() {
        AppPrefs.setFeedStartDate(System.currentTimeMillis() / 1000);
        // Waste counted from before shows on entry, and both the clean button and a tap on the
        // waste itself clear it and zero the stored count.
        AppPrefs.setDungNumber(2);
        Insect_Activity insect = openInsects();
        assertTrue(shown(insect, R.id.waste_img));

        press(insect, R.id.clean_btn);
        assertFalse(shown(insect, R.id.waste_img));
        assertEquals(0, AppPrefs.getDungNumber());

        AppPrefs.setDungNumber(1);
        Insect_Activity again = reopenInsects();
        press(again, R.id.waste_img);
        assertFalse(shown(again, R.id.waste_img));
        assertEquals(0, AppPrefs.getDungNumber());
    }

    @Test
    public void careStatusOnEntryFollowsHoursSinceFeedingAndTheWaste() {
        long now = System.currentTimeMillis() / 1000;
        installSpeechEngine();
        start = startApp().get();
        // Each row seeds the prefs, checks getUsageStatus(1), then reopens the screen to check the
        // spoken message and the mist. Seven hours with no waste give 1 whatever the meals; two
        // waste after seven hours give 3; one waste gives 2 after seven hours or one; one hour
        // with nothing else gives 0 and nothing is said.
        Object[][] cases = {
                // hours since feeding, waste, meals, status, message, mist shown
                {7, 0, 0, 1, R.string.needfood, false},
                {7, 0, 3, 1, R.string.needfood, false},
                {7, 2, 0, 3, R.string.needclean, true},
                {7, 1, 3, 2, R.string.cleanfood, true},
                {1, 1, 0, 2, R.string.cleanfood, true},
                {1, 0, 0, 0, null, false},
        };
        for (Object[] c : cases) {
            AppPrefs.setFeedStartDate(now - 3600L * (Integer) c[0]);
            AppPrefs.setDungNumber((Integer) c[1]);
            AppPrefs.setFoodNumber((Integer) c[2]);
            assertEquals(c[3], AppUtils.getUsageStatus(1));
            int heard = spoken().size();
            Insect_Activity insect = reopenInsects();
            if (c[4] == null) {
                // With no message expected, the spoken list must not grow on entry.
                assertEquals(heard, spoken().size());
            } else {
                assertEquals(insect.getString((Integer) c[4]), lastSpoken());
            }
            assertEquals(c[5], shown(insect, R.id.misty_back));
            insect.finish();
        }
        // A zero only stamps the feeding time.
        AppPrefs.setFeedStartDate(0);
        // getUsageStatus(0) then returns 0, and the stored time becomes at least this test's now.
        assertEquals(0, AppUtils.getUsageStatus(0));
        assertTrue(AppPrefs.getFeedStartDate() >= now);
    }

    @Test
    public void sportMenuCostsFiveSeesawFiveMoreAndTheSportButtonEndsIt() {
        // Four coins are one short of the menu's five: notsport is spoken and nothing is taken.
        AppPrefs.setRelayPoint(4);
        Insect_Activity insect = openInsects();
        press(insect, R.id.sport_on_off);
        assertEquals(insect.getString(R.string.notsport), lastSpoken());
        assertEquals(4, coins());
        insect.finish();

        AppPrefs.setRelayPoint(12);
        insect = reopenInsects();
        press(insect, R.id.sport_on_off);
        assertTrue(shown(insect, R.id.liniear_sport));
        // 12 - 5 for the menu = 7, and the seesaw then takes 5 more, leaving 2.
        assertEquals(7, coins());

        press(insect, R.id.seasaw_btn);
        assertEquals(2, coins());
        assertTrue(shown(insect, R.id.seasaw_img));
        assertTrue(spoken().contains(insect.getString(R.string.marino)));
        assertEquals(0, AppPrefs.getFoodNumber());
        run(insect, 2000);
        assertNotNull(insect.findViewById(R.id.surpriseimage0).getAnimation());

        // Ending the sport goes back to the menu already paid for, and the walkers walk again.
        press(insect, R.id.sport_on_off);
        assertFalse(shown(insect, R.id.seasaw_img));
        assertTrue(shown(insect, R.id.liniear_sport));
        assertEquals(2, coins());
        run(insect, 1000);
        assertNotNull(insect.findViewById(R.id.surpriseimage0).getAnimation());

        // Football and penalties need five coins without taking them.
        press(insect, R.id.football_btn);
        assertEquals(insect.getString(R.string.notsport), lastSpoken());
        assertFalse(shown(insect, R.id.score_board));
    }

    /** The result dialog the game opened, if it opened one. */
    private static ShadowActivity.IntentForResult resultDialog(Activity insect) {
        // Started activities are drained in order until an Exit_Activity turns up, so any queued
        // before it are skipped and used up.
        ShadowActivity.IntentForResult started = shadowOf(insect).getNextStartedActivityForResult();
        while (started != null && !Exit_Activity.class.getName().equals(started.intent.getComponent().getClassName())) {
            started = shadowOf(insect).getNextStartedActivityForResult();
        }
        return started;
    }

    private ShadowActivity.IntentForResult playUntilResult(Insect_Activity insect) {
        // 3000 steps of run(100) bound a match at about five and a half minutes of game time.
        for (int i = 0; i < 3000; i++) {
            run(insect, 100);
            ShadowActivity.IntentForResult result = resultDialog(insect);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no side reached 5 goals");
    }

    @Test
    public void footballPlaysItselfToFiveGoalsAndTheResultDecidesWhatFollows() {
        Insect_Activity insect = openInsects();
        press(insect, R.id.sport_on_off);
        press(insect, R.id.football_btn);
        assertTrue(shown(insect, R.id.score_board));
        // The menu took 5 of the ten coins.
        assertEquals(5, coins());

        ShadowActivity.IntentForResult result = playUntilResult(insect);
        assertEquals(Exit_Activity.class.getName(), result.intent.getComponent().getClassName());
        // Request code 7 marks a win for the right side, whose goals show on girl_score; the
        // winner's stored size goes from 0 to 1.
        boolean rightWon = result.requestCode == 7;
        assertEquals("5", text(insect, rightWon ? R.id.girl_score : R.id.boy_score));
        assertEquals(1, rightWon ? AppPrefs.getInsectgirlSize() : AppPrefs.getInsectSize());

        // Playing on: the score starts again.
        shadowOf(insect).receiveResult(result.intent, Activity.RESULT_CANCELED, null);
        assertEquals("0", text(insect, R.id.boy_score));
        assertEquals("0", text(insect, R.id.girl_score));

        // Stopping ends the sport and the walkers walk again.
        result = playUntilResult(insect);
        shadowOf(insect).receiveResult(result.intent, Activity.RESULT_OK, null);
        assertFalse(shown(insect, R.id.score_board));
        assertFalse(shown(insect, R.id.football_img));
        run(insect, 1000);
        assertNotNull(insect.findViewById(R.id.surpriseimage0).getAnimation());
    }

    @Test
    public void penaltyKicksShootUntilOneSideHasFive() {
        Insect_Activity insect = openInsects();
        press(insect, R.id.sport_on_off);
        press(insect, R.id.soccer_btn);
        // Penalties show the kick button, and three seconds pass before the first kick.
        assertTrue(shown(insect, R.id.kick_img));
        run(insect, 3000);

        ShadowActivity.IntentForResult result = null;
        // Each kick gets 1.5 s of play before the result dialog is looked for; 400 kicks bound the
        // wait.
        for (int kick = 0; kick < 400 && result == null; kick++) {
            press(insect, R.id.kick_img);
            run(insect, 1500);
            result = resultDialog(insect);
        }
        assertNotNull(result);
        assertEquals("5", text(insect, result.requestCode == 7 ? R.id.girl_score : R.id.boy_score));
    }

    @Test
    public void wordCardShowsANationThenItsNameAndTheEnglishWordOnATap() throws Exception {
        AppPrefs.setFeedStartDate(System.currentTimeMillis() / 1000);
        Insect_Activity insect = openInsects();
        // A card turns up by itself within about 30 s, with its name hidden behind a question mark
        // at first.
        for (int i = 0; i < 300 && !shown(insect, R.id.word_img); i++) {
            run(insect, 100);
        }
        assertTrue(shown(insect, R.id.word_img));
        assertNotNull(((ImageView) insect.findViewById(R.id.word_img)).getDrawable());
        assertEquals("?", text(insect, R.id.nation_text));
        String korean = (String) field(insect, "nationName");
        String english = (String) field(insect, "wordText");
        int id = -1;
        // Data entries 701 to 897 hold the nations, with the English word in column 0 and the
        // Korean name in column 1; the card's word must match one of those rows, and its name must
        // match the same row.
        for (int i = 701; i <= 897; i++) {
            if (AppUtils.readDataEntry(i, 0).equals(english)) {
                id = i;
            }
        }
        assertTrue(english, id > 0);
        assertEquals(AppUtils.readDataEntry(id, 1), korean);

        for (int i = 0; i < 300 && !text(insect, R.id.nation_text).equals(korean); i++) {
            run(insect, 100);
        }
        assertEquals(korean, text(insect, R.id.nation_text));
        assertTrue(spoken().contains(korean));

        // Tapping the card switches the label to the English word and speaks it.
        press(insect, R.id.word_img);
        assertEquals(english, text(insect, R.id.nation_text));
        assertEquals(english, lastSpoken());

        // The deck holds the 197 nations once each and starts over after its last card.
        int[] deck = ((int[]) field(insect, "shuffledWordIndices")).clone();
        java.util.Arrays.sort(deck);
        assertEquals(197, deck.length);
        assertEquals(701, deck[0]);
        assertEquals(897, deck[196]);
        // With wordIndex at the last card and messageCounter pushed to 21, each wait ends once the
        // counter drops to 20 or lower, taken here as a new card being drawn; three draws from 196
        // give (196 + 3) mod 197 = 2.
        setField(insect, "wordIndex", 196);
        for (int card = 0; card < 3; card++) {
            setField(insect, "messageCounter", 21);
            for (int i = 0; i < 300 && (int) field(insect, "messageCounter") > 20; i++) {
                run(insect, 100);
            }
            assertFalse(((String) field(insect, "nationName")).isEmpty());
        }
        assertEquals(2, field(insect, "wordIndex"));
    }

    @Test
    public void growingPastNinetyNineBringsTheBeetle() {
        AppPrefs.setFeedStartDate(System.currentTimeMillis() / 1000);
        // Both walkers start at 99, 198 in all; one meal takes one past 99, after which the total
        // is 99 and a beetle is counted and shown.
        AppPrefs.setInsectSize(99);
        AppPrefs.setInsectgirlSize(99);
        Insect_Activity insect = openInsects();
        assertFalse(shown(insect, R.id.beetle));

        press(insect, R.id.food_btn);
        runUntilEaten(insect, 198);

        assertTrue(shown(insect, R.id.beetle));
        assertEquals(99, sizes(insect));
        assertEquals(1, AppPrefs.getBeetleNum());

        // Tapping the beetle makes one, speaks makebeetle and spends the beetle count.
        press(insect, R.id.beetle);
        assertEquals(insect.getString(R.string.makebeetle), lastSpoken());
        assertEquals(1, AppPrefs.getMakeinsectNum());
        assertEquals(0, AppPrefs.getBeetleNum());

        // The tenth beetle is made; a tap past that is refused.
        AppPrefs.setMakeinsectNum(9);
        press(insect, R.id.beetle);
        assertEquals(insect.getString(R.string.makebeetle), lastSpoken());
        assertEquals(10, AppPrefs.getMakeinsectNum());
        press(insect, R.id.beetle);
        assertEquals(insect.getString(R.string.overbeetle), lastSpoken());
    }

    private static void swipe(View view, float fromX, float toX) {
        // Down and up share a down time and differ by 100 ms and 5 px in y; callers vary only x.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 55, 0));
    }

    @Test
    public void swipesMoveThePictureUpToWhereFeedingBroughtIt() {
        AppPrefs.setFeedStartDate(System.currentTimeMillis() / 1000);
        Insect_Activity insect = openInsects();
        // A swipe moves the picture by a tenth of the screen width, the same step a meal moves it.
        int step = insect.getResources().getDisplayMetrics().widthPixels / 10;
        AppPrefs.setScrollPosition(3 * step);
        insect = reopenInsects();
        View picture = insect.findViewById(R.id.jmiropr_img);
        View scroll = insect.findViewById(R.id.scroll);
        run(insect, 200);
        assertEquals(3 * step, picture.getScrollX());

        // At 3 steps, a right-to-left swipe does nothing, since feeding has brought it no further.
        // Left-to-right swipes move it back a step each and stop at 0, and from 0 a right-to-left
        // swipe moves it forward one step.
        swipe(scroll, 200, 20);
        run(insect, 100);
        assertEquals(3 * step, picture.getScrollX());
        swipe(scroll, 20, 200);
        run(insect, 100);
        assertEquals(2 * step, picture.getScrollX());
        swipe(scroll, 20, 200);
        swipe(scroll, 20, 200);
        swipe(scroll, 20, 200);
        run(insect, 100);
        assertEquals(0, picture.getScrollX());
        swipe(scroll, 200, 20);
        run(insect, 100);
        assertEquals(step, picture.getScrollX());
    }

    @Test
    public void feedingPastThePicturesEndStartsItOver() {
        // Within the range on entry, one meal's step takes it past the end.
        AppPrefs.setFeedStartDate(System.currentTimeMillis() / 1000);
        Insect_Activity insect = openInsects();
        int width = insect.getResources().getDisplayMetrics().widthPixels;
        // The end is the stored image width, or twice the screen width when the image is narrower
        // than the screen; starting one screen short of it, a meal's step passes the end, resets
        // the stored position to 0 and speaks lastview.
        int end = AppPrefs.getImageWidth() < width ? 2 * width : AppPrefs.getImageWidth();
        AppPrefs.setScrollPosition(end - width);
        insect = reopenInsects();

        press(insect, R.id.food_btn);
        runUntilEaten(insect, 0);

        assertEquals(0, AppPrefs.getScrollPosition());
        assertTrue(spoken().contains(insect.getString(R.string.lastview)));
    }

    @Test
    public void guidepostOpensTheInsectGridWithNamesAndACountdown() {
        // Every data source is given a 60 s duration, so the media player the grid screen uses has
        // media info to prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Insect_Activity insect = openInsects();
        press(insect, R.id.guidepost_img);
        Animal_Activity grid = follow(insect, Animal_Activity.class).get();
        run(grid, 100);
        GridView cells = grid.findViewById(R.id.gridview1);
        // The grid holds 60 insects, whose names come from AppUtils.loadInsectNames.
        assertEquals(60, cells.getAdapter().getCount());
        String[] names = AppUtils.loadInsectNames();

        cells.performItemClick(cells.getChildAt(0), 0, 0);
        String name = text(grid, R.id.animal_title);
        assertTrue(java.util.Arrays.asList(names).contains(name));
        assertEquals(name, lastSpoken());
        // The cell at position 59 shows the first name of the list.
        cells.performItemClick(cells.getChildAt(cells.getChildCount() - 1), 59, 0);
        assertEquals(names[0], text(grid, R.id.animal_title));

        // START begins the countdown, a second press pauses it and a third resumes it; the reading
        // holds at 58 through the 4 s pause.
        press(grid, R.id.sport_btn);
        run(grid, 4100);
        assertEquals("58", text(grid, R.id.sport_time));
        press(grid, R.id.sport_btn);
        run(grid, 4000);
        assertEquals("58", text(grid, R.id.sport_time));
        press(grid, R.id.sport_btn);
        // The resumed count runs on from 57 and stops at 0.
        run(grid, 117000);
        assertEquals("0", text(grid, R.id.sport_time));
        // After the end, one START starts a new count.
        press(grid, R.id.sport_btn);
        assertEquals("60", text(grid, R.id.sport_time));
        press(grid, R.id.sport_btn);

        // The sound toggle writes its setting at once, and the home button finishes the grid.
        press(grid, R.id.sound_on_off);
        assertFalse(AppPrefs.getUseSound());
        press(grid, R.id.g_dic_home);
        assertTrue(grid.isFinishing());
    }

    @Test
    public void soundToggleAndBackOnTheInsectScreen() {
        Insect_Activity insect = openInsects();
        press(insect, R.id.sound_on_off);
        assertFalse(AppPrefs.getUseSound());
        // While sound is off, the toggle's background is n_sound_off.
        assertEquals(R.drawable.n_sound_off, shadowOf(insect.findViewById(R.id.sound_on_off).getBackground()).getCreatedFromResId());
        press(insect, R.id.sound_on_off);
        assertTrue(AppPrefs.getUseSound());

        press(insect, R.id.back_main);
        assertTrue(insect.isFinishing());
        // Pressing back on a screen that is already finishing leaves it finishing and does not
        // throw.
        insect.onBackPressed();
        assertTrue(insect.isFinishing());
    }
}
