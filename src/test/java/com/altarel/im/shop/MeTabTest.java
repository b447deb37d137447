/*
 * Tests the launcher's Me tab: the user shown there, the counters read from the fake server, the
 * rows and the screens each one opens, and the shop entrance's modes. The @Before method signs in,
 * clears BuyerState, waits until the launcher has loaded the shop state, then opens the tab and
 * sleeps past the rows' click throttle. Several tests change server rows, BuyerState or the shared
 * config. Those tests restore the changes in finally blocks or at their ends, so later tests start
 * from the same data.
 */
package com.altarel.im.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altarel.http.HttpClient;
import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.chat.ui.MainActivity;
import com.altarel.im.chat.ui.circle.range.NewZanActivity;
import com.altarel.im.chat.ui.me.BasicInfoEditActivity;
import com.altarel.im.chat.ui.me.SettingActivity;
import com.altarel.im.chat.ui.me.redpacket.MyWalletActivity;
import com.altarel.im.chat.ui.tool.SingleImagePreviewActivity;
import com.altarel.im.mall.business.shop.ApplyShopActivity;
import com.altarel.im.mall.business.shop.MyShop;
import com.altarel.im.mall.buyer.BuyerState;
import com.altarel.im.mall.buyer.GoodsCollectionListActivity;
import com.altarel.im.mall.buyer.cart.MyCartActivity;
import com.altarel.im.mall.buyer.invite.InviteActivity;
import com.altarel.im.mall.buyer.relation.RelationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Me tab from the launcher: the user, the counters, the rows and the shop entrance. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest {
    private MainActivity main;

    @Before
    public void openMeTab() throws Exception {
        TestServers.signIn();
        BuyerState.reset();
        main = Screens.show(MainActivity.class, new Intent());
        // The start learns of Alice's open shop.
        TestServers.waitFor(() -> BuyerState.hasShop);
        Screens.click(main, R.id.main_tab_me);
        Screens.layout(main);
        Thread.sleep(600); // the rows' click throttle, which the last test's tap may still hold
    }

    /**
     * findViewById's return type is inferred as TextView. A view of another type would throw
     * ClassCastException here.
     */
    private TextView text(int id) {
        return main.findViewById(id);
    }

    @Test
    public void showsTheUserAndOpensEachRow() throws Exception {
        assertEquals("Alice", text(R.id.nick_name_tv).getText().toString());
        assertEquals("13800000001", text(R.id.phone_number_tv).getText().toString());
        Screens.screenshot(main, "me_tab");

        // Pairs each row's view id with the screen that row must open.
        Object[][] rows = {{R.id.info_rl, BasicInfoEditActivity.class}, {R.id.my_monry, MyWalletActivity.class},
                {R.id.rlRelation, RelationActivity.class}, {R.id.rlInvite, InviteActivity.class},
                {R.id.buyer_shop_car_ll, MyCartActivity.class}, {R.id.buyer_collected_ll, GoodsCollectionListActivity.class},
                {R.id.shop_rl, MyShop.class}, {R.id.setting_rl, SettingActivity.class}, {R.id.avatar_img, SingleImagePreviewActivity.class}};
        for (Object[] row : rows) {
            Thread.sleep(600); // the rows' click throttle
            Screens.click(main, (Integer) row[0]);
            // Each click has to start exactly that screen. getNextStartedActivity removes the
            // Intent, so each round sees only its own.
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        Screens.click(main, R.id.iv_title_add);
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.new_comment).performClick();
        // Choosing the entry closes the popup.
        assertFalse(popup.isShowing());
        Intent zan = shadowOf(main).getNextStartedActivity();
        assertEquals(NewZanActivity.class.getName(), zan.getComponent().getClassName());
        // The default passed is false, so this passes only if OpenALL is present and true.
        assertTrue(zan.getBooleanExtra("OpenALL", false));
    }

    /** The server's count of the table's rows with the field's value (and, given one, the rank). */
    private static String count(String table, String field, String value, int rank) {
        // Counts the matching rows and returns the count as text to compare with the TextViews. A
        // rank of 0 means any rank. For example, a table holding only the added order gives "1"
        // for description s3 with rank 3.
        return String.valueOf(TestServers.api.table(table).stream().map(row -> (JSONObject) row)
                .filter(row -> value.equals(row.getString(field)) && (rank == 0 || row.getIntValue("rank") == rank)).count());
    }

    @Test
    public void countersAndTheUserFollowTheBroadcasts() throws Exception {
        // The start counts Alice's cart and collected goods, and her shop's orders to ship, shipped and refunding.
        JSONObject order = JSON.parseObject("{coverUrl:'O990',description:'s3',rank:3,startTime:0}");
        // The added order has rank 3, so it raises only the shipped counter.
        TestServers.api.table("orders").add(order);
        // The expected counts are taken from the server before the new launcher loads them. The
        // two arrays line up by index.
        String[] counts = {count("carts", "userId", "10001", 0), count("favourites", "userId", "10001", 0),
                count("orders", "description", "s3", 2), count("orders", "description", "s3", 3), count("orders", "description", "s3", 4)};
        int[] views = {R.id.buyer_shop_car_tv, R.id.buyer_collected_tv, R.id.business_order_ship_tv, R.id.business_order_shiped_tv, R.id.business_order_refund_tv};
        try {
            main = Screens.show(MainActivity.class, new Intent());
            Screens.click(main, R.id.main_tab_me);
            // contentEquals compares the shown CharSequence directly. All five counters must match
            // in the same check.
            TestServers.waitFor(() -> java.util.stream.IntStream.range(0, 5).allMatch(i -> counts[i].contentEquals(text(views[i]).getText())));
        } finally {
            // The order is removed even if the wait fails, so other tests see the table as it was.
            TestServers.api.table("orders").remove(order);
        }
        Screens.screenshot(main, "me_tab_counts");

        // The server keeps "Alice" while only the local self is renamed to "Ally". Seeing "Ally"
        // shows the broadcast makes the tab read the local copy.
        TestServers.api.user("10001").put("nickName", "Alice");
        com.altarel.im.chat.ui.base.ApiConfig.getInstance(main).getSelf().setNickName("Ally");
        main.sendBroadcast(new Intent("com.altarel.imsync_self_data_notify"));
        TestServers.waitFor(() -> "Ally".contentEquals(text(R.id.nick_name_tv).getText()));
        // Puts the local name back for later tests.
        com.altarel.im.chat.ui.base.ApiConfig.getInstance(main).getSelf().setNickName("Alice");
    }

    @Test
    public void theShopEntranceFollowsTheShopState() throws Exception {
        // Alice's open shop, as the start learns it: the entrance switches the buyer rows for the
        // seller's, and the shop notice switches them back.
        assertEquals(1, BuyerState.shopStatus);
        Screens.click(main, R.id.entrance_ll);
        assertEquals(View.VISIBLE, main.findViewById(R.id.business_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.buyer_ll).getVisibility());
        // In seller mode, the entrance label offers the way back to the buyer rows.
        assertEquals(main.getString(R.string.mall_buyer_entrance), text(R.id.entrance_tv).getText().toString());
        main.sendBroadcast(new Intent("com.altarel.immall_me_fragment_shop_notify"));
        // The shop notice broadcast brings back the buyer rows.
        TestServers.waitFor(() -> main.findViewById(R.id.buyer_ll).getVisibility() == View.VISIBLE);

        // A rejected shop, as the start learns it: a tip, and the buyer's rows stay.
        TestServers.api.find("shops", "userId", "10001").put("state", -1);
        // Clearing BuyerState makes the new launcher reload the shop, now with state -1.
        BuyerState.reset();
        try {
            main = Screens.show(MainActivity.class, new Intent());
            TestServers.waitFor(() -> BuyerState.hasShop);
        } finally {
            // The state is removed in finally, so the shop is open again for later tests.
            TestServers.api.find("shops", "userId", "10001").remove("state");
        }
        Screens.click(main, R.id.main_tab_me);
        // Sleeps past the click throttle before tapping the entrance.
        Thread.sleep(600);
        Screens.click(main, R.id.entrance_ll);
        assertEquals(main.getString(R.string.mall_tip_shop_reject), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buyer_ll).getVisibility());

        // No shop: a confirm, then the application.
        BuyerState.hasShop = false;
        Thread.sleep(600);
        Screens.click(main, R.id.entrance_ll);
        ShadowDialog.getLatestDialog().findViewById(R.id.selection_confirm).performClick();
        Intent apply = shadowOf(main).getNextStartedActivity();
        assertEquals(ApplyShopActivity.class.getName(), apply.getComponent().getClassName());
        // The default is true, so this passes only if isEdit is present and false.
        assertFalse(apply.getBooleanExtra("isEdit", true));
    }

    @Test
    public void leavingBeforeTheShopLookupRepliesOpensNothing() throws Exception {
        // In seller mode the fans entry looks the shop up first; the launcher closes before the reply.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible();
        Screens.click(left.get(), R.id.main_tab_me);
        Thread.sleep(600);
        Screens.click(left.get(), R.id.entrance_ll);
        Thread.sleep(600);
        // In seller mode, this tap starts the shop lookup. The launcher is destroyed before the
        // reply comes.
        left.get().findViewById(R.id.rlRelation).performClick();
        left.pause().stop().destroy();
        // Reads the static OkHttp client from HttpClient through reflection. Its dispatcher's
        // running-call count shows when the lookup's reply has come back.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ReflectionHelpers.getStaticField(HttpClient.class, "client")).dispatcher();
        TestServers.waitFor(() -> calls.runningCallsCount() == 0);
        // Once the reply is in, no screen has been started for the destroyed launcher.
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void editTheNicknameAndOpenCollectedGoods() throws Exception {
        Screens.click(main, R.id.info_rl);
        BasicInfoEditActivity edit = Screens.follow(main, BasicInfoEditActivity.class);
        ((android.widget.EditText) edit.findViewById(R.id.etNickName)).setText("Ally");
        Screens.click(edit, R.id.tv_title_right);
        // Saving finishes the edit screen. The server's name is checked after that.
        TestServers.waitFor(edit::isFinishing);
        assertEquals("Ally", TestServers.api.user("10001").getString("nickName"));
        // The launcher does not pass the result on by itself. Every fragment gets request code 1
        // with RESULT_OK, and one of them refreshes the name.
        for (androidx.fragment.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            tab.onActivityResult(1, Activity.RESULT_OK, null);
        }
        assertEquals("Ally", text(R.id.nick_name_tv).getText().toString());
        // The name goes back to "Alice" on both the server and the local self.
        TestServers.api.user("10001").put("nickName", "Alice");
        com.altarel.im.chat.ui.base.ApiConfig.getInstance(main).getSelf().setNickName("Alice");

        GoodsCollectionListActivity collected = Screens.show(GoodsCollectionListActivity.class, new Intent());
        android.widget.ListView list = collected.findViewById(R.id.lvGoods);
        TestServers.waitFor(() -> list.getAdapter().getCount() > 0);
        // The first collected item's text begins with the product name.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Aero Laptop 14"));
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(collected).getNextStartedActivity();
        // The goods id "p3" is passed to the detail screen as KEY_GOODS_ID.
        assertEquals("p3", detail.getStringExtra("KEY_GOODS_ID"));
    }

    @Test
    public void theServerConfigHidesRows() throws Exception {
        com.altarel.im.chat.bean.ConfigBean config = com.altarel.im.chat.ui.base.ApiConfig.getInstance(main).getConfig();
        // The config object is changed in place, so the launcher built next reads these values.
        config.popularApp.mall = 0;
        config.enablePay = false;
        config.hideMore = true;
        MainActivity plain = Screens.show(MainActivity.class, new Intent());
        Screens.click(plain, R.id.main_tab_me);
        for (int id : new int[]{R.id.my_monry, R.id.ll_more, R.id.buyer_ll, R.id.ll_buyer_mall, R.id.entrance_ll, R.id.rlRelation, R.id.rlInvite}) {
            // Every listed row must be GONE under this config.
            assertEquals(View.GONE, plain.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, plain.findViewById(R.id.setting_rl).getVisibility());
        // Signing in again follows the in-place change to the shared config. Nothing else here
        // restores popularApp.mall, enablePay or hideMore.
        TestServers.signIn();
    }
}
