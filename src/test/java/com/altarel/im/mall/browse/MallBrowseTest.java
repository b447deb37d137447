/*
 * Drives the mall screens under Robolectric against the test API server. Each test signs in,
 * starts an activity and waits until server data appears on screen. It then taps views found by
 * their text and checks the intent each tap starts. The static helpers are shared with the other
 * mall tests, and every text lookup first lays the window out at a fixed 480 by 800, so visibility
 * and bounds match a real screen. Rows a test adds to the server's tables are added under the
 * server's lock and removed again in a finally block, so later tests see only the seeded data.
 */
package com.altarel.im.mall.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.chat.ui.MainActivity;
import com.altarel.im.mall.buyer.GoodsListActivity;
import com.altarel.im.mall.buyer.classification.ClassificationActivity;
import com.altarel.im.mall.buyer.goods.GoodsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/** The Mall tab, the category screen and the search screen, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallBrowseTest {
    /**
     * The shared test API server, taken from TestServers after sign-in; the tests edit its tables
     * directly while holding its monitor.
     */
    private ApiServer api;

    /**
     * Runs before each test, so each test starts signed in.
     */
    @Before
    public void signIn() throws Exception {
        TestServers.signIn();
        api = TestServers.api;
    }

    /**
     * Creates, starts, resumes and shows the activity, then lays its decor view out once so its
     * views have sizes before the test reads them.
     */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        layout(activity.getWindow().getDecorView());
        return activity;
    }

    /**
     * Measures and lays the tree out at exactly 480 by 800 pixels, the same size the screenshot
     * bitmap uses. Rows an adapter bound after the last layout pass only get bounds after this
     * call, which is why every lookup below calls it first.
     */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Depth-first walk that appends, in tree order, every visible TextView whose text equals the
     * string exactly, and returns the same list. A view that is INVISIBLE or GONE is skipped
     * together with all its children, so text on hidden tabs or screens never matches.
     */
    public static List<View> withText(View view, String text, List<View> into) {
        if (view.getVisibility() == View.VISIBLE) {
            // contentEquals compares against any CharSequence, including spanned text, without
            // first turning the view's text into a String.
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                into.add(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    withText(((ViewGroup) view).getChildAt(i), text, into);
                }
            }
        }
        return into;
    }

    /** Lays the window out and tells whether a visible view shows the text. */
    static boolean shows(View root, String text) {
        layout(root);
        return !withText(root, text, new ArrayList<>()).isEmpty();
    }

    /**
     * Returns the first match in tree order. When nothing visible shows the text, it fails the
     * test with that text in the message instead of throwing later on an empty list.
     */
    static View find(View root, String text) {
        layout(root);
        List<View> found = withText(root, text, new ArrayList<>());
        assertFalse("no view shows " + text, found.isEmpty());
        return found.get(0);
    }

    /** A tap that the app's click throttle (half a second) lets through. */
    static void click(View view) throws InterruptedException {
        // 510 ms is just past the throttle's window, so taps made one after another in a test are
        // not dropped.
        Thread.sleep(510);
        // performClick returns false when the view has no click listener, so this also catches a
        // tap on the wrong view.
        assertTrue(view.performClick());
    }

    /** A slow finger drag from y0 to y1 at x 100 that rests before letting go (no fling). */
    public static void drag(View view, int y0, int y1) {
        // All events share one down time. Each move step adds 50 ms, so the six steps span 300 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 6; i++) {
            // Six even steps. For example, from 100 to 500 the moves land at y 166.7, 233.3, 300,
            // 366.7, 433.3 and 500.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 6f, 0));
        }
        // A last move at the same point, 700 ms after the previous step, leaves the tracked
        // velocity near zero, so the up event starts no fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    static void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    /**
     * Draws the laid-out tree into a 480 by 800 ARGB bitmap and writes it to target/<name>.png,
     * creating the directory if needed and overwriting an older file of that name. Real pixels
     * come from the class's NATIVE graphics mode.
     */
    static void screenshot(View root, String name) throws Exception {
        layout(root);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Starts from the launcher activity and waits for the home goods to load. It then checks the
     * category grid, and that a goods card, a category and More each start the right screen with
     * the right extras.
     */
    @Test
    public void mallTabShowsCategoriesAndGoodsPagesAndOpensThem() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible();
        MainActivity main = controller.get();
        View root = main.getWindow().getDecorView();
        TestServers.waitFor(() -> shows(root, "Nova Smartphone X"));
        screenshot(main, "mall_home");
        // Nine categories of the home group, then "More"; the tenth entry waits behind it.
        assertTrue(shows(root, "Speakers") && shows(root, "More") && !shows(root, "Earbuds"));
        assertFalse(shows(root, "Club T-shirt"));

        // The goods name sits inside the clickable card, so the tap goes to its parent.
        click((View) find(root, "Nova Smartphone X").getParent());
        // getNextStartedActivity also takes the intent off the queue, so each later call sees only
        // the next start.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra(GoodsDetailActivity.EXTRA_GOODS_ID));
        click((View) find(root, "Laptops").getParent());
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Laptops", next.getStringExtra("name"));
        click((View) find(root, "More").getParent());
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("defaultId"));

        // Pull to refresh reloads page 0; at the end of a full page of 20 the next page follows.
        List<JSONObject> added = new ArrayList<>();
        // Twenty clones of product p2 under ids x0 to x19 and names Extra case 0 to 19. Cloning
        // leaves the seeded p2 row unchanged.
        synchronized (api) {
            for (int i = 0; i < 20; i++) {
                JSONObject p = (JSONObject) api.find("products", "id", "p2").clone();
                p.put("id", "x" + i);
                p.put("productName", "Extra case " + i);
                added.add(p);
            }
            api.table("products").addAll(added);
        }
        try {
            RecyclerView list = main.findViewById(R.id.goods_lv);
            drag(main.findViewById(R.id.refreshLayout), 100, 500);
            // The adapter holds one item besides the goods, so a first page of 20 goods gives 21
            // items. The second page then brings the remaining 4, for 25.
            TestServers.waitFor(() -> list.getAdapter().getItemCount() == 1 + 20);
            // Scrolling far past the end rests the list on its last item; the small upward drag
            // after it is the gesture that asks for the next page.
            list.scrollBy(0, 100000);
            drag(list, 600, 500);
            TestServers.waitFor(() -> list.getAdapter().getItemCount() == 1 + 24);
        } finally {
            // Removed even when a wait fails, so other tests see only the seeded products.
            synchronized (api) {
                api.table("products").removeAll(added);
            }
        }

        // Recreated by the system (turned, or back after the process went), the tab keeps its group.
        controller.recreate();
        View again = controller.get().getWindow().getDecorView();
        TestServers.waitFor(() -> shows(again, "Nova Smartphone X"));
        assertTrue(shows(again, "Speakers") && !shows(again, "Club T-shirt"));
    }

    /**
     * Opened with defaultId 1, the screen shows the roots together with that root's groups and
     * leaves. Tapping another root swaps the groups, and tapping a leaf starts the goods list with
     * the leaf's id and name.
     */
    @Test
    public void categoriesBrowseRootsThenGroupsIntoTheGoodsList() throws Exception {
        Intent intent = new Intent().putExtra("defaultId", "1");
        ClassificationActivity screen = show(ClassificationActivity.class, intent);
        View root = screen.getWindow().getDecorView();
        assertTrue(shows(root, "Digital") && shows(root, "Clothing") && shows(root, "Phones") && shows(root, "Chargers"));
        screenshot(screen, "mall_categories");

        // The root entry is clicked directly, without the throttle pause that click adds.
        find(root, "Clothing").performClick();
        assertTrue(shows(root, "Shoes") && shows(root, "Sneakers") && !shows(root, "Phones"));
        click((View) find(root, "Sneakers").getParent());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("221", next.getStringExtra("id"));
        assertEquals("Sneakers", next.getStringExtra("name"));
    }
}
