/*
 * Runs chat features end to end against the local API and IM servers. Each test signs in, opens
 * MainActivity, starts the CoreService it requested and waits for the IM connection. Incoming
 * traffic is pushed through ImServer.deliver as packets from user 10002 to the signed-in user
 * 10001, and outgoing traffic is checked in ImServer.received by sender and message type. Screens
 * are built with Robolectric from the intents the app started, and rows are read after an explicit
 * 480 x 700 layout. Waits go through TestServers.waitFor, which idles the main looper while
 * replies arrive from other threads.
 */
package com.altarel.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.call.CallState;
import com.altarel.im.chat.call.JitsiAudioMeetActivity;
import com.altarel.im.chat.call.JitsiIncomingActivity;
import com.altarel.im.chat.call.Jitsi_connecting_second;
import com.altarel.im.chat.course.LocalCourseActivity;
import com.altarel.im.chat.db.dao.ChatDao;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.service.visitor.VisitorGradeActivity;
import com.altarel.im.chat.socket.protocol.ImPacket;
import com.altarel.im.chat.socket.protocol.TcpPacket;
import com.altarel.im.chat.ui.MainActivity;
import com.altarel.im.chat.ui.me.collection.MyCollection;
import com.altarel.im.chat.ui.message.ChatActivity;
import com.altarel.im.chat.ui.mucfile.bean.MucFileBean;
import com.altarel.im.chat.ui.systemshare.SystemShareActivity;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.view.chatHolder.ChatHolderFactory;
import com.altarel.im.chat.xmpp.CoreService;
import com.altarel.im.chat.xmpp.XmppManager;
import com.altarel.im.mall.buyer.goods.GoodsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The chat jobs from the app's start: the IM connection, the chat screen, calls, meetings, service, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
    /**
     * Built from the intent MainActivity started and destroyed after each test, so every test gets
     * its own service.
     */
    private ServiceController<CoreService> core;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        TestServers.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity is expected to request CoreService on setup; the intent is taken from its
        // shadow and checked, since Robolectric does not run started services by itself.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
        // create then startCommand with flags 0 and start id 1 runs the service's start path once,
        // which opens the IM connection awaited next.
        core = Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1);
        TestServers.waitFor(() -> XmppManager.getInstance().isConnected());
        // Tests read and set CallState fields (inCall, peerUserId, startTime), so it is reset
        // before each test rather than carried over.
        CallState.reset();
    }

    @After
    public void stop() {
        core.destroy();
    }

    private static Friend bob() {
        // Friend 10002 as stored for owner 10001; null until the friend list has been loaded,
        // which the first test asserts.
        return FriendManager.getInstance().getFriend("10001", "10002");
    }

    /**
     * Builds a message as if sent by 10002: group chat packets go to room1 and others to 10001,
     * and each gets a fresh random packet id and the current time so repeated calls are separate
     * messages.
     */
    private static void fromBob(short command, int type, String content, String objectId) {
        ChatMessage m = new ChatMessage();
        m.setType(type);
        m.setContent(content);
        m.setObjectId(objectId);
        m.setFromUserId("10002");
        m.setFromUserName("Bob");
        m.setToUserId(command == ImPacket.COMMAND_GROUP_CHAT ? "room1" : "10001");
        m.setPacketId(UUID.randomUUID().toString());
        m.setTimeSend(TimeUtil.now());
        // Pushed to 10001's IM connection, so it takes the same receive path as a real incoming
        // packet.
        TestServers.im.deliver("10001", new TcpPacket(command, m.toJsonString()));
    }

    private static ActivityController<ChatActivity> chatWithBob() {
        // Returned unbuilt: callers choose setup, visible or neither, and some push messages
        // first.
        return Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("friend", bob()));
    }

    /**
     * Returns the first message in received order sent by 10001 with the given type, or null;
     * later messages of the same type are never returned.
     */
    private static JSONObject sentByAlice(int type) {
        for (JSONObject r : TestServers.im.received) {
            if ("10001".equals(r.getString("from")) && r.getJSONObject("message").getIntValue("type") == type) {
                return r.getJSONObject("message");
            }
        }
        return null;
    }

    private static String rowText(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so callers
        // lay out the list first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.chat_text)).getText().toString();
    }

    @Test
    public void chatShowsIncomingSendsAndDeletesByLongPress() throws Exception {
        // Fails early if the friend list did not arrive with the IM sign-in, since bob() feeds the
        // chat intent.
        assertNotNull("friends come with the IM sign-in", bob());
        fromBob(ImPacket.COMMAND_CHAT, 5, "smile", null);
        // The first message is stored before the chat opens, so it reaches the list from storage;
        // the second arrives with the screen open.
        TestServers.waitFor(() -> ChatDao.getInstance().getMessages("10001", "10002").size() == 1);
        ChatActivity chat = chatWithBob().setup().visible().get();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        fromBob(ImPacket.COMMAND_CHAT, 1, "hello alice", null);
        TestServers.waitFor(() -> list.getAdapter().getItemCount() == 2);
        ((TextView) chat.findViewById(R.id.chat_input)).setText("hi bob");
        chat.findViewById(R.id.chat_send).performClick();
        // The third stored message (index 2) is the one just sent; the wait needs both the
        // server's copy and its stored state to reach 1.
        TestServers.waitFor(() -> sentByAlice(1) != null && ChatDao.getInstance().getMessages("10001", "10002").get(2).getMessageState() == 1);
        assertEquals("10002", sentByAlice(1).getString("toUserId"));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 700);
        // The type 5 message from before the screen opened renders in row 0 as an image with a
        // drawable set.
        assertNotNull(((android.widget.ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_gif_view)).getDrawable());
        assertEquals("hello alice", rowText(list, 1));
        assertEquals("hi bob", rowText(list, 2));
        screenshot(chat, "target/chat.png");
        longPressItem(list, 1, R.id.chat_text, R.id.item_chat_replay_tv).performClick();
        // Reply on row 1 puts the quoted sender and text, followed by a line break, into the
        // input.
        assertEquals("「Bob: hello alice」\n", ((TextView) chat.findViewById(R.id.chat_input)).getText().toString());

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.chat_text).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Row 2 is the user's own message, for which the popup's item_chat_back_tv is visible.
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.item_chat_back_tv).getVisibility());
        popup.getContentView().findViewById(R.id.item_chat_del_tv).performClick();
        // Deleting row 2 must remove it from both the adapter and storage, so 3 rows go back to 2.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, ChatDao.getInstance().getMessages("10001", "10002").size());
    }

    /** The row's view, laid out as on a 480 x 700 screen. */
    private static View row(RecyclerView list, int position) {
        // Laid out on every call so a holder exists for the position asked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 700);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View longPressItem(RecyclerView list, int position, int content, int item) {
        row(list, position).findViewById(content).performLongClick();
        // Returns an item from the popup raised by the long press, taken as the latest popup the
        // application shadow recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
    }

    @Test
    public void marksRowsToForwardAndDeleteAndRecordsACourse() throws Exception {
        ChatActivity chat = chatWithBob().setup().visible().get();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        fromBob(ImPacket.COMMAND_CHAT, 1, "first", null);
        TestServers.waitFor(() -> list.getAdapter().getItemCount() == 1);
        ((TextView) chat.findViewById(R.id.chat_input)).setText("second");
        chat.findViewById(R.id.chat_send).performClick();
        // Row 1 ("second") is recorded here; the local course check at the end of the test reads
        // it back.
        longPressItem(list, 1, R.id.chat_text, R.id.item_chat_record).performClick();

        // More select: the pressed row and a tapped one are marked, then forwarded to Carol.
        longPressItem(list, 0, R.id.chat_text, R.id.item_chat_more_select).performClick();
        row(list, 1).performClick();
        // A non-zero background colour marks a selected row; both rows must be selected before
        // forwarding.
        assertTrue(((ColorDrawable) row(list, 0).getBackground()).getColor() != 0);
        assertTrue(((ColorDrawable) row(list, 1).getBackground()).getColor() != 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screenshot(chat, "target/chat_select.png");
        chat.findViewById(R.id.chat_select_forward).performClick();
        // The matching dialog item is clicked; the wait below expects the forwarded messages to
        // reach user 10003.
        ListView friends = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < friends.getCount(); i++) {
            if ("Carol".equals(friends.getItemAtPosition(i).toString())) {
                shadowOf(friends).performItemClick(i);
            }
        }
        // Two messages to 10003 with content first or second, one for each selected row.
        TestServers.waitFor(() -> TestServers.im.received.stream().filter(r -> "10003".equals(r.getJSONObject("message").getString("toUserId"))
                && r.getJSONObject("message").getString("content").matches("first|second")).count() == 2);
        assertEquals(View.GONE, chat.findViewById(R.id.chat_select_bar).getVisibility());
        // Only row 0 is selected this time, so the delete removes one row and leaves the message
        // the user sent.
        longPressItem(list, 0, R.id.chat_text, R.id.item_chat_more_select).performClick();
        chat.findViewById(R.id.chat_select_delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("second", ChatDao.getInstance().getMessages("10001", "10002").get(0).getContent());

        // The recorded message shows in the Me tab's local course.
        main.findViewById(R.id.main_tab_me).performClick();
        // The Me tab's content appears after the tab click, so the entry is looked up until it
        // exists.
        TestServers.waitFor(() -> main.findViewById(R.id.local_course_rl) != null);
        main.findViewById(R.id.local_course_rl).performClick();
        // Built from the main screen's next started intent, which the entry's click produced.
        LocalCourseActivity course = Robolectric.buildActivity(LocalCourseActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        // The course list's first item is the message recorded from row 1 earlier.
        assertEquals("second", ((ListView) course.findViewById(R.id.lvGoods)).getItemAtPosition(0));
        screenshot(course, "target/local_course.png");
    }

    @Test
    public void collectsAPictureAndSendsItFromFavourites() throws Exception {
        ChatActivity chat = chatWithBob().setup().visible().get();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        fromBob(ImPacket.COMMAND_CHAT, 2, "http://localhost/img/p.jpg", null);
        TestServers.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Long press on chat_image, not chat_text, because a type 2 row shows a picture.
        longPressItem(list, 0, R.id.chat_image, R.id.item_chat_collection_tv).performClick();
        TestServers.waitFor(() -> chat.getString(R.string.collection_success).equals(ShadowToast.getTextOfLatestToast()));
        // Found before the try so the finally can remove it; the API server is created once per
        // JVM and its tables outlive the test.
        JSONObject added = TestServers.api.find("collections", "url", "http://localhost/img/p.jpg");
        try {
            // The button by the input opens My favourites to pick one; it shows under pictures.
            chat.findViewById(R.id.chat_collection).performClick();
            Intent open = shadowOf(chat).getNextStartedActivityForResult().intent;
            MyCollection favourites = Robolectric.buildActivity(MyCollection.class, open).setup().visible().get();
            favourites.findViewById(R.id.collection_image).performClick();
            RecyclerView rows = favourites.findViewById(R.id.srvCollection);
            // Rows load from the server after the filter click, hence the wait for two.
            TestServers.waitFor(() -> rows.getAdapter().getItemCount() == 2);
            screenshot(favourites, "target/favourites_forward.png");
            row(rows, 0).performClick();
            // Confirming the dialog sets the result and finishes the favourites screen.
            ShadowDialog.getLatestDialog().findViewById(R.id.selection_confirm).performClick();
            assertTrue(favourites.isFinishing());
            // Robolectric does not pass results between separately built activities, so the result
            // intent is handed to the chat by hand.
            shadowOf(chat).receiveResult(open, Activity.RESULT_OK, shadowOf(favourites).getResultIntent());
            TestServers.waitFor(() -> TestServers.im.received.stream().anyMatch(r -> r.getJSONObject("message").getIntValue("type") == 2
                    && "10001".equals(r.getString("from")) && "http://localhost/img/p.jpg".equals(r.getJSONObject("message").getString("content"))));
        } finally {
            // Runs even if a wait times out, so later tests see the collections table without this
            // row.
            TestServers.api.table("collections").remove(added);
        }
    }

    @Test
    public void voiceCallRingsMutesHangsUpAndAnswersBusy() throws Exception {
        ChatActivity chat = chatWithBob().setup().get();
        // The chat only starts the call screen; the test builds it from that intent.
        chat.findViewById(R.id.chat_voice_call).performClick();
        Intent callIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(JitsiAudioMeetActivity.class.getName(), callIntent.getComponent().getClassName());
        // Type 100 from 10001 must reach the server once the call button is pressed, before the
        // call screen exists.
        TestServers.waitFor(() -> sentByAlice(100) != null);
        JitsiAudioMeetActivity call = Robolectric.buildActivity(JitsiAudioMeetActivity.class, callIntent).setup().get();
        // Setting up the call screen leads to a type 123 message, after which CallState.inCall is
        // true.
        TestServers.waitFor(() -> sentByAlice(123) != null);
        assertTrue(CallState.inCall);
        assertEquals("Bob", ((TextView) call.findViewById(R.id.tvName)).getText().toString());
        call.findViewById(R.id.btnMute).performClick();
        assertEquals(call.getString(R.string.tip_audio_meet_muted), ShadowToast.getTextOfLatestToast());
        screenshot(call, "target/call.png");

        CallState.peerUserId = "10003"; // as in a call with Carol: Bob's invite is answered busy
        fromBob(ImPacket.COMMAND_CHAT, 100, null, null);
        // The reply to the incoming type 100 is type 124, since peerUserId no longer matches the
        // sender.
        TestServers.waitFor(() -> sentByAlice(124) != null);

        call.findViewById(R.id.btnHangUp).performClick();
        TestServers.waitFor(() -> sentByAlice(104) != null);
        // The hang-up follows setup directly, so the recorded duration is 00:00.
        assertEquals("Ended voice call,duration 00:00", sentByAlice(104).getString("content"));
        assertTrue(call.isFinishing());
        TestServers.waitFor(() -> sentByAlice(125) != null); // hung up while ringing: Bob's screen closes
        // Sent to the called user 10002, not to the 10003 set above.
        assertEquals("10002", sentByAlice(125).getString("toUserId"));
    }

    @Test
    public void incomingInviteOpensTheIncomingScreen() throws Exception {
        // Type 100 from 10002 with no content, delivered while no chat screen is open.
        fromBob(ImPacket.COMMAND_CHAT, 100, null, null);
        waitForIncomingScreen();
        // getNextStartedActivity consumes the intent that waitForIncomingScreen only peeked at.
        Intent incoming = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        JitsiIncomingActivity screen = Robolectric.buildActivity(JitsiIncomingActivity.class, incoming).setup().get();
        screen.findViewById(R.id.btnAnswer).performClick();
        Intent answer = shadowOf(screen).getNextStartedActivity();
        // The answer intent carries the caller's id and answer=true for the call screen it starts.
        assertEquals("10002", answer.getStringExtra("touserid"));
        assertTrue(answer.getBooleanExtra("answer", false));
    }

    @Test
    public void roomMeetingStartsAndItsInviteJoinsOrSaysNotStarted() throws Exception {
        // Type 127 to room1 is stored under room1 as type 10, the type the assertion checks.
        fromBob(ImPacket.COMMAND_GROUP_CHAT, 127, null, null);
        TestServers.waitFor(() -> ChatDao.getInstance().getMessages("10001", "room1").size() == 1);
        assertEquals(10, ChatDao.getInstance().getMessages("10001", "room1").get(0).getType());
        // The test edits the JSONObject the server holds for room1, so the server's later replies
        // about this room report the new meetingStatus.
        JSONObject room = TestServers.api.find("rooms", "jid", "room1");
        room.put("meetingStatus", 1);
        // Type 42 whose content is the sender's name and whose objectId is room1 shows as an
        // invite card.
        fromBob(ImPacket.COMMAND_CHAT, 42, "Bob", "room1");
        ChatActivity chat = chatWithBob().setup().get();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        TestServers.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 700);
        View card = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_warp_view);
        assertEquals("Bob invites you to a meeting", ((TextView) card.findViewById(R.id.person_name)).getText().toString());
        // With meetingStatus 1 the click starts the connecting activity checked below; peek leaves
        // its intent in place.
        card.performClick();
        TestServers.waitFor(() -> {
            Intent next = shadowOf(chat).peekNextStartedActivity();
            return next != null && Jitsi_connecting_second.class.getName().equals(next.getComponent().getClassName());
        });
        // The status drops to 0, and more than a second passes before the same card is clicked
        // again, which must now end in the type_meeting_invite4 toast instead of a new screen.
        room.put("meetingStatus", 0);
        Thread.sleep(1100);
        card.performClick();
        TestServers.waitFor(() -> chat.getString(R.string.type_meeting_invite4).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void goodsDetailSendsTheSellerAProductCardWithNameAndPrice() throws Exception {
        // Opens the detail of goods p1; the price field fills once the server's reply is bound.
        GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GoodsDetailActivity.class).putExtra(GoodsDetailActivity.EXTRA_GOODS_ID, "p1")).setup().get();
        TestServers.waitFor(() -> ((TextView) goods.findViewById(R.id.tvPrice)).length() > 0);
        goods.findViewById(R.id.llService).performClick();
        // The chat intent is awaited rather than read at once.
        TestServers.waitFor(() -> shadowOf(goods).peekNextStartedActivity() != null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(goods).getNextStartedActivity()).setup().visible().get();
        // Sends the product card to the seller; the wait checks for a TYPE_PRODUCT message leaving
        // from 10001.
        chat.findViewById(R.id.chat_product_send).performClick();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        TestServers.waitFor(() -> sentByAlice(ChatHolderFactory.TYPE_PRODUCT) != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 700);
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Nova Smartphone X", ((TextView) card.findViewById(R.id.person_name)).getText().toString());
        // The price appears with two decimals, as 1999.00.
        assertEquals("1999.00", ((TextView) card.findViewById(R.id.person_title)).getText().toString());
        screenshot(chat, "target/chat_product.png");
    }

    @Test
    public void serviceTransferShowsTipAndTheChatRatesTheService() throws Exception {
        ChatActivity chat = chatWithBob().setup().get();
        ChatMessage transfer = new ChatMessage();
        // A type 705 message built by hand, with objectId set to 10002, the peer of the open chat,
        // plus the service id, file size and name fields the screen reads.
        transfer.setType(705);
        transfer.setObjectId("10002");
        transfer.setServiceId("s1");
        transfer.setFileSize(1);
        transfer.setToUserName("Agent Kim");
        transfer.setPacketId(UUID.randomUUID().toString());
        transfer.setTimeSend(TimeUtil.now());
        TestServers.im.deliver("10001", new TcpPacket(ImPacket.COMMAND_CHAT, transfer.toJsonString()));
        TestServers.waitFor(() -> chat.findViewById(R.id.chat_grade).getVisibility() == View.VISIBLE);
        // The stored content is the transfer tip formatted with toUserName; the message's own
        // content is left unset.
        assertEquals(chat.getString(R.string.service_tip_forward_place_holder, "Agent Kim"),
                ChatDao.getInstance().getMessages("10001", "10002").get(0).getContent());
        chat.findViewById(R.id.chat_grade).performClick();
        Intent gradeIntent = shadowOf(chat).getNextStartedActivity();
        VisitorGradeActivity grade = Robolectric.buildActivity(VisitorGradeActivity.class, gradeIntent).setup().get();
        android.view.ViewGroup stars = grade.findViewById(R.id.rbStart);
        // Index 3 is the fourth star: the label then reads Good and the stored grade is 4 (index +
        // 1).
        stars.getChildAt(3).performClick();
        assertEquals("Good", ((TextView) grade.findViewById(R.id.tvStar)).getText().toString());
        grade.findViewById(R.id.btnCommit).performClick();
        TestServers.waitFor(grade::isFinishing);
        // Reads the first row of the server's grades table, so no earlier grade may be there.
        assertEquals(4, TestServers.api.table("grades").getJSONObject(0).getIntValue("grade"));
        // Starting a rating again right after the first one is refused with the too-fast toast.
        VisitorGradeActivity.start(chat, 1, "10002", "s1", null);
        assertEquals(chat.getString(R.string.service_tip_grade_too_fast), ShadowToast.getTextOfLatestToast());

        // Rated again and left before the server answers: the reply finds the screen gone.
        ActivityController<VisitorGradeActivity> left = Robolectric.buildActivity(VisitorGradeActivity.class, gradeIntent).setup();
        left.get().findViewById(R.id.btnCommit).performClick();
        left.pause().stop().destroy();
        // The server still receives the second rating, although its screen was destroyed.
        TestServers.waitFor(() -> TestServers.api.table("grades").size() == 2);
        // Keeps the looper running for 300 ms so the late reply is handled inside this test, and a
        // crash on the destroyed screen fails here.
        TestServers.idleFor(300);
    }

    @Test
    public void receivedFileOpensItsDetails() throws Exception {
        ChatActivity chat = chatWithBob().setup().get();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        // Type 9 with a file URL; clicking its row's wrap view opens the file details.
        fromBob(ImPacket.COMMAND_CHAT, 9, "http://localhost/files/Report.pdf", null);
        TestServers.waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.chat_warp_view).performClick();
        Intent details = shadowOf(chat).getNextStartedActivity();
        // The details name is lower case: Report.pdf in the URL becomes report.pdf.
        assertEquals("report.pdf", ((MucFileBean) details.getSerializableExtra("data")).getName());
    }

    @Test
    public void screenShareInviteSetsTheCallStartTime() throws Exception {
        // Type 140 from 10002 also starts the incoming screen.
        fromBob(ImPacket.COMMAND_CHAT, 140, null, null);
        waitForIncomingScreen();
        // At most one TimeUtil.now() unit apart, proving the start time was set when the invite
        // arrived.
        assertTrue(TimeUtil.now() - CallState.startTime <= 1);
    }

    @Test
    public void unansweredCallEndsAfterTenRings() throws Exception {
        ChatActivity chat = chatWithBob().setup().get();
        chat.findViewById(R.id.chat_voice_call).performClick();
        JitsiAudioMeetActivity call = Robolectric.buildActivity(JitsiAudioMeetActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS); // Bob never answers the rings (123)
        // The call screen finishes by itself and shows the opposite-offline toast.
        assertTrue(call.isFinishing());
        assertEquals(call.getString(R.string.tip_opposite_offline_auto__end_call), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textSharedFromAnotherAppGoesToThePickedChat() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The share intent must resolve to SystemShareActivity within this package.
        assertEquals(SystemShareActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(share, 0).activityInfo.name);
        SystemShareActivity picker = Robolectric.buildActivity(SystemShareActivity.class, share).setup().get();
        // The picker's list is taken as the first child of the content view.
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int bobAt = -1;
        // bobAt stays -1 if no item matches, and the click below then targets position -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Bob".equals(list.getAdapter().getItem(i))) {
                bobAt = i;
            }
        }
        shadowOf(list).performItemClick(bobAt);
        Intent chatIntent = shadowOf(picker).getNextStartedActivity();
        // Only setup is needed: creating the chat from the picker's intent sends the shared text
        // as a type 1 message.
        Robolectric.buildActivity(ChatActivity.class, chatIntent).setup();
        TestServers.waitFor(() -> sentByAlice(1) != null && "look at this".equals(sentByAlice(1).getString("content")));

        // A type the app does not take: a tip, and the screen closes with it.
        SystemShareActivity unsupported = Robolectric.buildActivity(SystemShareActivity.class,
                new Intent(Intent.ACTION_SEND).setType("application/pdf")).setup().get();
        // A type the picker does not accept shows a dialog; dismissing it and idling the looper
        // finishes the screen.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(unsupported.isFinishing());
    }

    /**
     * Peeks at the application's started activities, where a screen started outside an activity is
     * recorded, and leaves the intent for the caller to consume.
     */
    private static void waitForIncomingScreen() throws InterruptedException {
        TestServers.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && JitsiIncomingActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /**
     * Draws the same way as the start test: 480 x 800 x 4 bytes of ARGB_8888 pixels compressed to
     * PNG at the given path, whose directory must already exist.
     */
    private static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
