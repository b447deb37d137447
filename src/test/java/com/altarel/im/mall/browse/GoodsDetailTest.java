/*
 * Robolectric tests of mall browsing as user 10001: category and shop search, the goods detail
 * screen, its specification dialog and the screen's recreation. Each test signs in through
 * TestServers and keeps the API server so it can read and edit its tables directly. Screens open
 * through MallBrowseTest's show helper, and TestServers.waitFor polls until the expected text
 * appears in the view tree. Rows that a test adds or changes are removed or restored before it
 * ends, most table edits under the api lock.
 */
package com.altarel.im.mall.browse;

import static com.altarel.im.mall.browse.MallBrowseTest.click;
import static com.altarel.im.mall.browse.MallBrowseTest.find;
import static com.altarel.im.mall.browse.MallBrowseTest.screenshot;
import static com.altarel.im.mall.browse.MallBrowseTest.show;
import static com.altarel.im.mall.browse.MallBrowseTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.ui.message.ChatActivity;
import com.altarel.im.chat.ui.tool.MultiImagePreviewActivity;
import com.altarel.im.mall.buyer.GoodsListActivity;
import com.altarel.im.mall.buyer.ShopDetailActivity;
import com.altarel.im.mall.buyer.address.UsuallyAddressActivity;
import com.altarel.im.mall.buyer.cart.MyCartActivity;
import com.altarel.im.mall.buyer.evaluate.EvaluateListActivity;
import com.altarel.im.mall.buyer.goods.GoodsDetailActivity;
import com.altarel.im.mall.buyer.order.CreateOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Search results, the goods detail and its specification dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsDetailTest {
    /**
     * Assigned in signIn; it is the same server object the app talks to, so table changes show up
     * in later requests.
     */
    private ApiServer api;

    @Before
    public void signIn() throws Exception {
        TestServers.signIn();
        api = TestServers.api;
    }

    private GoodsDetailActivity detail(String id) throws Exception {
        // Returns once either sold count shows, so callers may use any goods whose page shows 120
        // or 88 sold.
        GoodsDetailActivity screen = show(GoodsDetailActivity.class, new Intent().putExtra(GoodsDetailActivity.EXTRA_GOODS_ID, id));
        TestServers.waitFor(() -> shows(screen.getWindow().getDecorView(), "Sold 120") || shows(screen.getWindow().getDecorView(), "Sold 88"));
        return screen;
    }

    private static String next(Activity activity) {
        // Consumes the next queued intent; null means the screen started nothing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void searchByCategoryListsGoodsAndShopsAndAsksForTheInviteCode() throws Exception {
        // Type 1 with id 211 searches a category, here T-shirts.
        Intent intent = new Intent().putExtra("type", 1).putExtra("id", "211").putExtra("name", "T-shirts");
        GoodsListActivity search = show(GoodsListActivity.class, intent);
        View root = search.getWindow().getDecorView();
        TestServers.waitFor(() -> shows(root, "Club T-shirt"));
        screenshot(search, "mall_search");
        // The floating button on the results opens the cart.
        click(search.findViewById(R.id.car_fab));
        assertEquals(MyCartActivity.class.getName(), next(search));

        // A name alone searches by keyword and lists shops.
        GoodsListActivity shops = show(GoodsListActivity.class, new Intent().putExtra("name", "club"));
        TestServers.waitFor(() -> shows(shops.getWindow().getDecorView(), "Carol's Club Store"));
        // The shop name's text view sits two levels below the clickable row.
        click((View) find(shops.getWindow().getDecorView(), "Carol's Club Store").getParent().getParent());
        Dialog ask = ShadowDialog.getLatestDialog();
        // Confirming with an empty code shows a toast and starts nothing.
        ask.findViewById(R.id.verify_confirm).performClick();
        assertEquals(shops.getString(R.string.please_input_auth_code), ShadowToast.getTextOfLatestToast());
        assertNull(next(shops));
        click((View) find(shops.getWindow().getDecorView(), "Carol's Club Store").getParent().getParent());
        ask = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) ask.findViewById(R.id.verify_input)).setText("WRONG");
        ask.findViewById(R.id.verify_confirm).performClick();
        Intent open = shadowOf(shops).getNextStartedActivity();
        assertEquals("s2", open.getStringExtra("shopId"));
        // The shop checks the code.
        ShopDetailActivity shop = show(ShopDetailActivity.class, open);
        // The wrong code is rejected with a toast, and this first shop screen never shows the
        // goods.
        TestServers.waitFor(() -> "wrong invite code".equals(ShadowToast.getTextOfLatestToast()));
        // The same intent with the right code loads the shop's goods.
        ShopDetailActivity opened = show(ShopDetailActivity.class, open.putExtra("inviteCode", "C0DE"));
        TestServers.waitFor(() -> shows(opened.getWindow().getDecorView(), "Club T-shirt"));
        assertFalse(shows(shop.getWindow().getDecorView(), "Club T-shirt"));

        // A shop search closed before its shops come leaves the late reply alone.
        synchronized (api) {
            // The screen is built, laid out, paused, stopped and destroyed all while the api lock
            // is held.
            ActivityController<GoodsListActivity> gone = Robolectric.buildActivity(GoodsListActivity.class, new Intent().putExtra("name", "club")).setup().visible();
            MallBrowseTest.layout(gone.get().getWindow().getDecorView());
            gone.pause().stop().destroy();
        }
        // Runs 500 ms of pending work after the destroy, so the late reply is handled within this
        // test.
        TestServers.idleFor(500);
    }

    @Test
    public void detailShowsTheGoodsCollectsSharesAndOpensTheRest() throws Exception {
        GoodsDetailActivity screen = detail("p1");
        View root = screen.getWindow().getDecorView();
        // The specification names are shown joined by a semicolon.
        assertTrue(shows(root, "Nova Smartphone X") && shows(root, "¥ 1999.00") && shows(root, "Colour;Storage"));
        // The detail shows the first review and an image counter at one of three.
        assertTrue(shows(root, "Carol") && shows(root, "Great phone, the battery lasts two days.") && shows(root, "1/3"));
        screenshot(screen, "mall_goods_detail");

        // Not collected yet (the check answers 400102 without a word); collect, then uncollect.
        assertTrue(shows(root, "Favourite"));
        assertNull(ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.llCollection).performClick();
        TestServers.waitFor(() -> shows(root, "Unfavourite"));
        // Collecting adds a favourites row on the server, and uncollecting removes it.
        assertNotNull(api.find("favourites", "productId", "p1"));
        screen.findViewById(R.id.llCollection).performClick();
        TestServers.waitFor(() -> shows(root, "Favourite"));
        assertNull(api.find("favourites", "productId", "p1"));

        // Passing the goods on records a transfer, then goes to WeChat (not installed here).
        int transfers = api.table("transfers").size();
        screen.findViewById(R.id.llTransfer).performClick();
        TestServers.waitFor(() -> screen.getString(R.string.tip_wechat_not_installed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(transfers + 1, api.table("transfers").size());

        screen.findViewById(R.id.llService).performClick();
        // The customer-service chat is started after a request, so the test waits for the intent.
        TestServers.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", ((Friend) chat.getSerializableExtra(ChatActivity.EXTRA_FRIEND)).getUserId());
        // The chat also gets the goods as JSON, with its productId.
        assertEquals("p1", JSON.parseObject(chat.getStringExtra(ChatActivity.EXTRA_PRODUCT)).getString("productId"));
        screen.findViewById(R.id.llShop).performClick();
        assertEquals(ShopDetailActivity.class.getName(), next(screen));
        screen.findViewById(R.id.rlComment).performClick();
        assertEquals(EvaluateListActivity.class.getName(), next(screen));
        screen.findViewById(R.id.llCart).performClick();
        assertEquals(MyCartActivity.class.getName(), next(screen));
        ((android.view.ViewGroup) screen.findViewById(R.id.viewpager)).getChildAt(0).performClick();
        assertEquals(MultiImagePreviewActivity.class.getName(), next(screen));

        // Goods off sale can't be bought; a goods already collected shows so.
        GoodsDetailActivity off = detail("p4");
        // Neither the buy button nor the add-to-cart button is enabled for goods off sale.
        assertFalse(off.findViewById(R.id.tvBuy).isEnabled() || off.findViewById(R.id.tvAddCart).isEnabled());
        assertTrue(shows(off.getWindow().getDecorView(), off.getString(R.string.mall_off_sale)));
        GoodsDetailActivity laptop = show(GoodsDetailActivity.class, new Intent().putExtra(GoodsDetailActivity.EXTRA_GOODS_ID, "p3"));
        // p3 already has a favourite row, so its page opens showing "Unfavourite".
        TestServers.waitFor(() -> shows(laptop.getWindow().getDecorView(), "Unfavourite"));
    }

    @Test
    public void goodsWithoutPicturesArePassedOnAndAskedAbout() throws Exception {
        // Clones p2 under a new id with an empty image list, so p2 itself stays unchanged for
        // other tests.
        JSONObject bare = (JSONObject) api.find("products", "id", "p2").clone();
        bare.put("id", "bare");
        bare.put("images", new JSONArray());
        synchronized (api) {
            api.table("products").add(bare);
        }
        try {
            GoodsDetailActivity screen = show(GoodsDetailActivity.class, new Intent().putExtra(GoodsDetailActivity.EXTRA_GOODS_ID, "bare"));
            // The clone keeps p2's sold count, so its page shows 540 sold.
            TestServers.waitFor(() -> shows(screen.getWindow().getDecorView(), "Sold 540"));
            screen.findViewById(R.id.llTransfer).performClick();
            TestServers.waitFor(() -> screen.getString(R.string.tip_wechat_not_installed).equals(ShadowToast.getTextOfLatestToast()));
            screen.findViewById(R.id.llService).performClick();
            TestServers.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            assertEquals(ChatActivity.class.getName(), next(screen));
            // Its specification dialog opens, and its shop chats about it.
            assertTrue(openDialog(screen, R.id.tvAddCart).isShowing());
            screen.findViewById(R.id.llShop).performClick();
            ShopDetailActivity shop = show(ShopDetailActivity.class, shadowOf(screen).getNextStartedActivity());
            TestServers.waitFor(() -> shows(shop.getWindow().getDecorView(), "Bob's Gadgets"));
            // On the shop page, the floating button opens a chat with the shop.
            shop.findViewById(R.id.car_fab).performClick();
            TestServers.waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null);
            assertEquals(ChatActivity.class.getName(), next(shop));
        } finally {
            synchronized (api) {
                // Removing the clone in the finally block keeps it out of later searches.
                api.table("products").remove(bare);
            }
        }
    }

    private Dialog openDialog(GoodsDetailActivity screen, int button) {
        screen.findViewById(button).performClick();
        // Idling the main looper lets the dialog finish showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Lays out the dialog's views so that find can locate text in them.
        MallBrowseTest.layout(dialog.getWindow().getDecorView());
        return dialog;
    }

    @Test
    public void specificationDialogAddsToTheCartAndBuysWithAPickedAddress() throws Exception {
        GoodsDetailActivity screen = detail("p1");
        Dialog dialog = openDialog(screen, R.id.tvAddCart);
        View root = dialog.getWindow().getDecorView();
        screenshot(root, "mall_specification");
        dialog.findViewById(R.id.tvDetermine).performClick();
        // Confirming before any specification is picked is refused with a toast.
        assertEquals(screen.getString(R.string.mall_tip_specification_select_empty), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.ivMinus).performClick();
        // The quantity starts at its minimum, so minus is refused; one plus then makes it 2.
        assertEquals(screen.getString(R.string.mall_tip_can_not_minus), ShadowToast.getTextOfLatestToast());
        ((View) find(root, "Blue").getParent()).performClick();
        ((View) find(root, "256GB").getParent()).performClick();
        dialog.findViewById(R.id.ivPlus).performClick();
        dialog.findViewById(R.id.tvDetermine).performClick();
        // The cart entry stores the choice as name:value pairs joined by a semicolon.
        TestServers.waitFor(() -> api.find("carts", "productAttr", "Colour:Blue;Storage:256GB") != null);
        JSONObject entry = api.find("carts", "productAttr", "Colour:Blue;Storage:256GB");
        assertEquals(2, entry.getIntValue("cartNum"));
        assertEquals("10001", entry.getString("userId"));
        synchronized (api) {
            // Removes the entry so later tests start with the cart as it was.
            api.table("carts").remove(entry);
        }

        // Without a default address the server answers 600102: pick one, and the order goes on.
        JSONObject home = api.find("addresses", "addressId", "ad1");
        // Taking the default flag off the home address makes the buy request fail with 600102.
        home.put("default", false);
        try {
            dialog = openDialog(screen, R.id.tvBuy);
            ((View) find(dialog.getWindow().getDecorView(), "Silver").getParent()).performClick();
            ((View) find(dialog.getWindow().getDecorView(), "128GB").getParent()).performClick();
            dialog.findViewById(R.id.tvDetermine).performClick();
            TestServers.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent pick = shadowOf(screen).getNextStartedActivity();
            assertEquals(UsuallyAddressActivity.class.getName(), pick.getComponent().getClassName());
            UsuallyAddressActivity picker = show(UsuallyAddressActivity.class, pick);
            TestServers.waitFor(() -> shows(picker.getWindow().getDecorView(), "Alice (office)  13800000001\n9 Mill Lane, Riverton"));
            screenshot(picker, "mall_address_pick");
            android.widget.ListView list = picker.findViewById(R.id.address_list);
            // The second row is the office address, ad2.
            list.performItemClick(list.getChildAt(1), 1, 1);
            assertTrue(picker.isFinishing());
            // Hands the picker's result back to the detail screen under the same intent, which
            // resumes the order.
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            TestServers.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent create = shadowOf(screen).getNextStartedActivity();
            assertEquals(CreateOrderActivity.class.getName(), create.getComponent().getClassName());
            // The newest settlement is the one just made; its address and orderId must match the
            // order screen's intent.
            JSONObject settlement = api.table("settlements").getJSONObject(api.table("settlements").size() - 1);
            assertEquals("ad2", settlement.getJSONObject("address").getString("addressId"));
            assertEquals(settlement.getString("orderId"), JSON.parseObject(create.getStringExtra("KEY_ORDER")).getString("orderId"));
        } finally {
            // Gives ad1 back its default flag for other tests.
            home.put("default", true);
        }
    }

    @Test
    public void specificationDialogComesBackWithTheRecreatedScreen() throws Exception {
        // The controller is kept so that the same screen can be recreated.
        ActivityController<GoodsDetailActivity> controller = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra(GoodsDetailActivity.EXTRA_GOODS_ID, "p1")).setup().visible();
        TestServers.waitFor(() -> shows(controller.get().getWindow().getDecorView(), "Sold 120"));
        openDialog(controller.get(), R.id.tvAddCart);
        controller.recreate();
        // After recreation the platform fragment manager restores the dialog fragment tagged
        // "select", and it shows again with the goods price.
        android.app.DialogFragment restored = (android.app.DialogFragment) controller.get().getFragmentManager().findFragmentByTag("select");
        assertTrue(restored.getDialog().isShowing());
        assertEquals("¥ 1999.00", ((TextView) restored.getDialog().findViewById(R.id.tvPrice)).getText().toString());
        // The recreated screen's own load lands within this test.
        TestServers.waitFor(() -> shows(controller.get().getWindow().getDecorView(), "Sold 120"));
    }
}
