/*
 * Exercises the shop page and the review list against the test API server, reusing
 * MallBrowseTest's helpers to show, find, tap, drag and take screenshots. The shop test opens the
 * page in three ways: by shop id, from a goods detail, and for the signed-in user's own shop. It
 * opens it a fourth time with the shop-info address pointed at a closed port. It checks the
 * started intents, the share token saved on the server and the toasts. The review tests check one
 * goods' reviews and images, and that reaching the end twice before a page arrives asks for that
 * page only once.
 */
package com.altarel.im.mall.browse;

import static com.altarel.im.mall.browse.MallBrowseTest.click;
import static com.altarel.im.mall.browse.MallBrowseTest.drag;
import static com.altarel.im.mall.browse.MallBrowseTest.find;
import static com.altarel.im.mall.browse.MallBrowseTest.layout;
import static com.altarel.im.mall.browse.MallBrowseTest.screenshot;
import static com.altarel.im.mall.browse.MallBrowseTest.show;
import static com.altarel.im.mall.browse.MallBrowseTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.chat.bean.ConfigBean;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.ui.message.ChatActivity;
import com.altarel.im.chat.ui.tool.MultiImagePreviewActivity;
import com.altarel.im.mall.buyer.ShopDetailActivity;
import com.altarel.im.mall.buyer.evaluate.EvaluateListActivity;
import com.altarel.im.mall.buyer.goods.GoodsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The shop page and the review list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopReviewTest {
    /**
     * Signs in before each test.
     */
    @Before
    public void signIn() throws Exception {
        TestServers.signIn();
    }

    @Test
    public void shopShowsItsGoodsSharesAndChatsWithItsOwner() throws Exception {
        ShopDetailActivity shop = show(ShopDetailActivity.class, new Intent().putExtra("shopId", "s1").putExtra("parentId", ""));
        View root = shop.getWindow().getDecorView();
        // Waits until both the shop name and one of its goods are on screen.
        TestServers.waitFor(() -> shows(root, "Bob's Gadgets") && shows(root, "Nova Smartphone X"));
        screenshot(shop, "mall_shop");
        // Opened by shop id there is no goods card to chat about.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.car_fab).getVisibility());
        click((View) find(root, "Slim Phone Case").getParent());
        Intent goods = shadowOf(shop).getNextStartedActivity();
        assertEquals("p2", goods.getStringExtra(GoodsDetailActivity.EXTRA_GOODS_ID));

        // The share button adds a row to the server's shopShares table. The row count before the
        // tap is the index of that new row, whose token must end the shared link.
        int shares = TestServers.api.table("shopShares").size();
        shop.findViewById(R.id.iv_title_right).performClick();
        // The share starts only after a server reply, so peek waits without taking the intent off
        // the queue.
        TestServers.waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(shop).getNextStartedActivity();
        // The started intent is a chooser; the send intent with the text is its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String token = TestServers.api.table("shopShares").getJSONObject(shares).getString("token");
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/shop?shopId=s1&token=" + token));

        // Opened from a goods detail, the button chats with the owner about that goods.
        String detail = "{id:'p1',shopId:'s1',productName:'Nova Smartphone X',productImg:[{url:'http://localhost/img/p1a.jpg'}]}";
        // fastjson accepts the single-quoted notation, and parsing then reserialising turns it
        // into strict JSON text for the extra.
        ShopDetailActivity fromGoods = show(ShopDetailActivity.class, new Intent().putExtra("goodsDetail", JSON.parseObject(detail).toJSONString()));
        TestServers.waitFor(() -> shows(fromGoods.getWindow().getDecorView(), "Bob's Gadgets"));
        fromGoods.findViewById(R.id.car_fab).performClick();
        TestServers.waitFor(() -> shadowOf(fromGoods).peekNextStartedActivity() != null);
        Intent chat = shadowOf(fromGoods).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat partner's display name is the shop owner's.
        assertEquals("Bob", ((Friend) chat.getSerializableExtra(ChatActivity.EXTRA_FRIEND)).getShowName());

        // Not with yourself: Alice's own shop.
        String own = "{id:'p6',shopId:'s3',productName:'Enamel Cup',productImg:[{url:'http://localhost/img/p6.jpg'}]}";
        ShopDetailActivity mine = show(ShopDetailActivity.class, new Intent().putExtra("goodsDetail", own));
        TestServers.waitFor(() -> shows(mine.getWindow().getDecorView(), "Alice's Kitchen"));
        mine.findViewById(R.id.car_fab).performClick();
        // The toast is compared with the string resource rather than with literal text.
        assertEquals(mine.getString(R.string.mall_cannot_talk_self), ShadowToast.getTextOfLatestToast());

        // A shop that can't be reached says so.
        ConfigBean config = ApiConfig.getInstance(RuntimeEnvironment.getApplication()).getConfig();
        String shopInfoUrl = config.shopInfoUrl;
        // Port 0 binds a free port. Closing the socket at the end of the try leaves an address
        // nothing listens on, so the request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            config.shopInfoUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/api/shopInfoUrl";
        }
        try {
            ShopDetailActivity offline = show(ShopDetailActivity.class, new Intent().putExtra("shopId", "s1"));
            TestServers.waitFor(() -> offline.getString(R.string.net_exception).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored even if the wait fails, since later tests use the same config object.
            config.shopInfoUrl = shopInfoUrl;
        }
    }

    /**
     * Shows product p1's reviews from shop s1 with the reviewer's name and the chosen spec. It
     * then taps the second image in the first image grid found, which opens the preview at that
     * image.
     */
    @Test
    public void reviewsListTheGoodsReviewsAndOpenTheirImages() throws Exception {
        EvaluateListActivity reviews = show(EvaluateListActivity.class, new Intent().putExtra("shopId", "s1").putExtra("productId", "p1"));
        View root = reviews.getWindow().getDecorView();
        TestServers.waitFor(() -> shows(root, "Great phone, the battery lasts two days.") && shows(root, "Arrived fast."));
        assertTrue(shows(root, "Carol") && shows(root, "Colour:Blue;Storage:256GB"));
        screenshot(reviews, "mall_reviews");
        ViewGroup images = reviews.findViewById(R.id.mgv_evaluate);
        images.getChildAt(1).performClick();
        Intent preview = shadowOf(reviews).getNextStartedActivity();
        assertEquals(MultiImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Positions are zero-based, so the second image is 1, and the preview's counter reads 2/2.
        assertEquals(1, preview.getIntExtra("position", -1));
        MultiImagePreviewActivity screen = show(MultiImagePreviewActivity.class, preview);
        assertTrue(shows(screen.getWindow().getDecorView(), "2/2"));
        assertEquals(2, ((List<?>) preview.getSerializableExtra("images")).size());
    }

    /**
     * Adds 110 reviews for product p2, and the list fills in three steps: 50, then 100, then 110.
     */
    @Test
    public void reviewsAskForEachPageOnceThoughScrolledTwiceWhileItComes() throws Exception {
        List<JSONObject> added = new ArrayList<>();
        for (int i = 0; i < 110; i++) {
            // All rows are the same except for the comment, set on the next line.
            added.add(JSON.parseObject("{orderId:'R',productId:'p2',shopId:'s1',userId:'10003',nickName:'Carol',spec:'',time:1767225600,images:''}"));
            added.get(i).put("comment", "Review " + i);
        }
        synchronized (TestServers.api) {
            TestServers.api.table("reviews").addAll(added);
        }
        try {
            EvaluateListActivity reviews = show(EvaluateListActivity.class, new Intent().putExtra("shopId", "s1").putExtra("productId", "p2"));
            RecyclerView list = reviews.findViewById(R.id.rv_evaluate_list);
            // The first page holds 50 of the rows.
            TestServers.waitFor(() -> list.getAdapter().getItemCount() == 50);
            // Two scrolls to the end before the next page comes ask for it once.
            layout(reviews.getWindow().getDecorView());
            list.scrollBy(0, 100000);
            // The end is reached twice before the second page arrives; a second request for the
            // same page would add its 50 rows again.
            drag(list, 600, 500);
            drag(list, 600, 500);
            TestServers.waitFor(() -> list.getAdapter().getItemCount() >= 100);
            // Waits a further half second so a late duplicate page would have time to land; the
            // count must then still be exactly 100.
            TestServers.idleFor(500);
            assertEquals(100, list.getAdapter().getItemCount());
            // Then the page after it.
            layout(reviews.getWindow().getDecorView());
            list.scrollBy(0, 100000);
            drag(list, 600, 500);
            // The last page brings the remaining 10.
            TestServers.waitFor(() -> list.getAdapter().getItemCount() == 110);
        } finally {
            synchronized (TestServers.api) {
                TestServers.api.table("reviews").removeAll(added);
            }
        }
    }
}
