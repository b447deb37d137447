/*
 * Checks the relation screens against the seeded test server. The goods transfer list opens goods
 * detail, the relation list opens a shop's member list, and the invite screen opens itself again
 * for an invited member. Lists load asynchronously, so each check first waits through the list
 * helper until the adapter has items and rows have been laid out. The last test opens and destroys
 * each screen while holding the server object's monitor, then lets the replies arrive.
 */
package com.altarel.im.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.mall.business.shop.GoodsTransferActivity;
import com.altarel.im.mall.buyer.goods.GoodsDetailActivity;
import com.altarel.im.mall.buyer.invite.InviteActivity;
import com.altarel.im.mall.buyer.relation.RelationActivity;
import com.altarel.im.mall.buyer.relation.RelationChildActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Goods transfer, the shops one belongs to and their members, and the chain of invites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RelationTest {

    @Before
    public void signIn() throws Exception {
        TestServers.signIn();
    }

    /**
     * Each poll lays the window out again because rows are created only during layout; it needs
     * both an item in the adapter and a child row before rows can be read by index.
     */
    private static RecyclerView list(android.app.Activity activity, int id) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        TestServers.waitFor(() -> {
            Screens.layout(activity);
            return list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
        });
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        // position is a child index among laid-out rows, not an adapter position.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void transferredGoodsOpenTheGoods() throws Exception {
        // The shop id extra selects whose transferred goods are listed.
        GoodsTransferActivity transfer = Screens.show(GoodsTransferActivity.class, new Intent().putExtra("shopId", "s3"));
        RecyclerView goods = list(transfer, R.id.goods_lv);
        assertEquals("Enamel Cup", text(goods, 0, R.id.goods_title_tv));
        assertEquals("Bob", text(goods, 0, R.id.goods_transfer_title_tv));
        Screens.screenshot(transfer, "goods_transfer");
        // The click goes to the goods_ll area inside the row, which opens the goods rather than
        // the row's other targets.
        goods.getChildAt(0).findViewById(R.id.goods_ll).performClick();
        Intent detail = shadowOf(transfer).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the product id under KEY_GOODS_ID.
        assertEquals("p6", detail.getStringExtra("KEY_GOODS_ID"));
    }

    @Test
    public void relationsListTheShopsAndTheirMembers() throws Exception {
        RelationActivity relation = Screens.show(RelationActivity.class, new Intent());
        RecyclerView shops = list(relation, R.id.shop_lv);
        shops.getChildAt(0).performClick();
        RelationChildActivity child = Screens.follow(relation, RelationChildActivity.class);
        // The first row is shop s1, and its id is handed to the member screen.
        assertEquals("s1", child.getIntent().getStringExtra("shopId"));
        RecyclerView members = list(child, R.id.member_lv);
        // Waits for at least three items, then lays out again so rows 0 and 1 exist as views.
        TestServers.waitFor(() -> members.getAdapter().getItemCount() >= 3);
        Screens.layout(child);
        // Row 0 is a bare TextView whose text is the placeholder string formatted with 1, not a
        // member row.
        assertEquals(child.getString(R.string.mall_label_relation_member_place_holder, 1), ((TextView) members.getChildAt(0)).getText().toString());
        assertEquals("Carol", text(members, 1, R.id.tvName));
        Screens.screenshot(child, "relation_members");
    }

    @Test
    public void invitesFollowTheChain() throws Exception {
        // Opened for the signed-in user's own id, the title is the my-relation string; opened from
        // a member row, it names that member instead.
        InviteActivity mine = Screens.show(InviteActivity.class, new Intent().putExtra("userId", "10001").putExtra("nickName", "Alice"));
        assertEquals(mine.getString(R.string.mall_label_my_relation_low), ((TextView) mine.findViewById(R.id.tv_title_center)).getText().toString());
        RecyclerView members = list(mine, R.id.member_lv);
        TestServers.waitFor(() -> members.getAdapter().getItemCount() >= 2);
        Screens.layout(mine);
        assertEquals("Bob", text(members, 1, R.id.tvName));
        Thread.sleep(600);
        members.getChildAt(1).performClick();
        InviteActivity bobs = Screens.follow(mine, InviteActivity.class);
        // The title is formatted with the clicked member's nickname, so the second screen is the
        // chain one level down.
        assertEquals(bobs.getString(R.string.mall_title_somebody_invite, "Bob"), ((TextView) bobs.findViewById(R.id.tv_title_center)).getText().toString());
        RecyclerView carol = list(bobs, R.id.member_lv);
        TestServers.waitFor(() -> carol.getAdapter().getItemCount() >= 2);
        Screens.layout(bobs);
        assertEquals("Carol", text(carol, 1, R.id.tvName));
    }

    @Test
    public void screensClosedBeforeTheirReplyLeaveItAlone() throws Exception {
        // Covers the three screens that fetch data when opened, each given the extras it needs.
        closedBeforeReply(RelationActivity.class, new Intent());
        closedBeforeReply(RelationChildActivity.class, new Intent().putExtra("shopId", "s1"));
        closedBeforeReply(InviteActivity.class, new Intent().putExtra("userId", "10001").putExtra("nickName", "Alice"));
    }

    /** Opens and closes the screen while the server holds its reply, then lets the reply come. */
    private static void closedBeforeReply(Class<? extends Activity> type, Intent intent) throws InterruptedException {
        // setup through destroy all run while this block holds the monitor, so any server work
        // that synchronizes on the same object must wait until the screen is gone.
        synchronized (TestServers.api) {
            Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
        }
        // Gives the held-back replies 500 ms to reach the destroyed screens; an exception thrown
        // from them would fail the test.
        TestServers.idleFor(500);
    }
}
