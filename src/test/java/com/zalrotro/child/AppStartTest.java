/*
 * Checks that the launcher intent resolves to the start screen and that a new user's first start
 * shows the title, a balance of ten coins, the English language label and the five menu buttons,
 * all on top of the shared per-test reset.
 */
package com.zalrotro.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zalrotro.child.activity.Start_Activity;
import com.zalrotro.korea.study.basic.R;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherOpensStartScreenWithItsMenu() {
        assertTrue(app instanceof ZalrotroApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolving the launch intent through the package manager checks the manifest's launcher
        // entry itself, not just that Start_Activity can be built.
        ResolveInfo target = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(Start_Activity.class.getName(), target.activityInfo.name);

        Activity start = startApp().get();

        assertEquals(start.getString(R.string.childtitle), text(start, R.id.ib_main_level));
        assertEquals("10", text(start, R.id.ib_main_coin_num));
        assertEquals("English", text(start, R.id.icn_language));
        for (int id : new int[]{R.id.ib_main_start, R.id.ib_main_quiz, R.id.ib_main_digit, R.id.icn_insect, R.id.ib_main_setting}) {
            assertTrue(shown(start, id));
        }
    }
}
