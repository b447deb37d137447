/*
 * Starts the app the way a launcher would, by resolving the single MAIN/LAUNCHER activity of this
 * package. It then waits for the background sign-in, the config and the shop state to settle, and
 * for the loading status view to disappear. The laid-out window's texts are gathered by a
 * recursive walk that skips hidden subtrees, and the same layout is drawn into a bitmap for the
 * PNG.
 */
package com.altarel.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.mall.buyer.BuyerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start: the launcher opens through its MAIN/LAUNCHER intent and signs in against the
 * stand-in server; the visible texts are printed and the screen is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherSignsInAndShowsTheTabs() throws Exception {
        TestServers.start();
        // Cleared first so the later wait proves the launcher's own shop sync set it, not an
        // earlier test.
        BuyerState.hasShop = false;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one activity must answer the launcher intent; with more than one, taking
        // found.get(0) would be arbitrary.
        assertEquals(1, found.size());
        // The resolved component is put on the intent so the activity receives an explicit launch
        // intent matching the class built below.
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        ApiConfig session = ApiConfig.getInstance(activity);
        // Sign-in runs off the main thread; waitFor polls about ten seconds (1000 rounds of 10 ms)
        // while idling the main looper.
        TestServers.waitFor(session::isSignedIn);
        assertEquals("Alice", session.getSelf().getNickName());
        assertTrue(session.getConfig().enablePay);
        // Alice's open shop is known to the Me tab's shop entrance.
        TestServers.waitFor(() -> BuyerState.hasShop && BuyerState.shopStatus == 1);
        // main_status going to GONE is taken as the end of loading, so texts are collected only
        // after it.
        TestServers.waitFor(() -> activity.findViewById(R.id.main_status).getVisibility() == View.GONE);

        View root = activity.getWindow().getDecorView();
        // Exact 480 x 800 specs give the window a fixed size, so the printed texts and the image
        // come from the same known layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Visible texts:" + texts);
        // ARGB_8888 uses 4 bytes a pixel: 480 x 800 x 4 = 1,536,000 bytes before PNG compression.
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target directory must already exist, since FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(texts.length() > 0);
    }

    /**
     * Walks depth-first in child order: a view that is not VISIBLE ends the walk for its whole
     * subtree, and only TextViews with non-empty text are appended, buttons included as they
     * extend TextView, each on its own indented line.
     */
    private static void collectTexts(View view, StringBuilder into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
