/*
 * Shared helpers that start screens with Robolectric, lay them out at a fixed 480 by 800 pixel
 * size, click views and write image files. show builds an activity through create, start and
 * resume, makes it visible and lays it out; follow reads the intent a screen started last, checks
 * its class and shows it with that same intent, which is how the tests move from screen to screen.
 * Screenshots and JPEG pictures are drawn with the native graphics mode the test classes request.
 */
package com.altarel.im.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.altarel.im.TestServers;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** Starting screens as the app starts them, and reading what they start. */
final class Screens {
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        // visible attaches the window so views can be measured and drawn; layout then gives them
        // real sizes.
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        layout(activity);
        return activity;
    }

    /** The screen that the activity started last, shown (its class checked). */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so a second call returns the
        // following one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return show(type, next);
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480 by 800 whatever its content, so row positions
        // and screenshot sizes stay the same on every run.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // An always-true condition makes every click pass through whatever waitFor does before its
        // first check.
        TestServers.waitFor(() -> true);
    }

    /** Writes target/<name>.png (native graphics). */
    static void screenshot(Activity activity, String name) throws Exception {
        layout(activity);
        View root = activity.getWindow().getDecorView();
        // Same size as the layout, so the whole window fits the bitmap.
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory; the target directory must already exist
        // or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A small JPEG file, as a picture picked or taken. */
    static File picture(File file) throws Exception {
        // Creates the parent directories, since a crop output or cache path may not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // Every pixel gets one opaque colour, so the file is a readable, non-empty JPEG.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private Screens() {
    }
}
