/*
 * Tests the select screen, the study cards and the quiz. Some tests reach Select_Activity through
 * the start screen and a menu button. Others call copyData so the first start copies the word
 * data, then open Study_Activity or Quiz_Activity directly on a category saved in AppPrefs.
 * Expected words come from AppUtils.readDataEntry by category and column. swipe and back send
 * synthetic touch and key events straight to the activity, and answer tries the quiz options until
 * the spoken word matches the question.
 */
package com.zalrotro.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalrotro.child.activity.Quiz_Activity;
import com.zalrotro.child.activity.Select_Activity;
import com.zalrotro.child.activity.Start_Activity;
import com.zalrotro.child.activity.Study_Activity;
import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.child.utils.AppUtils;
import com.zalrotro.korea.study.basic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class StudyQuizTest extends AppTestBase {

    /**
     * The four quiz option buttons, which answer taps in this order.
     */
    private static final int[] QUIZ_OPTIONS = {R.id.ib_main_image0, R.id.ib_main_image1, R.id.ib_main_image2, R.id.ib_main_image3};

    private Select_Activity openSelect(int menuButton) {
        installSpeechEngine();
        Start_Activity start = startApp().get();
        tap(start, menuButton);
        return follow(start, Select_Activity.class).get();
    }

    /** Copies the word data as the app's first start does. */
    private void copyData() {
        installSpeechEngine();
        startApp();
    }

    /** Opens a screen on a category as Select_Activity leaves it. */
    private static <T extends Activity> T open(Class<T> screen, int category) {
        AppPrefs.setWordLevel(category);
        // setup runs create through resume, and idle then runs posted work so the first card or
        // question is on screen.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    private static List<String> words(int category, int column) {
        List<String> words = new ArrayList<>();
        // A category's entries start at id category × 100 + 1 and run until the first empty entry;
        // category 4 reads 401, 402 and onward.
        for (int id = category * 100 + 1; AppUtils.readDataEntry(id, column).length() > 0; id++) {
            words.add(AppUtils.readDataEntry(id, column));
        }
        return words;
    }

    private static void swipe(Activity activity, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // A down at fromX and an up at toX 100 ms later, with 10 px of vertical drift. Tests use
        // 400→100 to move forward and 100→400 to move back.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 310, 0));
        idle();
    }

    private static void back(Activity activity) {
        // Calls onKeyDown directly rather than onBackPressed, so the activity's own key handling
        // decides what back does.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void studyButtonThenAPictureOpensTheStudyCardsOnItsCategory() {
        Select_Activity select = openSelect(R.id.ib_main_start);
        assertTrue(spoken().contains(select.getString(R.string.main_comments)));

        tap(select, R.id.ib_main_image3);
        // Nothing is launched after 1000 ms, but something is after 1200 ms, so the study screen
        // opens after a delay between the two.
        advance(1000);
        assertNull(shadowOf(select).getNextStartedActivity());
        advance(200);
        ShadowActivity.IntentForResult opened = shadowOf(select).peekNextStartedActivityForResult();
        assertEquals(Study_Activity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(1024, opened.requestCode);

        Study_Activity study = follow(select, Study_Activity.class).get();
        assertEquals("새", text(study, R.id.iv_title_level));
        // In English the word is typed one letter a second, then spoken whole.
        String first = text(study, R.id.g_tv_main_info_word_en);
        // Only the first letter is shown right after opening.
        assertEquals(1, first.length());
        // After the wait the whole word must be a column 0 entry of category 4, starting with the
        // letter first shown.
        advance(15000);
        String word = text(study, R.id.g_tv_main_info_word_en);
        assertTrue(word, words(4, 0).contains(word));
        assertTrue(word.startsWith(first));
        // The column 1 entry at the same index is the word shown beside it.
        assertEquals(words(4, 1).get(words(4, 0).indexOf(word)), text(study, R.id.g_tv_main_info_word_kor));
        assertEquals(word, lastSpoken());
        // Each typed letter is spoken too, so the first letter is among the spoken lines.
        assertTrue(spoken().contains(first));
        assertNotNull(((ImageView) study.findViewById(R.id.g_iv_main_info_word_img)).getDrawable());
        assertNotNull(((ImageView) study.findViewById(R.id.pre_image)).getDrawable());
        assertNotNull(((ImageView) study.findViewById(R.id.post_image)).getDrawable());
    }

    @Test
    public void quizButtonThenAPictureOpensTheQuizOnItsCategory() {
        Select_Activity select = openSelect(R.id.ib_main_quiz);
        assertTrue(spoken().contains(select.getString(R.string.quiz_comments)));

        tap(select, R.id.ib_main_image5);
        advance(1600);

        Quiz_Activity quiz = follow(select, Quiz_Activity.class).get();
        // The sixth picture opens the quiz on category 0.
        assertEquals(0, AppPrefs.getWordLevel());
        String word = text(quiz, R.id.problem_word);
        assertTrue(word, words(0, 0).contains(word));
        assertTrue(spoken().contains(word));
    }

    @Test
    public void selectReshufflesOnTheLogoAndClosesOnBackOrReturn() {
        Select_Activity select = openSelect(R.id.ib_main_start);
        int spokenBefore = spoken().size();

        tap(select, R.id.iv_main_zalrotro);
        // A logo tap speaks exactly one more line and animates the pictures, without closing the
        // screen.
        assertEquals(spokenBefore + 1, spoken().size());
        assertNotNull(select.findViewById(R.id.ib_main_image1).getAnimation());
        assertFalse(select.isFinishing());

        back(select);
        assertTrue(select.isFinishing());

        // On a fresh select screen, any result from the screen it opened, even a cancelled one,
        // closes it.
        Select_Activity again = Robolectric.buildActivity(Select_Activity.class).setup().get();
        tap(again, R.id.ib_main_image2);
        advance(1600);
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void cardsShowTheChosenLanguagesAndWrapAtBothEnds() {
        copyData();
        // With language 2 and device language 3, cards show column 2 with the matching column 3
        // entry beside it.
        AppPrefs.setLanguageType(2);
        AppPrefs.setDeviceLanguage(3);
        Study_Activity study = open(Study_Activity.class, 4);
        List<String> chinese = words(4, 2);
        List<String> japanese = words(4, 3);
        ProgressBar progress = study.findViewById(R.id.g_st_info_limited_time);

        String first = text(study, R.id.g_tv_main_info_word_en);
        assertEquals(japanese.get(chinese.indexOf(first)), text(study, R.id.g_tv_main_info_word_kor));
        // Progress reads 20 on the first card, 40 on the second and 100 on the last.
        assertEquals(20, progress.getProgress());

        // Before the first card comes the last one of the shuffled deck.
        swipe(study, 100, 400);
        String last = text(study, R.id.g_tv_main_info_word_en);
        assertNotEquals(first, last);
        assertEquals(japanese.get(chinese.indexOf(last)), text(study, R.id.g_tv_main_info_word_kor));
        assertEquals(100, progress.getProgress());
        swipe(study, 400, 100);
        assertEquals(first, text(study, R.id.g_tv_main_info_word_en));

        tap(study, R.id.post_image);
        String second = text(study, R.id.g_tv_main_info_word_en);
        assertNotEquals(first, second);
        assertEquals(40, progress.getProgress());
        tap(study, R.id.pre_image);
        assertEquals(first, text(study, R.id.g_tv_main_info_word_en));
    }

    @Test
    public void koreanStudySpeaksTheSentenceWithTheNicknameAndItsParticle() {
        copyData();
        AppPrefs.setLanguageType(1);
        AppPrefs.setNickName("민준");
        Study_Activity study = open(Study_Activity.class, 0);
        String word = text(study, R.id.g_tv_main_info_word_en);
        // Category 0 ids start at 1, so the word's index in column 1 plus one gives its entry id.
        int id = words(0, 1).indexOf(word) + 1;
        String[] particles = study.getResources().getStringArray(R.array.friend_name1);

        // The placeholders AAA to DDD in column 5 are replaced by the nickname plus friend_name1
        // particles 0 to 3.
        String sentence = AppUtils.readDataEntry(id, 5).replace("AAA", "민준" + particles[0])
                .replace("BBB", "민준" + particles[1]).replace("CCC", "민준" + particles[2]).replace("DDD", "민준" + particles[3]);
        assertTrue(sentence.contains("민준"));
        assertEquals(sentence, lastSpoken());
        assertEquals(words(0, 0).get(id - 1), text(study, R.id.g_tv_main_info_word_kor));

        // A dollar sign in the nickname is said as it is.
        AppPrefs.setNickName("$민준");
        open(Study_Activity.class, 0);
        assertTrue(lastSpoken(), lastSpoken().contains("$민준"));
    }

    @Test
    public void aSwipeWaitsForTheDictationToEnd() {
        copyData();
        Study_Activity study = open(Study_Activity.class, 4);
        ProgressBar progress = study.findViewById(R.id.g_st_info_limited_time);
        String first = text(study, R.id.g_tv_main_info_word_en);

        // A swipe made while the word is still being typed does not move the deck: progress stays
        // 20, and the same card is completed afterwards.
        swipe(study, 400, 100);
        assertEquals(20, progress.getProgress());
        advance(15000);
        String word = text(study, R.id.g_tv_main_info_word_en);
        assertTrue(word.startsWith(first));
        assertEquals(words(4, 1).get(words(4, 0).indexOf(word)), text(study, R.id.g_tv_main_info_word_kor));

        // Once the dictation has ended, a swipe moves on to the second card.
        swipe(study, 400, 100);
        assertEquals(40, progress.getProgress());
    }

    @Test
    public void strokesDrawOnTheCanvasUntilCleared() throws Exception {
        copyData();
        Study_Activity study = open(Study_Activity.class, 1);
        ViewGroup canvas = study.findViewById(R.id.g_fl_drawing_canvas);
        // strokes is private, so it is read through reflection.
        Field strokes = Study_Activity.class.getDeclaredField("strokes");
        strokes.setAccessible(true);

        long now = SystemClock.uptimeMillis();
        // The canvas's first child takes the down event, and after down and move the list holds 2
        // entries.
        assertTrue(canvas.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        canvas.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        assertEquals(2, ((List<?>) strokes.get(study)).size());

        tap(study, R.id.g_ib_draw_clear);
        // The clear button empties the stroke list.
        assertEquals(0, ((List<?>) strokes.get(study)).size());
    }

    @Test
    public void backPastTheTenthCardCountsAStudySession() {
        copyData();
        Study_Activity shortVisit = open(Study_Activity.class, 4);
        // The same wait as the long visit below lets this swipe go through. Far fewer than ten
        // cards are seen, so the count stays 0.
        advance(51000);
        swipe(shortVisit, 400, 100);
        back(shortVisit);
        assertTrue(shortVisit.isFinishing());
        assertEquals(0, AppPrefs.getStudyNumber());

        AppPrefs.setWordLevel(7);
        // Built directly on category 7, set just above, with the data already copied.
        Study_Activity longVisit = Robolectric.buildActivity(Study_Activity.class).setup().get();
        // Eleven swipes take the visit past the tenth card, so back counts one study session.
        for (int i = 0; i < 11; i++) {
            // A swipe waits for the word's dictation, at most 50 letters, to end.
            advance(51000);
            swipe(longVisit, 400, 100);
        }
        back(longVisit);
        assertEquals(1, AppPrefs.getStudyNumber());
    }

    /**
     * Taps the options in turn until one is right: a right tap says the word at once and the next
     * question follows the enlarged picture; a wrong one says the tapped word half a second later.
     * Returns the wrong words heard.
     */
    private static List<String> answer(Quiz_Activity quiz) {
        String word = text(quiz, R.id.problem_word);
        List<String> wrong = new ArrayList<>();
        for (int option : QUIZ_OPTIONS) {
            int heard = spoken().size();
            tap(quiz, option);
            // A right tap speaks the problem word immediately, so only the first line said after
            // the tap is compared.
            if (spoken().size() > heard && spoken().get(heard).equals(word)) {
                // 1000 ms covers the enlarged picture before the next question appears.
                advance(1000);
                return wrong;
            }
            // 600 ms covers the half-second delay before a wrong tapped word is spoken.
            advance(600);
            wrong.add(lastSpoken());
        }
        // Reached only if none of the four options spoke the problem word.
        throw new AssertionError("no option was right");
    }

    @Test
    public void quizTellsRightFromWrongAndMovesOn() {
        copyData();
        Quiz_Activity quiz = open(Quiz_Activity.class, 1);
        List<String> animals = words(1, 0);
        String word = text(quiz, R.id.problem_word);
        // The question word is spoken as soon as the quiz opens.
        assertEquals(word, lastSpoken());
        for (int option : QUIZ_OPTIONS) {
            assertNotNull(((ImageView) quiz.findViewById(option)).getDrawable());
        }

        List<String> wrong = answer(quiz);
        for (String heard : wrong) {
            assertTrue(animals.contains(heard));
            assertNotEquals(word, heard);
        }
        // After the right answer the enlarged picture is hidden again and the body is shown with a
        // new word from the same category.
        assertFalse(shown(quiz, R.id.maximage));
        assertTrue(shown(quiz, R.id.g_rl_body));
        String next = text(quiz, R.id.problem_word);
        assertNotEquals(word, next);
        assertTrue(animals.contains(next));

        int heard = spoken().size();
        // Tapping the word repeats it exactly once.
        tap(quiz, R.id.problem_word);
        assertEquals(heard + 1, spoken().size());
        assertEquals(next, lastSpoken());
    }

    @Test
    public void backPastTheTenthQuestionCountsAStudySession() {
        copyData();
        Quiz_Activity quiz = open(Quiz_Activity.class, 7);
        // Ten questions answered on this quiz.
        for (int i = 0; i < 10; i++) {
            answer(quiz);
        }
        // A fresh quiz with no answers: back on it records no session.
        Quiz_Activity early = Robolectric.buildActivity(Quiz_Activity.class).setup().get();
        back(early);
        assertEquals(0, AppPrefs.getStudyNumber());

        // The quiz with ten answers counts one study session when it is closed with back.
        back(quiz);
        assertTrue(quiz.isFinishing());
        assertEquals(1, AppPrefs.getStudyNumber());
    }
}
