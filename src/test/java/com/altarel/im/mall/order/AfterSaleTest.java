/*
 * Tests the buyer's order screens after payment against the test API server: the order list's tab
 * actions, the order detail with tracking, the refund request, and a review with uploaded
 * pictures. Each test first copies a seeded order under a fresh coverUrl, so its changes never
 * touch the seed. It then drives the screens and reads the effects straight off the server's JSON
 * rows, such as the rank an action sets or the rows added to uploads and reviews. Lookup, layout
 * and screenshot helpers come from BuyingTest and MallBrowseTest.
 */
package com.altarel.im.mall.order;

import static com.altarel.im.mall.browse.MallBrowseTest.withText;
import static com.altarel.im.mall.order.BuyingTest.find;
import static com.altarel.im.mall.order.BuyingTest.screenshot;
import static com.altarel.im.mall.order.BuyingTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.mall.buyer.evaluate.AddEvaluateActivity;
import com.altarel.im.mall.buyer.order.BuyerOrderActivity;
import com.altarel.im.mall.buyer.order.OrderDetailActivity;
import com.altarel.im.mall.buyer.order.OrderTrackActivity;
import com.altarel.im.mall.buyer.order.RequestRefundActivity;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.video.EasyCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import server.ApiServer;

/** After the payment: the order tabs' actions, the detail, tracking, refund request and review. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AfterSaleTest {
    /**
     * The shared test API server; its tables are read and edited while holding its monitor.
     */
    private ApiServer api;

    @Before
    public void signIn() throws Exception {
        TestServers.signIn();
        api = TestServers.api;
    }

    /** A copy of a seeded order under a new id, so each test has its own. */
    private JSONObject copyOrder(String from, String id) {
        synchronized (api) {
            JSONObject order = JSON.parseObject(api.find("orders", "coverUrl", from).toJSONString());
            order.put("coverUrl", id);
            order.put("startTime", TimeUtil.now() + 100);
            api.table("orders").add(order);
            return order;
        }
    }

    /**
     * Climbs three levels from the matched text to the order's row view, which holds its action
     * buttons; this depends on the row layout's nesting.
     */
    private static View row(Activity activity, String text) {
        return (View) find(activity, text).getParent().getParent().getParent();
    }

    @Test
    public void tabsConfirmReceiptCancelAndStayInStep() throws Exception {
        // Each copy gets a distinct category value, and that text shown on screen is how its row
        // is found.
        JSONObject shipped = copyOrder("O902", "T1");
        shipped.put("category", "123.45");
        JSONObject unpaid = copyOrder("O901", "T2");
        unpaid.put("category", "67.89");
        BuyerOrderActivity orders = show(BuyerOrderActivity.class, new Intent());
        TestServers.waitFor(() -> withText(orders.getWindow().getDecorView(), "123.45", new ArrayList<>()).size() > 0);
        screenshot(orders, "buyer_orders");

        // The third button on the shipped copy confirms receipt; the server then sets that row's
        // rank to 8.
        row(orders, "123.45").findViewById(R.id.order_status_btn3).performClick();
        TestServers.waitFor(() -> shipped.getIntValue("rank") == 8);
        assertTrue(withText(row(orders, "123.45"), orders.getString(R.string.mall_order_status_transaction_success), new ArrayList<>()).size() > 0);

        // Cancelled in the "to pay" tab, it leaves that tab and shows closed in "all".
        find(orders, orders.getString(R.string.mall_order_status_pending_payment)).performClick();
        // Waits until the amount shows twice, as the row is now listed in two tabs, and takes the
        // second match in tree order.
        TestServers.waitFor(() -> withText(orders.getWindow().getDecorView(), "67.89", new ArrayList<>()).size() > 1);
        View toPay = (View) withText(orders.getWindow().getDecorView(), "67.89", new ArrayList<>()).get(1).getParent().getParent().getParent();
        // Contact the seller: a chat with the shop's owner, with the goods as a card.
        toPay.findViewById(R.id.order_status_btn1).performClick();
        // The product extra carries the goods card; the test only checks that it holds the goods'
        // name.
        Intent chat = BuyingTest.nextStarted(orders, com.altarel.im.chat.ui.message.ChatActivity.class);
        assertTrue(chat.getStringExtra("product").contains("Slim Phone Case"));
        toPay.findViewById(R.id.order_status_btn2).performClick();
        // Confirms the cancel dialog; the server then sets the order's rank to 7.
        ShadowDialog.getLatestDialog().findViewById(R.id.selection_confirm).performClick();
        TestServers.waitFor(() -> unpaid.getIntValue("rank") == 7);
        find(orders, orders.getString(R.string.mall_order_status_all)).performClick();
        assertTrue(withText(row(orders, "67.89"), orders.getString(R.string.mall_order_status_transaction_close), new ArrayList<>()).size() > 0);
    }

    /**
     * The confirm-receipt tap and the full teardown run inside the server's lock, the same lock
     * the tests take around table edits. The reply is therefore handled after the screen is gone.
     * With no asserts, the test passes as long as nothing throws during the half-second idle that
     * follows.
     */
    @Test
    public void payInfoComingAfterTheOrdersClosedIsLeftAlone() throws Exception {
        copyOrder("O901", "T5").put("category", "55.55");
        ActivityController<BuyerOrderActivity> screen = Robolectric.buildActivity(BuyerOrderActivity.class, new Intent()).setup().visible();
        TestServers.waitFor(() -> withText(screen.get().getWindow().getDecorView(), "55.55", new ArrayList<>()).size() > 0);
        synchronized (api) {
            row(screen.get(), "55.55").findViewById(R.id.order_status_btn3).performClick();
            screen.pause().stop().destroy();
        }
        TestServers.idleFor(500);
    }

    @Test
    public void detailTracksAndAsksForARefund() throws Exception {
        JSONObject done = copyOrder("O903", "T3");
        done.put("publishTime", TimeUtil.now());
        // Opened with an explicit component and the copy's coverUrl as orderId.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", "T3");
        OrderDetailActivity detail = show(OrderDetailActivity.class, start);
        TestServers.waitFor(() -> withText(detail.getWindow().getDecorView(), "Signed for", new ArrayList<>()).size() > 0);
        screenshot(detail, "order_detail");

        detail.findViewById(R.id.llOrderTrack).performClick();
        Intent track = shadowOf(detail).getNextStartedActivity();
        OrderTrackActivity tracking = show(OrderTrackActivity.class, track);
        ListView lines = tracking.findViewById(R.id.lvOrderTrack);
        // This order has two tracking lines. The adapter's items are ImageItem objects whose alt
        // holds each line's text.
        TestServers.waitFor(() -> lines.getAdapter().getCount() == 2);
        assertEquals("Signed for", ((com.altarel.im.mall.bean.ShopProduct.ImageItem) lines.getAdapter().getItem(0)).getAlt());
        tracking.findViewById(R.id.tvCopy).performClick();
        // Copy puts the tracking number on the system clipboard as the primary clip's first item.
        ClipboardManager clip = (ClipboardManager) tracking.getSystemService(ClipboardManager.class);
        assertEquals("YT998877", clip.getPrimaryClip().getItemAt(0).getText().toString());
        screenshot(tracking, "order_track");

        find(detail, detail.getString(R.string.mall_order_status_request_refund)).performClick();
        RequestRefundActivity refund = show(RequestRefundActivity.class, shadowOf(detail).getNextStartedActivity());
        refund.findViewById(R.id.btnOk).performClick();
        // With an empty reason, OK only shows this toast and the screen stays open.
        assertEquals(refund.getString(R.string.mall_order_input_refund_reason_not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) refund.findViewById(R.id.mall_order_input_refund_reason_et)).setText("Broken on arrival");
        refund.findViewById(R.id.btnOk).performClick();
        TestServers.waitFor(refund::isFinishing);
        // Once the request is accepted, the refund screen finishes and the server sets the order's
        // rank to 4.
        assertEquals(4, done.getIntValue("rank"));
        // The detail hears the broadcast and reloads.
        TestServers.waitFor(() -> withText(detail.getWindow().getDecorView(), detail.getString(R.string.mall_order_status_pending_refund), new ArrayList<>()).size() > 0);
    }

    @Test
    public void reviewWithAPhotoShowsUpOnTheServer() throws Exception {
        JSONObject done = copyOrder("O903", "T4");
        // The upload count after the first picture arrives. The three waits below compare against
        // it, expecting at least one, then two, then three new rows.
        int uploads;
        synchronized (api) {
            uploads = api.table("uploads").size() + 1;
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", "T4");
        OrderDetailActivity detail = show(OrderDetailActivity.class, start);
        TestServers.waitFor(() -> withText(detail.getWindow().getDecorView(), detail.getString(R.string.mall_order_status_reviews), new ArrayList<>()).size() > 0);
        find(detail, detail.getString(R.string.mall_order_status_reviews)).performClick();
        AddEvaluateActivity review = show(AddEvaluateActivity.class, shadowOf(detail).getNextStartedActivity());
        screenshot(review, "add_evaluate");

        ((EditText) review.findViewById(R.id.et_evaluate)).setText("Quiet indeed");
        ((View) review.findViewById(R.id.sdv).getParent()).performClick();
        android.app.AlertDialog choose = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the choice dialog starts the picture picker for a result; item 0, used later,
        // opens the camera.
        choose.getListView().performItemClick(null, 1, 1);
        Intent picker = shadowOf(review).getNextStartedActivityForResult().intent;
        // The file's content is a few arbitrary bytes; only its path goes back in the result.
        File photo = new File(review.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The picker's result lists the chosen paths under select_result.
        Intent picked = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(java.util.List.of(photo.getPath())));
        shadowOf(review).receiveResult(picker, Activity.RESULT_OK, picked);
        TestServers.waitFor(() -> {
            synchronized (api) {
                return api.table("uploads").size() > uploads - 1;
            }
        });
        // A picture the compressor doesn't take (GIF) is uploaded as it is.
        BuyingTest.layout(review);
        ((View) review.findViewById(R.id.sdv).getParent()).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        File gif = new File(review.getCacheDir(), "scan.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(new byte[]{4, 5, 6});
        }
        shadowOf(review).receiveResult(shadowOf(review).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(java.util.List.of(gif.getPath()))));
        TestServers.waitFor(() -> {
            synchronized (api) {
                return api.table("uploads").size() > uploads;
            }
        });
        // A picture from the camera joins them.
        BuyingTest.layout(review);
        ((View) review.findViewById(R.id.sdv).getParent()).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Builds the camera screen from the intent the review screen started. That screen's own
        // request is then answered with a 64 by 48 bitmap in the data extra.
        EasyCameraActivity camera = Robolectric.buildActivity(EasyCameraActivity.class, BuyingTest.nextStarted(review, EasyCameraActivity.class)).setup().get();
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        TestServers.waitFor(() -> {
            synchronized (api) {
                return api.table("uploads").size() > uploads + 1;
            }
        });
        // Submitted only after all three uploads are in, so the saved review lists all their
        // addresses.
        review.findViewById(R.id.bt_commit).performClick();
        TestServers.waitFor(review::isFinishing);
        JSONObject saved;
        synchronized (api) {
            // The new review is the last row of the table.
            saved = (JSONObject) api.table("reviews").get(api.table("reviews").size() - 1);
        }
        assertEquals("Quiet indeed", saved.getString("comment"));
        // The images field joins the three upload addresses with commas in the order they were
        // added: the photo, the GIF, then a jpg named camera_ followed by more characters.
        assertTrue(saved.getString("images"), saved.getString("images").matches(".*/photo\\.jpg,.*/scan\\.gif,.*/camera_.*\\.jpg"));
        // After the review, the copied order's sales field reads 1.
        assertEquals(1, done.getIntValue("sales"));
    }
}
