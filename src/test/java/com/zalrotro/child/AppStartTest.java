package com.zalrotro.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.zalrotro.child.activity.Start_Activity;
import com.zalrotro.korea.study.basic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensStartScreenWithItsMenu() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZalrotroApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(Start_Activity.class.getName(), target.activityInfo.name);

        Activity start = Robolectric.buildActivity(Start_Activity.class, launch).setup().get();

        assertEquals(start.getString(R.string.childtitle), ((TextView) start.findViewById(R.id.ib_main_level)).getText().toString());
        assertEquals("10", ((TextView) start.findViewById(R.id.ib_main_coin_num)).getText().toString());
        assertEquals("English", ((TextView) start.findViewById(R.id.icn_language)).getText().toString());
        for (int id : new int[]{R.id.ib_main_start, R.id.ib_main_quiz, R.id.ib_main_digit, R.id.icn_insect, R.id.ib_main_setting}) {
            assertEquals(View.VISIBLE, start.findViewById(id).getVisibility());
        }
    }
}
