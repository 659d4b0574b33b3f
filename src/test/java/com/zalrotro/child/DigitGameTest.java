/*
 * Drives the digit-sum game from the start screen and checks scoring, level-ups, the timer and the
 * end-of-game dialog. The helpers read the board only from what the grid shows: each cell's
 * picture resource name gives its digit and whether it is given or still open. With the target
 * shown in wordexplain, missingCell can then work out which open cell completes the sum. Taps go
 * through GridView.performItemClick, and the clock is then moved so the game's delayed work runs
 * before the next assertion.
 */
package com.zalrotro.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalrotro.child.activity.Digit_Activity;
import com.zalrotro.child.activity.Exit_Activity;
import com.zalrotro.child.activity.Start_Activity;
import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.korea.study.basic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.TimeZone;

public class DigitGameTest extends AppTestBase {

    /**
     * The speech engine is installed before launch because the start screen checks for it; the
     * game is then built from the intent the digit button started.
     */
    private Digit_Activity openGame() {
        installSpeechEngine();
        Start_Activity start = startApp().get();
        tap(start, R.id.ib_main_digit);
        return follow(start, Digit_Activity.class).get();
    }

    /** The picture a cell shows, as its resource name: btn_tt_7_correct is a given 7. */
    private static String cell(GridView grid, int position) {
        ImageView view = (ImageView) grid.getChildAt(position);
        // The name is recovered from the resource id Robolectric recorded when the drawable was
        // created.
        return grid.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static int digit(String cell) {
        // Index 7 is the character right after the btn_tt_ prefix, so btn_tt_7_correct gives '7' -
        // '0' = 7; this holds only for one-digit names in that pattern.
        return cell.charAt(7) - '0';
    }

    /** Finds, from what the grid shows, a tappable cell whose digit completes the target sum. */
    private static int missingCell(Digit_Activity game) {
        GridView grid = game.findViewById(R.id.gridview1);
        // Starts from the target and subtracts every given digit: a target of 12 with given cells
        // 3 and 4 leaves 5 to find.
        int missing = Integer.parseInt(text(game, R.id.wordexplain));
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (cell(grid, i).endsWith("_correct")) {
                missing -= digit(cell(grid, i));
            }
        }
        // Only cells still showing _normal can be tapped; the first of them showing the missing
        // digit is returned.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (cell(grid, i).endsWith("_normal") && digit(cell(grid, i)) == missing) {
                return i;
            }
        }
        throw new AssertionError("no cell shows " + missing);
    }

    private static void tapCell(Digit_Activity game, int position) {
        GridView grid = game.findViewById(R.id.gridview1);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        // 150 ms of clock lets the work the game posts after a tap fall due.
        advance(150);
    }

    private static String levelPicture(Digit_Activity game) {
        return game.getResources().getResourceEntryName(
                shadowOf(game.findViewById(R.id.iv_title_level_img).getBackground()).getCreatedFromResId());
    }

    @Test
    public void solvingRoundsScoresAndEveryThirdRaisesTheLevel() {
        Digit_Activity game = openGame();
        GridView grid = game.findViewById(R.id.gridview1);
        assertEquals(4, grid.getChildCount());
        assertTrue(spoken().contains(text(game, R.id.wordexplain)));

        // The first three rounds score 10 each and the next three 15 each. After the third round
        // the grid has grown from 4 cells to 9 and the level picture reads lv01; after the sixth
        // it reads lv02.
        int[] scores = {10, 20, 30, 45, 60, 75};
        for (int round = 0; round < scores.length; round++) {
            tapCell(game, missingCell(game));
            assertEquals(String.valueOf(scores[round]), text(game, R.id.g_tv_score));
            if (round == 2) {
                assertEquals(9, grid.getChildCount());
                assertEquals("img_tt_lv01", levelPicture(game));
            }
        }
        assertEquals("img_tt_lv02", levelPicture(game));
        assertEquals(9, grid.getChildCount());
    }

    @Test
    public void aWrongCellCanBeTappedAgain() {
        Digit_Activity game = openGame();
        GridView grid = game.findViewById(R.id.gridview1);
        // A wrong cell is an open cell whose digit differs from the missing one; if every open
        // cell matches, solving the round brings a new board to search.
        int wrong = -1;
        while (wrong < 0) {
            int right = missingCell(game);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (cell(grid, i).endsWith("_normal") && digit(cell(grid, i)) != digit(cell(grid, right))) {
                    wrong = i;
                }
            }
            if (wrong < 0) {
                // every open cell shows the missing digit: take the next round
                tapCell(game, right);
            }
        }
        String score = text(game, R.id.g_tv_score);
        String target = text(game, R.id.wordexplain);

        // Tapping the same wrong cell twice must leave the score, the target and the cell's open
        // picture unchanged, so a miss neither scores nor locks the cell.
        tapCell(game, wrong);
        tapCell(game, wrong);

        assertEquals(score, text(game, R.id.g_tv_score));
        assertEquals(target, text(game, R.id.wordexplain));
        assertTrue(cell(grid, wrong).endsWith("_normal"));
    }

    @Test
    public void levelUpAddsSevenSecondsToWhatIsLeft() {
        Digit_Activity game = openGame();
        advance(20000);
        for (int round = 0; round < 3; round++) {
            tapCell(game, missingCell(game));
        }
        // About 41 s were left; the new timer runs 48 s from here.
        advance(46000);
        // Nothing has started 46 s into the new timer, and the exit dialog has started by 49 s,
        // which brackets the 48 s.
        assertNull(shadowOf(game).getNextStartedActivity());
        advance(3000);
        assertEquals(Exit_Activity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theClockShowsTheTimeLeftWhateverTheTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is five and a half hours off UTC, so a reading shifted by the zone would
        // not begin with 00:5; 3 s into the game it must.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Digit_Activity game = openGame();
            advance(3000);
            assertTrue(text(game, R.id.timer_time), text(game, R.id.timer_time).startsWith("00:5"));
        } finally {
            // The default zone is shared by the whole JVM, so it is restored even when the
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void timeUpSavesTheBestScoreAndAsksWhetherToStop() {
        // Two solved rounds score 20 and beat the saved 15, so time-up must store and show 20.
        AppPrefs.setBestScore(15);
        Digit_Activity game = openGame();
        assertEquals("15", text(game, R.id.g_tv_bestscore));
        tapCell(game, missingCell(game));
        tapCell(game, missingCell(game));

        advance(61000);

        assertEquals(20, AppPrefs.getBestScore());
        assertEquals("20", text(game, R.id.g_tv_bestscore));
        // The dialog is started for a result, and its intent is kept so the answer can be handed
        // back to the game by hand.
        ShadowActivity.IntentForResult exit = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Exit_Activity.class.getName(), exit.intent.getComponent().getClassName());
        Exit_Activity dialog = follow(game, Exit_Activity.class).get();
        assertEquals(dialog.getString(R.string.exit_msg), text(dialog, R.id.tv_exit_msg));

        tap(dialog, R.id.ib_cancel);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The two activities were built separately, so receiveResult is what delivers the dialog's
        // code to the game; RESULT_OK from cancel makes the game finish.
        shadowOf(game).receiveResult(exit.intent, shadowOf(dialog).getResultCode(), null);
        assertTrue(game.isFinishing());
    }

    @Test
    public void playingAgainStartsAThirtyOneSecondGameAtLevelZero() {
        Digit_Activity game = openGame();
        for (int round = 0; round < 3; round++) {
            tapCell(game, missingCell(game));
        }
        advance(70000);
        ShadowActivity.IntentForResult exit = shadowOf(game).getNextStartedActivityForResult();
        Exit_Activity dialog = follow(game, Exit_Activity.class).get();

        // OK answers RESULT_CANCELED, which the game takes as playing again: score 0, level
        // picture lv00 and a four-cell grid.
        tap(dialog, R.id.ib_ok);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        shadowOf(game).receiveResult(exit.intent, shadowOf(dialog).getResultCode(), null);
        idle();

        assertFalse(game.isFinishing());
        assertEquals("0", text(game, R.id.g_tv_score));
        assertEquals("img_tt_lv00", levelPicture(game));
        assertEquals(4, ((GridView) game.findViewById(R.id.gridview1)).getChildCount());
        // The new game must end between 29 s and 32 s from here.
        advance(29000);
        assertNull(shadowOf(game).getNextStartedActivity());
        advance(3000);
        assertNotNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void backLeavesTheGame() {
        Digit_Activity game = openGame();
        // onKeyDown is called directly with a back key event, so it is the game's own key handling
        // that finishes it.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(game.isFinishing());
    }
}
