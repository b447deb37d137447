/*
 * Builds the Me tab's screens in Robolectric and writes them out as images. fromMeTab goes through
 * the real launcher: it takes the Intent the launcher starts and builds the target screen from it.
 * The two shot overloads lay out a view at a fixed 480 by 800 pixels and write it as a PNG.
 */
package com.altarel.im.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.chat.ui.MainActivity;

import org.robolectric.Robolectric;

import java.io.FileOutputStream;

/** Draws a started screen into target/<name>.png (the tests that call it use NATIVE graphics). */
class Screens {
    /** The screen that a row of the launcher's Me tab opens, shown. */
    static <T extends Activity> T fromMeTab(int row, Class<T> screen) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.main_tab_me).performClick();
        // The row may not exist right after the tab click. Polling until findViewById finds it
        // keeps the click below from hitting null.
        TestServers.waitFor(() -> main.findViewById(row) != null);
        main.findViewById(row).performClick();
        // Robolectric records started activities instead of running them. The Intent is checked
        // here and then used to build the screen, so its extras reach it.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(screen, open).setup().visible().get();
    }

    static void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow().getDecorView(), name);
    }

    static void shot(View root, String name) throws Exception {
        // Exact measure specs and a layout at the bitmap's size make every picture 480 by 800,
        // whatever size the view had before.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory. FileOutputStream throws if a target
        // directory does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
