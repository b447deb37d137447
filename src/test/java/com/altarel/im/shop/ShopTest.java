/*
 * Covers the seller's shop lifecycle against the test server: applying for a new shop with avatar
 * crop, notice, share strategy and licence; editing the shop and reaching its goods screens from
 * My shop; paging transferred goods after a refresh fails; My shop with no shop; and replacing a
 * pending application. Each test starts signed in with BuyerState reset and the seeded s3 shop
 * object captured, and the @After hook puts that object back after removing user 10001's shop
 * rows. Picture picks go through pickFromAlbum, which answers the chooser dialog and the album
 * request with a generated JPEG.
 */
package com.altarel.im.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.mall.business.AchievementsActivity;
import com.altarel.im.mall.browse.MallBrowseTest;
import com.altarel.im.mall.business.goods.OffSaleActivity;
import com.altarel.im.mall.business.goods.OnSaleActivity;
import com.altarel.im.mall.business.publish.PublishGoodsActivity;
import com.altarel.im.mall.business.shop.ApplyShopActivity;
import com.altarel.im.mall.business.shop.GoodsTransferActivity;
import com.altarel.im.mall.business.shop.MyShop;
import com.altarel.im.mall.business.shop.ShopNoticeActivity;
import com.altarel.im.mall.buyer.BuyerState;
import com.altarel.im.mall.view.CheckableGoodsList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/** Applying for a shop, editing it from My shop, and the shop's goods. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
    private ApiServer api;
    /**
     * The server's own s3 row, captured before each test so it can be re-added afterwards.
     */
    private JSONObject aliceShop;

    @Before
    public void signIn() throws Exception {
        TestServers.signIn();
        api = TestServers.api;
        aliceShop = api.find("shops", "shopId", "s3");
        // BuyerState is static, so values left by other tests are cleared here.
        BuyerState.reset();
    }

    @After
    public void restoreAlicesShop() {
        // Removes every shop row of user 10001, which includes rows the tests create, then adds
        // the captured s3 object back.
        api.table("shops").removeIf(o -> "10001".equals(((JSONObject) o).getString("userId")));
        api.table("shops").add(aliceShop);
    }

    /** Picks a picture from the album for the request the screen started last. */
    private static Intent pickFromAlbum(Activity activity, String name) throws Exception {
        // Item 1 of the chooser dialog is the album, as the ACTION_PICK check below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = Screens.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
        // The album result carries the chosen file as a file Uri in the intent data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Returns whatever the screen starts next, for the avatar a crop request; for the licence
        // the caller ignores it.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void applyForAShopWithPictureNoticeStrategyAndLicence() throws Exception {
        // Removes the seeded shop so the user applies as someone without one.
        api.table("shops").remove(aliceShop);
        ApplyShopActivity apply = Screens.show(ApplyShopActivity.class, new Intent().putExtra("isEdit", false));

        Screens.click(apply, R.id.rl_avatar);
        Intent crop = pickFromAlbum(apply, "avatar.jpg");
        // The crop request names its output Uri in EXTRA_OUTPUT; the test writes a JPEG there
        // itself and answers RESULT_OK with no data, since the screen reads that file.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Screens.picture(new File(cropped.getPath()));
        shadowOf(apply).receiveResult(crop, Activity.RESULT_OK, null);
        String croppedName = new File(cropped.getPath()).getName();
        // The upload is matched by the cropped file's name.
        TestServers.waitFor(() -> api.table("uploads").stream().anyMatch(u -> croppedName.equals(((JSONObject) u).getString("name"))));

        ((EditText) apply.findViewById(R.id.name_edit)).setText("Alice's Bakery");
        Screens.click(apply, R.id.rl_notice);
        ShopNoticeActivity notice = Screens.follow(apply, ShopNoticeActivity.class);
        ((EditText) notice.findViewById(R.id.etNotice)).setText("Fresh bread daily");
        Screens.click(notice, R.id.tv_title_right);
        // Hands the notice screen's result back to the apply screen as returnResult does in
        // PublishTest.
        shadowOf(apply).receiveResult(notice.getIntent(), shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        assertEquals("Fresh bread daily", ((TextView) apply.findViewById(R.id.tv_scan_desc)).getText().toString());

        Screens.click(apply, R.id.rlRewardShare);
        // Picks the invited option of the reward-share dialog; the label then shows it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRewardInvited).performClick();
        assertEquals(apply.getString(R.string.mall_store_reward_share_invited), ((TextView) apply.findViewById(R.id.tvRewardShare)).getText().toString());
        Screens.click(apply, R.id.sbRewardShareInvitedMustInput);

        // The server asks for a business licence: it is picked, then the application goes.
        Screens.click(apply, R.id.next_step_btn);
        TestServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null // not the loading dialog
                && apply.getString(R.string.mall_select_license).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The first press only brought up the licence request; this picks the licence, and the
        // second press sends the application.
        pickFromAlbum(apply, "licence.jpg");
        Screens.click(apply, R.id.next_step_btn);
        // shopStatus becoming 0 marks that the application was stored.
        TestServers.waitFor(() -> BuyerState.shopStatus == 0);

        JSONObject shop = api.find("shops", "userId", "10001");
        assertEquals("Alice's Bakery", shop.getString("shopName"));
        assertEquals("Fresh bread daily", shop.getString("notice"));
        assertEquals(2, shop.getIntValue("status"));
        assertEquals(1, shop.getIntValue("quantity"));
        assertEquals(0, shop.getIntValue("state"));
        assertEquals(shop.getString("shopId"), BuyerState.shopId);
        assertTrue(shop.getString("shopImg").contains("/uploads/"));
        // The next-step button stays disabled after a successful application.
        assertFalse(apply.findViewById(R.id.next_step_btn).isEnabled());
        Screens.screenshot(apply, "apply_shop");
    }

    @Test
    public void myShopEditsTheShopAndListsItsGoods() throws Exception {
        MyShop myShop = Screens.show(MyShop.class, new Intent());
        TestServers.waitFor(() -> "Alice's Kitchen".contentEquals(((TextView) myShop.findViewById(R.id.name_tv)).getText()));
        Screens.screenshot(myShop, "my_shop");

        // The header row opens the apply screen in edit mode, filled from the current shop.
        Screens.click(myShop, R.id.rl);
        ApplyShopActivity edit = Screens.follow(myShop, ApplyShopActivity.class);
        assertEquals("Alice's Kitchen", ((EditText) edit.findViewById(R.id.name_edit)).getText().toString());
        ((EditText) edit.findViewById(R.id.name_edit)).setText("Alice's Pantry");
        Screens.click(edit, R.id.next_step_btn);
        TestServers.waitFor(edit::isFinishing);
        // aliceShop is the server's live row, so the rename shows on it directly.
        assertEquals("Alice's Pantry", aliceShop.getString("shopName"));
        shadowOf(myShop).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        TestServers.waitFor(() -> "Alice's Pantry".contentEquals(((TextView) myShop.findViewById(R.id.name_tv)).getText()));
        // The @After hook re-adds this same object, so the old name is put back here.
        aliceShop.put("shopName", "Alice's Kitchen");

        // Pairs each My shop entry with the screen it must start; only the started class is
        // checked, no screen is shown.
        Object[][] rows = {{R.id.mall_take_off_ll, OffSaleActivity.class}, {R.id.mall_publish_goods_ll, PublishGoodsActivity.class},
                {R.id.mall_my_performance_ll, AchievementsActivity.class}};
        for (Object[] row : rows) {
            Screens.click(myShop, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(myShop).getNextStartedActivity().getComponent().getClassName());
        }
        Screens.click(myShop, R.id.mall_in_stock_ll);
        // The in-stock entry is followed fully, to reach the list and its edit button.
        OnSaleActivity onSale = Screens.follow(myShop, OnSaleActivity.class);
        CheckableGoodsList list = onSale.findViewById(R.id.goods_list);
        TestServers.waitFor(() -> list.getItemCount() > 0);
        Screens.layout(onSale);
        assertEquals("Enamel Cup", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        list.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        Intent editGoods = shadowOf(onSale).getNextStartedActivity();
        assertEquals(PublishGoodsActivity.class.getName(), editGoods.getComponent().getClassName());
        // Editing from the on-sale list opens the publish screen with the goods id, the mode the
        // publish test uses for editing.
        assertEquals("p6", editGoods.getStringExtra(PublishGoodsActivity.EXTRA_GOODS_ID));
    }

    /** Scrolls the list to its end and lets it stop there, as a finger would. */
    private static void scrollToEnd(Activity activity, RecyclerView list) {
        // scrollToPosition only moves the list, and no scroll gesture happens, so the idle
        // scroll-state callback that a load-more listener waits for is fired by calling
        // RecyclerView's package-private dispatchOnScrollStateChanged through reflection.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.layout(activity);
        ReflectionHelpers.callInstanceMethod(list, "dispatchOnScrollStateChanged", ReflectionHelpers.ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_IDLE));
    }

    @Test
    public void transferredGoodsPageOnAfterAFailedRefresh() throws Exception {
        List<Object> added = new ArrayList<>(); // 41 goods with the seed's one: two full pages and one more
        // 40 added rows plus the seed's one make 41, which loads as 20, then 40, then 41.
        for (int i = 0; i < 40; i++) {
            added.add(JSONObject.parseObject("{\"transferId\":\"tp" + i + "\",\"userId\":\"10002\",\"shopId\":\"s3\",\"productId\":\"p6\"}"));
        }
        api.table("transfers").addAll(added);
        GoodsTransferActivity transfer = Screens.show(GoodsTransferActivity.class, new Intent().putExtra("shopId", "s3"));
        RecyclerView goods = transfer.findViewById(R.id.goods_lv);
        // The first page holds 20 goods.
        TestServers.waitFor(() -> goods.getAdapter().getItemCount() == 20);
        scrollToEnd(transfer, goods);
        TestServers.waitFor(() -> goods.getAdapter().getItemCount() == 40);

        // The refresh fails (a goods' passer is gone from the server): the two pages stay.
        JSONObject broken = JSONObject.parseObject("{\"transferId\":\"tx\",\"userId\":\"99999\",\"shopId\":\"s3\",\"productId\":\"p6\"}");
        api.table("transfers").add(broken);
        // Back at the top, so the drag below pulls to refresh instead of scrolling.
        goods.scrollToPosition(0);
        Screens.layout(transfer);
        ShadowToast.reset();
        MallBrowseTest.drag(transfer.findViewById(R.id.refreshLayout), 100, 500);
        // Any toast counts as the refresh having failed and reported it.
        TestServers.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The broken row is removed so the next page request can succeed.
        api.table("transfers").remove(broken);
        // The failed refresh kept both loaded pages instead of clearing them.
        assertEquals(40, goods.getAdapter().getItemCount());

        // Loading more asks for the third page, not the second again.
        scrollToEnd(transfer, goods);
        TestServers.waitFor(() -> goods.getAdapter().getItemCount() != 40);
        // 41 shows the third page was fetched; requesting the second page again would have added
        // 20 more, giving 60.
        assertEquals(41, goods.getAdapter().getItemCount());
        // Removes the added transfers, leaving only the seed's one.
        api.table("transfers").removeAll(added);
    }

    @Test
    public void myShopClosesWithoutAShop() throws Exception {
        api.table("shops").remove(aliceShop);
        MyShop myShop = Screens.show(MyShop.class, new Intent());
        TestServers.waitFor(myShop::isFinishing);
        // With no shop on the server, My shop shows the no-shop toast and closes.
        assertEquals(myShop.getString(R.string.mall_tip_shop_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPendingApplicationIsReplacedAfterTheConfirm() throws Exception {
        api.table("shops").remove(aliceShop);
        // A pending application s9 for the same user, with status 1, is the row that gets
        // replaced.
        JSONObject pending = JSONObject.parseObject("{\"shopId\":\"s9\",\"userId\":\"10001\",\"shopName\":\"Old name\",\"status\":1,\"state\":0}");
        api.table("shops").add(pending);
        // Turns off the licence requirement so the application goes without the licence step; it
        // is set back to "1" at the end.
        api.table("shopLicense").getJSONObject(0).put("required", "0");
        ApplyShopActivity apply = Screens.show(ApplyShopActivity.class, new Intent().putExtra("isEdit", false));
        Screens.click(apply, R.id.rl_avatar);
        Intent crop = pickFromAlbum(apply, "avatar2.jpg");
        File cropped = Screens.picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(apply).receiveResult(crop, Activity.RESULT_OK, null);
        TestServers.waitFor(() -> api.table("uploads").stream().anyMatch(u -> cropped.getName().equals(((JSONObject) u).getString("name"))));
        ((EditText) apply.findViewById(R.id.name_edit)).setText("New name");
        Screens.click(apply, R.id.rlRewardShare);
        // Picks the transfer option of the reward-share dialog this time.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRewardTransfer).performClick();
        Screens.click(apply, R.id.next_step_btn);
        // Waits until the server has flagged the pending row with replace and the app has shown
        // its confirm dialog.
        TestServers.waitFor(() -> pending.getBooleanValue("replace")
                && ShadowDialog.getLatestDialog().findViewById(R.id.selection_confirm) != null); // the app's confirm is up
        ShadowDialog.getLatestDialog().findViewById(R.id.selection_confirm).performClick();
        // After the confirm, the pending row takes the new name while keeping its id s9, which
        // BuyerState then holds.
        TestServers.waitFor(() -> "New name".equals(pending.getString("shopName")));
        assertEquals("s9", BuyerState.shopId);
        api.table("shopLicense").getJSONObject(0).put("required", "1");
    }
}
