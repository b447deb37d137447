/*
 * Walks a seller through the shop's orders: entering from the Me tab in seller mode, shipping a
 * paid order with a carrier and tracking number, cancelling a second order and agreeing to a
 * refund. The test seeds its own orders and refund into the server tables, and those objects are
 * the server's live rows, so ranks, logistics fields and the buyer's balance are read back from
 * them directly. Buttons inside order rows have no fixed view to find them by, so they are found
 * by their visible text after each layout.
 */
package com.altarel.im.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.chat.ui.MainActivity;
import com.altarel.im.chat.ui.message.ChatActivity;
import com.altarel.im.mall.business.order.BusinessOrderActivity;
import com.altarel.im.mall.business.order.RefundDetailActivity;
import com.altarel.im.mall.business.order.ShipActivity;
import com.altarel.im.mall.buyer.BuyerState;
import com.altarel.im.mall.view.logistic.LogisticSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/** The shop's orders from the Me tab: shipping, a refund, cancelling, contacting the buyer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellerOrderTest {
    private ApiServer api;

    @Before
    public void signIn() throws Exception {
        TestServers.signIn();
        api = TestServers.api;
    }

    /** An order of Bob's at Alice's shop (s3). */
    private JSONObject order(String id, int rank, long time) {
        JSONObject order = JSON.parseObject("{\"description\":\"s3\",\"remark\":\"Alice's Kitchen\",\"colorInfo\":\"10002\","
                + "\"materialInfo\":\"Bob\",\"title\":\"3.00\",\"category\":\"22.50\",\"status\":0,\"sales\":0,\"stock\":0,"
                + "\"stats\":{\"name\":\"Bob\",\"areaCode\":\"86\",\"phone\":\"13800000002\",\"address\":\"2 Hill St\"},"
                + "\"attributes\":[{\"unit\":\"p6\",\"group\":\"Enamel Cup\",\"code\":\"http://localhost/img/p6.jpg\",\"flag\":\"1\",\"value\":\"\",\"name\":\"19.50\"}]}");
        order.put("coverUrl", id);
        order.put("brand", id);
        order.put("rank", rank);
        order.put("startTime", time);
        api.table("orders").removeIf(o -> id.equals(((JSONObject) o).getString("coverUrl")));
        api.table("orders").add(order);
        return order;
    }

    /** The visible views showing the text, in layout order. */
    private static List<View> withText(View view, String text, List<View> into) {
        // A view that is not VISIBLE hides its whole subtree from the search, even children marked
        // VISIBLE.
        if (view.getVisibility() == View.VISIBLE) {
            // contentEquals compares the shown CharSequence without needing it to be a String.
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                into.add(view);
            }
            // The instanceof check in the condition makes the loop run zero times for leaf views.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                withText(((ViewGroup) view).getChildAt(i), text, into);
            }
        }
        return into;
    }

    private static View button(Activity activity, int text) throws InterruptedException {
        List<View> found = new ArrayList<>();
        // Each poll lays out again and clears found first, so matches from earlier polls are not
        // counted twice.
        TestServers.waitFor(() -> {
            Screens.layout(activity);
            found.clear();
            return !withText(activity.getWindow().getDecorView(), activity.getString(text), found).isEmpty();
        });
        // Returns the first match in depth-first order, which is the topmost row that has the
        // button.
        return found.get(0);
    }

    @Test
    public void shipTheOrderThenHandleARefundAndCancel() throws Exception {
        // paid and other share rank 2; paid is the order the first ship button reaches, as the
        // rank check after shipping shows.
        JSONObject paid = order("O951", 2, 1765600200);
        JSONObject other = order("O953", 2, 1765600100);
        JSONObject refunding = order("O952", 4, 1765600000);
        // The refund row is linked to O952 by orderId, and its reason text is what the refund
        // detail screen later displays.
        JSONObject refund = new JSONObject();
        refund.put("orderId", "O952");
        refund.put("content", "The cup came cracked");
        refund.put("timestamp", 1765600300L);
        api.table("refunds").add(refund);
        // The buyer's balance before any change, for the check at the end.
        double bobBefore = api.user("10002").getDoubleValue("balance");

        // From the Me tab in seller mode: "to ship" opens the shop's orders at that tab.
        BuyerState.hasShop = true;
        BuyerState.shopStatus = 1;
        MainActivity main = Screens.show(MainActivity.class, new Intent());
        Screens.click(main, R.id.main_tab_me);
        Thread.sleep(600);
        Screens.click(main, R.id.entrance_ll);
        assertEquals(View.VISIBLE, main.findViewById(R.id.business_ll).getVisibility());
        Thread.sleep(600);
        Screens.click(main, R.id.business_order_ship_ll);
        // The orders screen is started only after some asynchronous step, so the test peeks until
        // it appears before taking it.
        TestServers.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("s3", started.getStringExtra("shopId"));
        // defaultShow 2 opens the orders screen on the to-ship tab.
        assertEquals(2, started.getIntExtra("defaultShow", 0));
        BusinessOrderActivity orders = Screens.show(BusinessOrderActivity.class, started);

        button(orders, R.string.mall_order_status_go_push).performClick();
        ShipActivity ship = Screens.follow(orders, ShipActivity.class);
        // The carrier spinner is the first child inside ll_spinner.
        LogisticSpinner<?> carriers = (LogisticSpinner<?>) ((ViewGroup) ship.findViewById(R.id.ll_spinner)).getChildAt(0);
        // The carriers come from the server; the first is picked from the spinner's list.
        carriers.findViewById(R.id.common_iv).performClick();
        // The carrier list is shown in a popup window, so it is reached through the application's
        // latest popup.
        android.widget.ListView companies = shadowOf(ship.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_listview);
        TestServers.waitFor(() -> companies.getAdapter().getCount() == 3);
        // Picks position 0 without a row view; the spinner's text shows the chosen carrier.
        companies.performItemClick(null, 0, 0);
        assertEquals("SF Express", carriers.getText());
        ((TextView) ship.findViewById(R.id.mall_order_logistics_no_et)).setText("SF1234567");
        Screens.screenshot(ship, "ship");
        Screens.click(ship, R.id.btnOk);
        TestServers.waitFor(ship::isFinishing);
        // Shipping moves the order to rank 3 and stores the tracking number and carrier name on
        // it.
        assertEquals(3, paid.getIntValue("rank"));
        assertEquals("SF1234567", paid.getString("serviceInfo"));
        assertEquals("SF Express", paid.getString("originInfo"));

        // The shipped order leaves the tab; the other one is cancelled.
        TestServers.waitFor(() -> true);
        Thread.sleep(600);
        // With the shipped order gone from the tab, the first cancel button belongs to other.
        button(orders, R.string.mall_order_status_transaction_cancel).performClick();
        // Cancelling asks for confirmation in a dialog before anything is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.selection_confirm).performClick();
        TestServers.waitFor(() -> other.getIntValue("rank") == 7);

        // The detail screen takes the whole order serialized as JSON in the order extra.
        RefundDetailActivity detail = Screens.show(RefundDetailActivity.class, new Intent().putExtra("order", JSON.toJSONString(refunding)));
        TestServers.waitFor(() -> "The cup came cracked".contentEquals(((TextView) detail.findViewById(R.id.mall_order_refund_reason_tv)).getText()));
        Screens.click(detail, R.id.mall_order_contact_buyer);
        // Contacting the buyer opens a chat screen rather than calling.
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        Screens.click(detail, R.id.agree_btn);
        // Agreeing moves the refunding order to rank 5.
        TestServers.waitFor(() -> refunding.getIntValue("rank") == 5);
        // Expects exactly 45.00 more than before, two amounts of 22.50, the value every order
        // built by order() carries; 0.001 absorbs double rounding.
        assertEquals(bobBefore + 22.50 + 22.50, api.user("10002").getDoubleValue("balance"), 0.001);
    }
}
