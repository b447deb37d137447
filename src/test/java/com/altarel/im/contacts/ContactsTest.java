/*
 * Robolectric tests of the contacts, nearby, mini-game, public-number and group screens, each
 * driven as user 10001 against TestServers. Before each test it signs in, builds MainActivity,
 * starts the CoreService that MainActivity asked for and waits for the XMPP connection. Each test
 * then opens its screen from the launcher menu or a room chat and drives it with clicks, drags and
 * swipes. It checks lists, started intents, toasts and the rows held in TestServers.api and
 * TestServers.im. Tests that change shared server rows, such as the room owner, the blacklist,
 * friendship statuses and follows, put them back before they end, most of them in finally blocks.
 */
package com.altarel.im.contacts;

import static com.altarel.im.mall.browse.MallBrowseTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.alibaba.fastjson.JSONObject;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.db.dao.RoomMemberManager;
import com.altarel.im.chat.ui.message.multi.BlackListActivity;
import com.altarel.im.chat.ui.message.multi.GroupMoreFeaturesActivity;
import com.altarel.im.chat.ui.message.multi.GroupTransferActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.altarel.im.chat.ui.MainActivity;
import com.altarel.im.chat.ui.contacts.ContactsActivity;
import com.altarel.im.chat.ui.contacts.NewFriendActivity;
import com.altarel.im.chat.ui.contacts.TalkHistoryActivity;
import com.altarel.im.chat.ui.nearby.UserSearchActivity;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.db.dao.ChatDao;
import com.altarel.im.chat.db.dao.MessageDao;
import com.altarel.im.chat.socket.protocol.ImPacket;
import com.altarel.im.chat.socket.protocol.TcpPacket;
import com.altarel.im.chat.util.TimeUtil;
import android.os.Looper;
import java.time.Duration;
import com.altarel.im.chat.ui.contacts.PublishNumberActivity;
import com.altarel.im.chat.pay.sk.SKPayActivity;
import com.altarel.im.chat.ui.nearby.PublicNumberSearchActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import org.robolectric.shadows.ShadowToast;
import com.altarel.im.chat.ui.me.MiniGameActivity;
import com.altarel.im.chat.ui.me.NearPersonActivity;
import com.altarel.im.chat.ui.nearby.NearbyListFragment;
import com.altarel.im.chat.ui.nearby.NearbyMapFragment;
import com.altarel.im.chat.ui.base.ApiConfig;
import androidx.fragment.app.Fragment;
import com.altarel.im.chat.ui.message.ChatActivity;
import com.altarel.im.chat.ui.tool.WebViewActivity;
import com.altarel.im.chat.xmpp.CoreService;
import com.altarel.im.chat.xmpp.XmppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/** The contacts jobs from the launcher's title bar against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {
    /**
     * Holds the service controller so that stop() can destroy the same service after every test.
     */
    private ServiceController<CoreService> core;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        TestServers.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric does not start services by itself, so the service is built from the intent
        // MainActivity queued and is given start flags 0 and start id 1.
        core = Robolectric.buildService(CoreService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        // Later steps send and receive IM packets, so the test waits until XmppManager reports a
        // connection rather than racing the login.
        TestServers.waitFor(() -> XmppManager.getInstance().isConnected());
    }

    @After
    public void stop() {
        // Destroying the service after each test means the next test's startApp begins with a new
        // CoreService.
        core.destroy();
    }

    /** Clicks the launcher's title-bar entry and starts the screen it asks for. */
    private <T extends Activity> T open(int menuId, Class<T> screen) {
        // clickMenuItem runs main's options-item handling for the id, and the activity that
        // handling starts is then taken off the shadow's queue.
        shadowOf(main).clickMenuItem(menuId);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails at once if the menu entry opened a different screen than the test expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // visible() attaches the window, so views get measured and drawn and shot can render them.
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /**
     * Renders the whole decor view at a fixed 480 by 800 and writes it as a PNG named after the
     * test step; real pixels need the class's NATIVE graphics mode.
     */
    static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the size whatever display Robolectric reports, so every screenshot
        // has the same dimensions.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist or
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void contactsListFriendsAndGroupsAndOpenTheirChat() throws Exception {
        ContactsActivity contacts = open(R.id.menu_contacts, ContactsActivity.class);
        ListView list = contacts.findViewById(R.id.contacts_list);
        // The server data gives three rows, made up of friends and groups.
        assertEquals(3, list.getAdapter().getCount());
        shot(contacts, "contacts");
        // Finds the group row by its "Team" prefix; if several rows match, the last one wins, and
        // if none matches the index stays -1.
        int team = -1;
        for (int i = 0; i < 3; i++) {
            team = list.getAdapter().getItem(i).toString().startsWith("Team") ? i : team;
        }
        // Position and id are both the group's index; no row view is passed.
        list.performItemClick(null, team, team);
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        // A group chat is opened with the room wrapped as a Friend whose user id is the room jid.
        assertEquals("room1", ((Friend) chat.getSerializableExtra(ChatActivity.EXTRA_FRIEND)).getUserId());
    }

    @Test
    public void miniGamesListSearchAndOpen() throws Exception {
        MiniGameActivity games = open(R.id.menu_mini_game, MiniGameActivity.class);
        RecyclerView list = games.findViewById(R.id.mini_game_rv);
        // The games load asynchronously, so the test polls until both arrive.
        TestServers.waitFor(() -> list.getAdapter().getItemCount() == 2);
        shot(games, "mini_games");
        // A pull to refresh that can't reach the server says so and ends: the next pull asks again.
        com.altarel.im.chat.bean.ConfigBean config = ApiConfig.getInstance(games).getConfig();
        String url = config.miniGameUrl;
        // Port 1 on the loopback address refuses connections, so each refresh fails quickly.
        config.miniGameUrl = "http://127.0.0.1:1/";
        try {
            // A second round proves that the first failure ended the refresh; if it had not, the
            // second drag would start no request and show no toast.
            for (int i = 1; i <= 2; i++) {
                // The expected count is taken before the drag: with 3 toasts already shown, the
                // wait ends when a fourth appears.
                int toasts = ShadowToast.shownToastCount() + 1;
                drag(games.findViewById(R.id.refreshLayout), 100, 500);
                TestServers.waitFor(() -> ShadowToast.shownToastCount() == toasts);
                assertEquals(games.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            config.miniGameUrl = url;
        }
        ((TextView) games.findViewById(R.id.search_edit)).setText("Tet");
        TestServers.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 700);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tetris", ((TextView) row.findViewById(R.id.game_name_tv)).getText().toString());
        row.findViewById(R.id.into_game).performClick();
        Intent web = shadowOf(games).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The game's play button starts WebViewActivity with the game's address under the "url"
        // extra.
        assertEquals("http://localhost/games/tetris", web.getStringExtra("url"));
        // A broader keyword searches all the games again, not the last results.
        ((TextView) games.findViewById(R.id.search_edit)).setText("e");
        TestServers.waitFor(() -> list.getAdapter().getItemCount() == 2);
        ((TextView) games.findViewById(R.id.search_edit)).setText("");
        TestServers.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(list.getAdapter().getItemCount() == 2);
    }

    /** The room chat's menu as it shows now. */
    static Menu roomMenu(ChatActivity chat) {
        // The PopupMenu is only used to get an empty Menu; its items are whatever ChatActivity's
        // onPrepareOptionsMenu adds for the room's current state, so calling it again after a
        // change shows the new menu.
        Menu menu = new PopupMenu(chat, chat.findViewById(R.id.chat_list)).getMenu();
        chat.onPrepareOptionsMenu(menu);
        return menu;
    }

    static ChatActivity roomChat() {
        // The room is read from the local friend table of user 10001 and passed under the "friend"
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("friend", FriendManager.getInstance().getFriend("10001", "room1"));
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void ownerHandsTheGroupOver() throws Exception {
        // The server's room row is kept so that the finally block can give ownership back to
        // 10001.
        JSONObject room = TestServers.api.find("rooms", "jid", "room1");
        try {
            ChatActivity chat = roomChat();
            shadowOf(chat).clickMenuItem(roomMenu(chat).findItem(R.id.menu_room_transfer).getItemId());
            Intent intent = shadowOf(chat).getNextStartedActivity();
            assertEquals("room1", intent.getStringExtra(""));
            GroupTransferActivity transfer = Robolectric.buildActivity(GroupTransferActivity.class, intent).setup().visible().get();
            ListView list = transfer.findViewById(R.id.list_view);
            // The transfer list loads its two candidate members asynchronously.
            TestServers.waitFor(() -> list.getAdapter().getCount() == 2);
            // Rows are sorted by first letter, so Bob is found by the "B" on his row, at index 0
            // or 1.
            int bob = ((com.altarel.im.chat.sortlist.SortItem<?>) list.getAdapter().getItem(0)).getFirstLetter().equals("B") ? 0 : 1;
            list.performItemClick(null, bob, bob);
            shot(transfer, "group_transfer");
            transfer.findViewById(R.id.tv_title_right).performClick();
            // The transfer only happens after the confirmation dialog is accepted.
            ShadowDialog.getLatestDialog().findViewById(R.id.selection_confirm).performClick();
            // A successful transfer closes both the transfer screen and the room chat.
            TestServers.waitFor(transfer::isFinishing);
            TestServers.waitFor(chat::isFinishing);
            assertEquals("10002", room.getString("owner"));
            // The local member table is updated as well as the server, so the new owner 10002 and
            // the former owner 10001 get new roles locally.
            assertEquals(1, RoomMemberManager.getInstance().getMember("room1", "10002").getRole());
            assertEquals(3, RoomMemberManager.getInstance().getMember("room1", "10001").getRole());
            // With 10001 no longer the owner, the prepared menu has no transfer entry.
            assertEquals(null, roomMenu(chat).findItem(R.id.menu_room_transfer));
        } finally {
            room.put("owner", "10001");
        }
    }

    /**
     * Compares the fragment's exact class, not subclasses, and returns null while the fragment is
     * not yet added, so callers can poll until it shows up.
     */
    private static ListView nearbyList(NearPersonActivity near, Class<?> kind) {
        for (Fragment f : near.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == kind) {
                return f.getView().findViewById(R.id.nearby_list);
            }
        }
        return null;
    }

    @Test
    public void peopleNearbyListMapAndFilter() throws Exception {
        NearPersonActivity near = open(R.id.menu_nearby, NearPersonActivity.class);
        // The fragment is looked up again on each poll because it may be added after the screen is
        // set up.
        TestServers.waitFor(() -> nearbyList(near, NearbyListFragment.class) != null && nearbyList(near, NearbyListFragment.class).getCount() == 2);
        ListView list = nearbyList(near, NearbyListFragment.class);
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Bob · 1.4 km"));
        shot(near, "people_nearby");
        // The title-bar button opens the filter dialog; choosing female leaves only Carol.
        near.findViewById(R.id.iv_title_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.near_female).performClick();
        TestServers.waitFor(() -> list.getCount() == 1);
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Carol"));
        near.findViewById(R.id.near_tab_map).performClick();
        // The map tab has its own fragment, which shows the same two people in a list with the
        // same id.
        TestServers.waitFor(() -> nearbyList(near, NearbyMapFragment.class) != null && nearbyList(near, NearbyMapFragment.class).getCount() == 2);

        // The screen reads nearbyStatus while it is set up, so the flag is restored straight after
        // setup; with 0 the screen has no map tab and adds no fragments.
        ApiConfig.getInstance(near).getConfig().nearbyStatus = 0;
        NearPersonActivity hidden = Robolectric.buildActivity(NearPersonActivity.class).setup().get();
        ApiConfig.getInstance(near).getConfig().nearbyStatus = 1;
        assertEquals(null, hidden.findViewById(R.id.near_tab_map));
        assertEquals(0, hidden.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void groupBlacklistListsRemovesAndShowsMore() throws Exception {
        JSONObject room = TestServers.api.find("rooms", "jid", "room1");
        try {
            ChatActivity chat = roomChat();
            shadowOf(chat).clickMenuItem(roomMenu(chat).findItem(R.id.menu_room_blacklist).getItemId());
            Intent intent = shadowOf(chat).getNextStartedActivity();
            assertEquals(BlackListActivity.class.getName(), intent.getComponent().getClassName());
            BlackListActivity black = Robolectric.buildActivity(BlackListActivity.class, intent).setup().visible().get();
            // PullToRefreshListView wraps the real ListView, and rows are counted on
            // getRefreshableView.
            ListView list = ((PullToRefreshListView) black.findViewById(R.id.pull_refresh_list)).getRefreshableView();
            // The count includes one header row, so 2 means one blacklisted member, 10003, which
            // is what the finally block restores.
            TestServers.waitFor(() -> list.getCount() == 2);
            shot(black, "group_blacklist");
            black.findViewById(R.id.iv_title_right).performClick();
            Intent more = shadowOf(black).getNextStartedActivity();
            GroupMoreFeaturesActivity features = Robolectric.buildActivity(GroupMoreFeaturesActivity.class, more).setup().get();
            ListView members = features.findViewById(R.id.contacts_list);
            // The more-features member list marks blacklisted members by name, and Carol is its
            // second row.
            assertEquals("Carol (blacklisted)", members.getAdapter().getItem(1));
            // Position 1 is the first member row after the header.
            list.performItemClick(null, 1, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.selection_confirm).performClick();
            TestServers.waitFor(() -> list.getCount() == 1);
            // After the removal the server's blacklist is empty, and the list falls to the header
            // alone.
            assertEquals(0, room.getJSONArray("blacklist").size());

            black.findViewById(R.id.iv_title_right).performClick();
            features = Robolectric.buildActivity(GroupMoreFeaturesActivity.class, shadowOf(black).getNextStartedActivity()).setup().visible().get();
            members = features.findViewById(R.id.contacts_list);
            // Picking Carol, the second row, and confirming puts her back on the blacklist and
            // closes the features screen.
            shadowOf(members).performItemClick(1);
            shot(features, "group_blacklist_add");
            ShadowDialog.getLatestDialog().findViewById(R.id.selection_confirm).performClick();
            TestServers.waitFor(() -> list.getCount() == 2);
            assertTrue(features.isFinishing());
            // The server stores the added member by user id.
            assertEquals("10003", room.getJSONArray("blacklist").getString(0));

            // The removal cleared the search box: pulling down still reloads the list.
            room.getJSONArray("blacklist").clear();
            // Dragging the pull-to-refresh list down by 290 pixels triggers that reload.
            drag(black.findViewById(R.id.pull_refresh_list), 10, 300);
            TestServers.waitFor(() -> list.getCount() == 1);
        } finally {
            // Restores the one-member blacklist that this test started from.
            room.getJSONArray("blacklist").clear();
            room.getJSONArray("blacklist").add("10003");
        }
    }

    /**
     * Scans every packet the IM server has received for one from 10001 whose message has the given
     * type.
     */
    private static boolean sentByAlice(int type) {
        for (JSONObject r : TestServers.im.received) {
            if ("10001".equals(r.getString("from")) && r.getJSONObject("message").getIntValue("type") == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends down, two moves and up over 30 ms at one height, so the list sees a horizontal drag;
     * for 400 to 100 the middle move is at 250.
     */
    private static void swipe(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void publicNumbersOpenSlideAndDelete() throws Exception {
        PublishNumberActivity numbers = open(R.id.menu_public_number, PublishNumberActivity.class);
        ListView list = numbers.findViewById(R.id.notice_account_lv);
        // Three public numbers are followed: Daily news first, a paying one second and one that
        // cannot be deleted third.
        assertEquals(3, list.getCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 700);
        View news = list.getChildAt(0);
        // The swipe runs right to left across the middle of the first row's height.
        swipe(list, 400, 100, news.getHeight() / 2f);
        // The swipe slides the row's content left, which uncovers its delete button.
        assertTrue(news.findViewById(R.id.notice_tv).getParent() instanceof View
                && ((View) news.findViewById(R.id.notice_tv).getParent()).getTranslationX() < 0);
        shot(numbers, "public_numbers");
        // The second public number opens the payment screen instead of a chat.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(SKPayActivity.class.getName(), shadowOf(numbers).getNextStartedActivity().getComponent().getClassName());
        // Under Robolectric, SystemClock.sleep moves the virtual clock forward 1.1 s without
        // blocking, so the next item click comes more than a second after the last one.
        SystemClock.sleep(1100);
        list.performItemClick(news, 0, 0);
        // Daily news is user 20001 and opens as a chat with that friend.
        assertEquals("20001", ((Friend) shadowOf(numbers).getNextStartedActivity().getSerializableExtra("friend")).getUserId());
        list.getChildAt(2).findViewById(R.id.delete_tv).performClick();
        // The third number refuses deletion with a toast and no dialog.
        assertEquals(numbers.getString(R.string.tip_not_allow_delete), ShadowToast.getTextOfLatestToast());
        news.findViewById(R.id.delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selection_confirm).performClick();
        // Deleting waits for both the shorter list and a type 505 packet from 10001.
        TestServers.waitFor(() -> list.getCount() == 2 && sentByAlice(505));
        // That packet is addressed to the deleted number, 20001.
        assertTrue(TestServers.im.received.stream().anyMatch(r -> r.getJSONObject("message").getIntValue("type") == 505
                && "20001".equals(r.getJSONObject("message").getString("toUserId"))));
        hello("10002", "Bob");
        TestServers.waitFor(() -> MessageDao.getInstance().getNewFriendMessages("10001").stream().anyMatch(m -> "10002".equals(m.getUserId())));
        // The new-friend messages now hold two entries, one for Bob's greeting and one for the
        // deleted number.
        assertEquals(2, MessageDao.getInstance().getNewFriendMessages("10001").size());
        NewFriendActivity fresh = open(R.id.menu_new_friend, NewFriendActivity.class);
        ListView rows = ((PullToRefreshListView) fresh.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The new-friend rows are filled in on the main looper, so the test keeps idling it until
        // the Daily news row is laid out.
        settle(rows, () -> row(rows, "Daily news") != null);
        assertEquals("Deleted the public number Daily news", ((TextView) row(rows, "Daily news").findViewById(R.id.new_friend_content)).getText().toString());
        // The deleted number's row has no action button.
        assertEquals(View.GONE, row(rows, "Daily news").findViewById(R.id.new_friend_action).getVisibility());
        shot(fresh, "new_friends_deleted_number");
        // The server's follow row for 20001 is gone; the next line adds it back for later tests.
        assertEquals(null, TestServers.api.find("follows", "toUserId", "20001"));
        TestServers.api.table("follows").add(JSONObject.parseObject("{\"userId\": \"10001\", \"toUserId\": \"20001\"}"));
        numbers.findViewById(R.id.iv_title_right).performClick();
        assertEquals(PublicNumberSearchActivity.class.getName(), shadowOf(numbers).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Looks through the server's friends table for the directed pair and returns the live row, so
     * a put on it changes the server data; returns null when the pair is missing.
     */
    private static JSONObject friendship(String userId, String toUserId) {
        for (Object o : TestServers.api.table("friends")) {
            JSONObject f = (JSONObject) o;
            if (userId.equals(f.getString("userId")) && toUserId.equals(f.getString("toUserId"))) {
                return f;
            }
        }
        return null;
    }

    /**
     * Builds a type 500 greeting to 10001 and has the IM server deliver it as a chat command, as
     * if the sender had sent it.
     */
    private static void hello(String fromId, String name) {
        ChatMessage m = new ChatMessage();
        m.setType(500);
        m.setContent("hi, I am " + name);
        m.setFromUserId(fromId);
        m.setFromUserName(name);
        m.setToUserId("10001");
        // The packet id joins the sender with the current time.
        m.setPacketId(fromId + TimeUtil.now());
        m.setTimeSend(TimeUtil.now());
        TestServers.im.deliver("10001", new TcpPacket(ImPacket.COMMAND_CHAT, m.toJsonString()));
    }

    /** The list's row of the user, laid out. */
    private static View row(ListView list, String name) {
        // The list is laid out at 480 by 700, so only rows that fit on screen exist as children
        // and a row further down is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 700);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.new_friend_name);
            // contentEquals compares the CharSequence directly; rows without a name view are
            // skipped.
            if (n != null && name.contentEquals(n.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void settle(ListView list, java.util.function.BooleanSupplier until) throws Exception {
        // Each poll first runs 250 ms of main-looper time, so posted UI updates and delayed tasks
        // happen between checks.
        TestServers.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return until.getAsBoolean();
        });
    }

    @Test
    public void newFriendsReplyAddUnblockAndLinks() throws Exception {
        friendship("10001", "10002").put("status", 0);
        friendship("10002", "10001").put("status", 0);
        friendship("10001", "10003").put("status", -1);
        FriendManager.getInstance().updateFriendStatus("10001", "10002", 0);
        FriendManager.getInstance().updateFriendStatus("10001", "10003", -1);
        try {
            hello("10002", "Bob");
            hello("10003", "Carol");
            TestServers.waitFor(() -> MessageDao.getInstance().getNewFriendMessages("10001").size() == 2);
            NewFriendActivity screen = open(R.id.menu_new_friend, NewFriendActivity.class);
            ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
            // Three rows means the header plus the two greetings.
            settle(list, () -> list.getCount() == 3);
            shot(screen, "new_friends");
            row(list, "Bob").findViewById(R.id.new_friend_reply).performClick();
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.verify_input)).setText("see you");
            // The reply dialog sends the typed text, and the reply is stored as the first local
            // message with Bob.
            ShadowDialog.getLatestDialog().findViewById(R.id.verify_confirm).performClick();
            assertEquals("see you", ChatDao.getInstance().getMessages("10001", "10002").get(0).getContent());
            // Waits for the type 502 reply to be sent and for Bob's action button to read "Add".
            settle(list, () -> sentByAlice(502) && "Add".contentEquals(((TextView) row(list, "Bob").findViewById(R.id.new_friend_action)).getText()));
            row(list, "Bob").findViewById(R.id.new_friend_action).performClick();
            // Adding sends a type 501 packet and leaves both the server row and the local friend
            // at status 2.
            settle(list, () -> sentByAlice(501));
            assertEquals(2, friendship("10002", "10001").getIntValue("status"));
            assertEquals(2, FriendManager.getInstance().getFriend("10001", "10002").getStatus());
            friendship("10001", "10003").put("status", 2); // the server refuses: Carol is no longer on its blacklist
            row(list, "Carol").findViewById(R.id.new_friend_action).performClick();
            // When the server refuses, the local status stays at -1.
            settle(list, () -> "Not on the blacklist".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(-1, FriendManager.getInstance().getFriend("10001", "10003").getStatus());
            friendship("10001", "10003").put("status", -1);
            row(list, "Carol").findViewById(R.id.new_friend_action).performClick();
            // A successful unblock sends type 508 and sets status 2 on server and client.
            settle(list, () -> sentByAlice(508));
            assertEquals(2, friendship("10001", "10003").getIntValue("status"));
            assertEquals(2, FriendManager.getInstance().getFriend("10001", "10003").getStatus());

            // Tapping a greeting row opens the talk history for it.
            list.performItemClick(list.getChildAt(1), 1, 0);
            Intent history = shadowOf(screen).getNextStartedActivity();
            assertEquals(TalkHistoryActivity.class.getName(), history.getComponent().getClassName());
            // The history screen is only set up, which checks that it opens from that intent.
            Robolectric.buildActivity(TalkHistoryActivity.class, history).setup();
            screen.findViewById(R.id.tv_title_right).performClick();
            assertEquals(UserSearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // The two header entries open the contacts list and a share dialog; sharing to WeChat
            // reports that it is not installed.
            screen.findViewById(R.id.ll1).performClick();
            assertEquals(ContactsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            screen.findViewById(R.id.ll2).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.share_one).performClick();
            assertEquals(screen.getString(R.string.tip_wechat_not_installed), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the friend status 2 for all three pairs that the test changed.
            friendship("10001", "10002").put("status", 2);
            friendship("10002", "10001").put("status", 2);
            friendship("10001", "10003").put("status", 2);
        }
    }
}
