/*
 * Robolectric tests that start the app and check the word data it copies into the Zalrotro folder
 * of its files directory. They also check the data version and device language that AppPrefs
 * records, when a later start copies again, and what the AppUtils readers return from the copied
 * files. startApp comes from AppTestBase, and each start goes through the same copy check.
 */
package com.zalrotro.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrotro.child.prefs.AppPrefs;
import com.zalrotro.child.utils.AppUtils;
import com.zalrotro.child.utils.CopyProgressDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class WordDataTest extends AppTestBase {

    /**
     * Resolves a name against the folder the copy writes into, so each test can inspect or damage
     * single files.
     */
    private File data(String name) {
        return new File(app.getFilesDir(), "Zalrotro/" + name);
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void firstRunCopiesTheWordDataBehindTheCopyDialog() {
        startApp();

        // The dialog is the latest one but no longer showing, so the copy has finished by the time
        // startApp returns.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CopyProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (String name : new String[]{"version.dat", "wordDir/english.dat", "wordDir/korea.dat", "wordDir/chinaword.dat",
                "wordDir/japanword.dat", "wordDir/image.idx", "wordDir/explain.dat", "wordDir/insectname.dat",
                "wordImg/totalchild.sum", "wordImg/totalchild.idx"}) {
            // length() is 0 for a missing file, so this checks both that the file exists and that
            // it is not empty; the name labels any failure.
            assertTrue(name, data(name).length() > 0);
        }
        assertEquals(1, AppPrefs.getDataVersion());
        assertEquals(3, AppPrefs.getDeviceLanguage());
    }

    @Test
    public void laterRunCopiesAgainOnlyForAnotherVersion() {
        startApp().pause().stop().destroy();
        assertEquals(1, AppPrefs.getDeviceLanguage());
        assertTrue(data("wordDir/english.dat").delete());

        // The stored version is unchanged, so nothing is copied and the deleted file stays
        // missing.
        startApp();
        assertFalse(data("wordDir/english.dat").exists());

        // Any stored version other than the one the copy writes (1 here) makes the next start copy
        // everything again.
        AppPrefs.setDataVersion(7);
        startApp();
        assertTrue(data("wordDir/english.dat").exists());
        assertEquals(1, AppPrefs.getDataVersion());

        // A copy cut short keeps the old version, so the next start copies again.
        AppPrefs.setDataVersion(7);
        // A directory where the file belongs makes the copy fail, so the version stays 7; once the
        // empty directory is deleted, the next start copies successfully.
        assertTrue(data("wordDir/english.dat").delete() && data("wordDir/english.dat").mkdir());
        startApp();
        assertEquals(7, AppPrefs.getDataVersion());
        assertTrue(data("wordDir/english.dat").delete());
        startApp();
        assertTrue(data("wordDir/english.dat").isFile());
        assertEquals(1, AppPrefs.getDataVersion());
    }

    @Test
    public void readersReturnWhatTheScreensShow() throws Exception {
        startApp();

        // With this data, columns 0 to 3 hold the English, Korean, Chinese and Japanese words,
        // column 4 holds the image key and column 5 holds a sentence; entry 100 has an empty
        // English word.
        assertEquals("apple", AppUtils.readDataEntry(1, 0));
        assertEquals("사과", AppUtils.readDataEntry(1, 1));
        assertEquals("苹果", AppUtils.readDataEntry(1, 2));
        assertEquals("りんご", AppUtils.readDataEntry(1, 3));
        assertEquals("AAA 사과를 먹어요.", AppUtils.readDataEntry(1, 5));
        assertEquals("Afghanistan", AppUtils.readDataEntry(701, 0));
        assertEquals("코소보", AppUtils.readDataEntry(897, 1));
        assertEquals("", AppUtils.readDataEntry(100, 0));

        Bitmap picture = BitmapFactory.decodeFile(AppUtils.extractWordImage(AppUtils.readDataEntry(1, 4)));
        assertNotNull(picture);
        assertEquals(64, picture.getWidth());
        assertNotNull(BitmapFactory.decodeFile(AppUtils.extractPreImage(AppUtils.readDataEntry(897, 4))));

        String[] insects = AppUtils.loadInsectNames();
        assertEquals(60, insects.length);
        assertEquals("나비", insects[0]);

        // A picture that ends one chunk after it starts is too short to be one.
        try (FileOutputStream idx = new FileOutputStream(data("wordImg/totalchild.idx"))) {
            idx.write("1\0\0\0\0\0\0\0".getBytes("US-ASCII"));
        }
        assertEquals("-1", AppUtils.extractWordImage("1"));
        assertEquals("-1", AppUtils.extractPreImage("1"));
    }

    @Test
    public void finalConsonantDecidesTheParticle() {
        // 민준 ends in the final consonant ㄴ, while 지우 ends in a vowel even with a trailing space,
        // and Latin text counts as having none.
        assertTrue(AppUtils.hasFinalConsonant("민준"));
        assertFalse(AppUtils.hasFinalConsonant("지우 "));
        assertFalse(AppUtils.hasFinalConsonant("Tom"));
    }
}
