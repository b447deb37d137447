/*
 * Drives the shopping flow from cart to payment with Robolectric against the shared fake API
 * server. Each test seeds or edits the server's tables, opens a screen with show, clicks views
 * found by their text or id, and waits with TestServers.waitFor for the server or the UI to catch
 * up. The static helpers lay out every window at a fixed 480×800 size before searching or drawing
 * it, so lookups and screenshots see measured views. nextStarted and payTypesShown poll
 * Robolectric's records of started activities and shown dialogs, so assertions can follow the
 * hand-offs between cart, order confirmation, payment dialogs and order list. The two tests that
 * change the address table or the pay-channel setup put them back in finally blocks.
 */
package com.altarel.im.mall.order;

import static com.altarel.im.mall.browse.MallBrowseTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.chat.bean.ConfigBean;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.ui.me.redpacket.ChangePayPasswordActivity;
import com.altarel.im.chat.util.PreferenceUtil;
import com.altarel.im.mall.buyer.cart.MyCartActivity;
import com.altarel.im.mall.buyer.order.BuyerOrderActivity;
import com.altarel.im.mall.buyer.order.CreateOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/** The cart, the order's confirmation and its payment, from the cart screen on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyingTest {
    /**
     * The fake server's data store, taken from TestServers after sign-in; most table reads and
     * writes in this class synchronize on this object.
     */
    private ApiServer api;

    /**
     * Runs before each test, so every test starts signed in and holds the server handle it seeds
     * and inspects.
     */
    @Before
    public void signIn() throws Exception {
        TestServers.signIn();
        api = TestServers.api;
    }

    /**
     * setup() takes the activity through create, start and resume, and visible() attaches its
     * window; the forced layout lets text searches and clicks work on sized views straight away.
     */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        layout(activity);
        return activity;
    }

    /**
     * Measures and lays out the decor view at exactly 480×800 pixels, so views added since the
     * last pass, such as rows loaded from the server, get sizes before they are searched, clicked
     * or drawn.
     */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Lays out again first, because content may have arrived since the last pass; fails with the
     * missing text in the message when nothing matches, otherwise returns the first match in
     * withText's order.
     */
    static View find(Activity activity, String text) {
        layout(activity);
        List<View> found = withText(activity.getWindow().getDecorView(), text, new ArrayList<>());
        assertTrue("no view shows " + text, found.size() > 0);
        return found.get(0);
    }

    /**
     * Draws the laid-out decor view into a 480×800 ARGB bitmap and writes it as a PNG named after
     * the screen; FileOutputStream throws if the target directory does not exist.
     */
    static void screenshot(Activity activity, String name) throws Exception {
        layout(activity);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Reads one cart entry by id under the server lock; the deletion step below waits for this
     * lookup to give null.
     */
    private JSONObject cart(String id) {
        synchronized (api) {
            return api.find("carts", "id", id);
        }
    }

    /**
     * Seeds entry c9 at quantity 1 for a second shop, so the cart holds goods of more than one
     * shop and the minus button on c9 is already at its lower bound.
     */
    @Test
    public void cartChangesNumbersDeletesAndChecksOutOneShop() throws Exception {
        synchronized (api) {
            api.table("carts").add(JSON.parseObject("{id:'c9',userId:'10001',shopId:'s3',shopName:\"Alice's Kitchen\",productId:'p6',productName:'Enamel Cup',productPic:'',price:'19.50',cartNum:1,productAttr:''}"));
        }
        MyCartActivity cart = show(MyCartActivity.class, new Intent());
        // The cart loads asynchronously, so this waits until the seeded product's name is on
        // screen before taking the screenshot or clicking anything.
        TestServers.waitFor(() -> withText(cart.getWindow().getDecorView(), "Enamel Cup", new ArrayList<>()).size() > 0);
        screenshot(cart, "cart");

        // + and − change the number on the server; never below 1.
        View row = (View) find(cart, "Slim Phone Case").getParent().getParent();
        // A product row is two parents above its name text; the wait expects c1 to reach 3, so c1
        // is expected to start at 2 in the server's seed data.
        row.findViewById(R.id.ivPlus).performClick();
        TestServers.waitFor(() -> cart(("c1")).getIntValue("cartNum") == 3);
        View cup = (View) find(cart, "Enamel Cup").getParent().getParent();
        // c9 is at 1, so minus is refused on the device: the toast is already there and the server
        // still holds 1, with no wait needed.
        cup.findViewById(R.id.ivMinus).performClick();
        assertEquals(cart.getString(R.string.mall_tip_can_not_minus), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cart("c9").getIntValue("cartNum"));

        // Edit mode deletes the selected.
        find(cart, cart.getString(R.string.edit)).performClick();
        ((View) find(cart, "Alice's Kitchen").getParent()).findViewById(R.id.cbSelected).performClick();
        // Only the second shop's checkbox is ticked, which selects its single entry c9; the
        // deletion is confirmed by that entry disappearing from the server.
        cart.findViewById(R.id.llDelete).performClick();
        TestServers.waitFor(() -> cart("c9") == null);

        // Goods of two shops are refused; one shop's go to the order screen.
        find(cart, cart.getString(R.string.mall_edit_carry_out)).performClick();
        // Back out of edit mode, select-all ticks goods of at least two shops, so check-out is
        // refused with a toast; the second select-all click clears every tick before one shop is
        // chosen.
        cart.findViewById(R.id.cbSelectAll).performClick();
        cart.findViewById(R.id.btnCheckOut).performClick();
        assertEquals(cart.getString(R.string.mall_tip_checkout_multi_shop_not_supported), ShadowToast.getTextOfLatestToast());
        cart.findViewById(R.id.cbSelectAll).performClick();
        ((View) find(cart, "Bob's Gadgets").getParent()).findViewById(R.id.cbSelected).performClick();
        cart.findViewById(R.id.btnCheckOut).performClick();
        // The order reaches CreateOrderActivity as JSON under KEY_ORDER; the fare is read from its
        // first product and the total from the whole order.
        Intent next = nextStarted(cart, CreateOrderActivity.class);
        JSONObject order = JSON.parseObject(next.getStringExtra("KEY_ORDER"));
        assertEquals("10.00", order.getJSONArray("products").getJSONObject(0).getString("fare"));
        assertEquals("498.70", order.getString("totalPrice"));
    }

    /** The order of alice's cart entry for the given goods, confirmed on the server (as the cart does). */
    private Intent confirmedOrder(String productId, String price) {
        // Builds one cart entry of quantity 1 for shop s1 and has OrderRoutes.createSettlement
        // price it against address ad1 under the server lock, bypassing the cart screen; the
        // resulting settlement JSON, including its orderId, becomes the KEY_ORDER extra.
        JSONObject settlement;
        synchronized (api) {
            JSONObject entry = JSON.parseObject("{userId:'10001',shopId:'s1',shopName:\"Bob's Gadgets\",productName:'Goods',productPic:'',cartNum:1,productAttr:''}");
            entry.put("productId", productId);
            entry.put("price", price);
            com.alibaba.fastjson.JSONArray items = new com.alibaba.fastjson.JSONArray();
            items.add(entry);
            settlement = server.OrderRoutes.createSettlement(api, "10001", api.find("addresses", "addressId", "ad1"), items);
        }
        return new Intent().putExtra("KEY_ORDER", settlement.toJSONString());
    }

    /**
     * The pay password and a balance of 650.0 are set after sign-in, so the balance line must show
     * the server's current value. A wrong password leaves the order at rank 1; paying the same
     * order again from the order list with the right one moves it to rank 2.
     */
    @Test
    public void checkOutPaysWithTheBalanceAndThePayPassword() throws Exception {
        synchronized (api) {
            api.user("10001").put("payPassword", "123456");
            api.user("10001").put("balance", 650.0);
        }
        // Signed in before the password was set, the app learns of it as ChangePayPasswordActivity tells it.
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "isPayPasswordSet10001", true);
        Intent confirmed = confirmedOrder("p4", "399.00");
        CreateOrderActivity create = show(CreateOrderActivity.class, confirmed);
        screenshot(create, "create_order");
        // Another address, picked from the address row, is sent to the server.
        ((View) find(create, "1 Harbour Road, Springfield").getParent().getParent()).performClick();
        // Clicking the address row starts the picker for a result; feeding RESULT_OK back with a
        // new address JSON sends the change, confirmed below by a toast and by the settlement
        // stored on the server.
        Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("address",
                "{addressId:'ad2',phone:'ad2',name:'2 Mill Lane',detail:'86',province:'13800000009',city:'Alice'}"));
        TestServers.waitFor(() -> create.getString(R.string.mall_tip_order_address_change_success).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (api) {
            String id = JSON.parseObject(confirmed.getStringExtra("KEY_ORDER")).getString("orderId");
            // The stored settlement is found by the orderId that createSettlement put into the
            // intent.
            assertEquals("2 Mill Lane", api.find("settlements", "orderId", id).getJSONObject("address").getString("name"));
        }
        create.findViewById(R.id.btnCheckOut).performClick();
        // The payment-type dialog is told apart from other dialogs by its balance row, as
        // payTypesShown checks.
        TestServers.waitFor(BuyingTest::payTypesShown);
        Dialog types = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, types.findViewById(R.id.rlWechat).getVisibility());
        // The balance as the server has it now (set after the sign-in), as money.
        assertEquals("Balance (650.00 available)", ((TextView) types.findViewById(R.id.tvBalance)).getText().toString());
        types.findViewById(R.id.rlBalance).performClick();

        // Choosing balance opens an AlertDialog whose only input findEdit returns, the first
        // EditText in depth-first order.
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEdit(password.getWindow().getDecorView());
        input.setText("654321");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServers.waitFor(() -> "wrong pay password".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed payment the app still moves on to the order list; nextStarted consumes
        // that intent so later waits start from a fresh queue.
        nextStarted(create, BuyerOrderActivity.class);

        // The order stays unpaid; paid with the right password it leaves 409.00 less.
        JSONObject order = lastOrder();
        // lastOrder returns the server's own object from its orders table, so the rank wait
        // further down sees the server's update without another lookup.
        assertEquals(1, order.getIntValue("rank"));
        BuyerOrderActivity orders = show(BuyerOrderActivity.class, new Intent());
        TestServers.waitFor(() -> withText(orders.getWindow().getDecorView(), "409.00", new ArrayList<>()).size() > 0);
        // The order row's root view is three parents above its amount text; its third status
        // button starts payment of that unpaid order.
        View item = (View) find(orders, "409.00").getParent().getParent().getParent();
        item.findViewById(R.id.order_status_btn3).performClick();
        // Requires a dialog other than the one from check-out, so the stale payment-type dialog
        // still recorded as latest is not taken for the new one.
        TestServers.waitFor(() -> ShadowDialog.getLatestDialog() != types && payTypesShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.rlBalance).performClick();
        password = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(password.getWindow().getDecorView()).setText("123456");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServers.waitFor(() -> order.getIntValue("rank") == 2);
        // 650.00 − 409.00 = 241.00; the 0.001 delta absorbs floating-point rounding of the stored
        // double.
        assertEquals(241.0, api.user("10001").getDoubleValue("balance"), 0.001);
    }

    /**
     * With one channel offered, check-out opens a pay order on that channel, hands over to the
     * order list and leaves the order at rank 1. The config URL and the channel table are put back
     * in finally so later tests get the three default channels.
     */
    @Test
    public void alipayAnswersUnpaidAndWechatIsNotThere() throws Exception {
        // The config object is mutated below, so its original channel URL is kept for the restore.
        ConfigBean config = ApiConfig.getInstance(RuntimeEnvironment.getApplication()).getConfig();
        String channelsUrl = config.payChannelsUrl;
        synchronized (api) {
            api.table("payChannels").clear();
            api.table("payChannels").add("ALIPAY");
        }
        try {
            CreateOrderActivity create = show(CreateOrderActivity.class, confirmedOrder("p2", "29.90"));
            create.findViewById(R.id.btnCheckOut).performClick();
            nextStarted(create, BuyerOrderActivity.class);
            // The confirmation screen closes itself once it hands over to the order list.
            assertTrue(create.isFinishing());
            assertEquals("ALIPAY", lastPayOrder().getString("channel"));
            assertEquals(1, lastOrder().getIntValue("rank"));

            synchronized (api) {
                api.table("payChannels").set(0, "WXPAY");
            }
            CreateOrderActivity again = show(CreateOrderActivity.class, confirmedOrder("p2", "29.90"));
            again.findViewById(R.id.btnCheckOut).performClick();
            nextStarted(again, BuyerOrderActivity.class);
            assertEquals("WXPAY", lastPayOrder().getString("channel"));

            // A channel the app doesn't know, or a failed channel request, leaves the order to pay later.
            synchronized (api) {
                // For an unknown channel, and then for a failed channel request, the test only
                // asserts that the app still moves on to the order list.
                api.table("payChannels").set(0, "CRYPTO");
            }
            CreateOrderActivity unknown = show(CreateOrderActivity.class, confirmedOrder("p2", "29.90"));
            unknown.findViewById(R.id.btnCheckOut).performClick();
            nextStarted(unknown, BuyerOrderActivity.class);
            // Appending a suffix points the channel request at a path the fake server is expected
            // not to answer.
            config.payChannelsUrl = channelsUrl + "-gone";
            CreateOrderActivity failed = show(CreateOrderActivity.class, confirmedOrder("p2", "29.90"));
            failed.findViewById(R.id.btnCheckOut).performClick();
            nextStarted(failed, BuyerOrderActivity.class);
        } finally {
            config.payChannelsUrl = channelsUrl;
            synchronized (api) {
                api.table("payChannels").clear();
                api.table("payChannels").addAll(List.of("BALANCE", "ALIPAY", "WXPAY"));
            }
        }
    }

    @Test
    public void noPayPasswordOpensItsScreenAndNoAddressOpensThePicker() throws Exception {
        // Clears the device's pay-password flag for user 10001, so choosing balance is expected to
        // toast and open the password screen instead of asking for a password.
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "isPayPasswordSet10001", false);
        CreateOrderActivity create = show(CreateOrderActivity.class, confirmedOrder("p2", "29.90"));
        create.findViewById(R.id.btnCheckOut).performClick();
        TestServers.waitFor(BuyingTest::payTypesShown);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlBalance).performClick();
        assertEquals(create.getString(R.string.tip_no_pay_password), ShadowToast.getTextOfLatestToast());
        // Runs main-looper tasks posted up to one second ahead, among which the password screen is
        // expected to be started.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        List<String> started = new ArrayList<>();
        // Drains every started intent, since other screens may be started before the password
        // screen.
        for (Intent next = shadowOf(create).getNextStartedActivity(); next != null; next = shadowOf(create).getNextStartedActivity()) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(ChangePayPasswordActivity.class.getName()));

        // The cart's check-out without an address opens the address picker.
        JSONObject address;
        int index;
        synchronized (api) {
            address = api.find("addresses", "addressId", "ad1");
            // The index is kept so the removed address goes back into the same place in the shared
            // table.
            index = api.table("addresses").indexOf(address);
            api.table("addresses").remove(address);
        }
        try {
            MyCartActivity cart = show(MyCartActivity.class, new Intent());
            TestServers.waitFor(() -> withText(cart.getWindow().getDecorView(), "Carol's Club Store", new ArrayList<>()).size() > 0);
            ((View) find(cart, "Carol's Club Store").getParent()).findViewById(R.id.cbSelected).performClick();
            cart.findViewById(R.id.btnCheckOut).performClick();
            // Without an address, check-out starts the picker for a result, so the wait polls
            // without consuming the intent.
            TestServers.waitFor(() -> shadowOf(cart).peekNextStartedActivityForResult() != null);
            Intent picker = shadowOf(cart).getNextStartedActivityForResult().intent;
            assertTrue(picker.getComponent().getClassName().endsWith("UsuallyAddressActivity"));
            // The address picked (here: added again) goes with the retried check-out.
            synchronized (api) {
                api.table("addresses").add(index, address);
            }
            // Returning the address to the cart retries check-out, and the resulting order carries
            // that address's name.
            shadowOf(cart).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("address", address.toJSONString()));
            JSONObject order = JSON.parseObject(nextStarted(cart, CreateOrderActivity.class).getStringExtra("KEY_ORDER"));
            assertEquals("1 Harbour Road, Springfield", order.getJSONObject("address").getString("name"));
        } finally {
            synchronized (api) {
                // Re-adds the address only if the try block stopped before doing so, so the shared
                // table ends with exactly one copy in either case.
                if (!api.table("addresses").contains(address)) {
                    api.table("addresses").add(index, address);
                }
            }
        }
    }

    /** The next screen of that class the activity starts (waiting for it), skipping others. */
    static Intent nextStarted(Activity activity, Class<?> type) throws InterruptedException {
        // A one-slot array lets the lambda record its find, since locals it captures must be
        // effectively final. Each poll drains the intents started so far, discarding those without
        // a component or of another class, until one of the wanted class turns up.
        Intent[] found = new Intent[1];
        TestServers.waitFor(() -> {
            for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null && found[0] == null; next = shadowOf(activity).getNextStartedActivity()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * True only while the latest dialog is showing and contains a balance row, which marks the
     * payment-type dialog.
     */
    static boolean payTypesShown() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() && latest.findViewById(R.id.rlBalance) != null;
    }

    /**
     * The most recently appended order; with an empty table the index −1 makes the list lookup
     * throw.
     */
    private JSONObject lastOrder() {
        synchronized (api) {
            return api.table("orders").getJSONObject(api.table("orders").size() - 1);
        }
    }

    /**
     * The most recently appended pay order, which records the channel the app chose.
     */
    private JSONObject lastPayOrder() {
        synchronized (api) {
            return api.table("payOrders").getJSONObject(api.table("payOrders").size() - 1);
        }
    }

    /**
     * Depth-first search in child order, returning the first EditText found, or null if the tree
     * has none.
     */
    static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
