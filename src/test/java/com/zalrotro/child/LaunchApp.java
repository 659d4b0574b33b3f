/*
 * Resolves the app's launch intent to an activity class through the package manager and builds
 * that activity under Robolectric with native graphics. It then walks the window's view tree
 * depth-first, printing every visible text with its resource entry name. Finally it draws the
 * decor view into a bitmap and writes it out as a PNG.
 */
package com.zalrotro.child;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would, prints the texts its first screen shows and saves a picture
 * of it. Run by name
 * only (see README); its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity turns the launch intent into its manifest entry, and the class is then
        // loaded by that entry's name. The test therefore works whichever activity the manifest
        // marks as the launcher.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // setup() runs create, start, resume and the first layout, so the decor view already has a
        // measured width and height when the bitmap is sized below.
        Activity activity = Robolectric.buildActivity(
                Class.forName(target.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + target.activityInfo.name + "; it shows:");
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The size comes from the laid-out decor view, and ARGB_8888 keeps transparency in the
        // saved picture.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // A relative path is resolved against the working directory. If the target directory does
        // not exist, the FileOutputStream constructor throws and no picture is written.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // Returning here skips the whole subtree of an invisible or gone view, because its
        // children are never visited either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A view without an id prints an empty name, so a nameless label appears as "  :
            // Hello".
            String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
