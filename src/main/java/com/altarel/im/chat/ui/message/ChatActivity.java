/*
 * Runs a single conversation. Stored messages load from ChatDao, new and updated ones arrive
 * through XmppManager's listener, and sending stores, shows, then transmits a message. Rows are
 * keyed by packet id, so a later onMessage with the same id replaces a row rather than adding one,
 * which is how send results appear. A long press opens MessageLongClickPopup, whose choices copy,
 * delete, recall, forward, quote, save to favourites or start select mode. The XMPP listener,
 * EventBus and, for rooms, the finish receiver are registered in onCreate and released in
 * onDestroy.
 */
package com.altarel.im.chat.ui.message;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.RoomMember;
import com.altarel.im.chat.bean.collection.CollectionEvery;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.call.JitsiAudioMeetActivity;
import com.altarel.im.chat.db.dao.ChatDao;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.db.dao.RoomMemberManager;
import com.altarel.im.chat.service.bean.EventServiceForward;
import com.altarel.im.chat.service.bean.Question;
import com.altarel.im.chat.service.helper.ChatMessageHelper;
import com.altarel.im.chat.service.visitor.VisitorGradeActivity;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.me.collection.MyCollection;
import com.altarel.im.chat.ui.message.multi.BlackListActivity;
import com.altarel.im.chat.ui.message.multi.GroupTransferActivity;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.MessageLongClickPopup;
import com.altarel.im.chat.view.chatHolder.BaseChatHolder;
import com.altarel.im.chat.view.chatHolder.ChatHolderFactory;
import com.altarel.im.chat.view.chatHolder.ChatMessageListener;
import com.altarel.im.chat.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import okhttp3.Call;

/**
 * The conversation with one friend (or room), titled with the friend's name: its stored messages,
 * the ones that come in while it is open, a box to send text, voice and video call buttons and,
 * after a customer-service transfer, the service's rating. A long press on a message opens its
 * menu. A product card handed in by the mall comes as JSON under {@link #EXTRA_PRODUCT}. A room's
 * chat closes when the room is handed over (broadcast com.altarel.imQC_FINISH).
 */
public class ChatActivity extends BaseActivity implements ChatMessageListener, XmppManager.MessageListener {
    public static final String EXTRA_FRIEND = "friend";
    public static final String EXTRA_PRODUCT = "product";
    /** A message shared from another app, sent when the chat it was shared to opens. */
    public static ChatMessage pendingShare;

    /**
     * Read from the intent; its user id serves as the peer or room id for every store and send
     * call.
     */
    private Friend friend;
    private String selfId;
    /**
     * True when the friend's room flag is non-zero; it chooses room sends and hides the call
     * buttons.
     */
    private boolean isRoom;
    /**
     * Null until an EventServiceForward for this chat arrives. After that it is set on every new
     * message and passed to the rating screen.
     */
    private String serviceId;
    /**
     * The adapter's backing list, in display order; every change to it is followed by a matching
     * notify call.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    private RecyclerView list;
    private EditText input;
    private MessageLongClickPopup popup;
    /**
     * The message the open popup was built for; onMenuItem reads it because it receives only the
     * tapped view.
     */
    private ChatMessage popupMessage;
    /** The messages marked in select mode. */
    private final List<ChatMessage> selected = new ArrayList<>();
    private boolean selectMode;
    /**
     * Registered only for rooms; any matching broadcast closes the chat.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static void start(Context context, Friend friend) {
        start(context, friend, null);
    }

    public static void start(Context context, Friend friend, String productJson) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_FRIEND, friend);
        intent.putExtra(EXTRA_PRODUCT, productJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // A friend extra is required, because its fields are read straight away.
        friend = (Friend) getIntent().getSerializableExtra(EXTRA_FRIEND);
        setTitle(friend.getShowName());
        selfId = appConfig.getSelf().getUserId();
        isRoom = friend.getRoomFlag() != 0;
        list = findViewById(R.id.chat_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new MessageAdapter());
        input = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(v -> sendText());
        // Request code 1 is the code onActivityResult checks for a picked favourite.
        findViewById(R.id.chat_collection).setOnClickListener(v ->
                startActivityForResult(new Intent(this, MyCollection.class).putExtra("forward", true), 1));
        findViewById(R.id.chat_select_forward).setOnClickListener(v -> {
            // Filtering a copy of messages by the marks keeps conversation order rather than tap
            // order; tapping rows 5 then 2, for example, forwards 2 then 5.
            List<ChatMessage> marked = new ArrayList<>(messages);
            marked.retainAll(selected);
            forward(marked);
        });
        findViewById(R.id.chat_select_delete).setOnClickListener(v -> {
            // The delete runs before leaving select mode, because setSelectMode clears the list it
            // iterates.
            delete(selected);
            setSelectMode(false);
        });
        findViewById(R.id.chat_select_cancel).setOnClickListener(v -> setSelectMode(false));
        findViewById(R.id.chat_voice_call).setOnClickListener(v -> call(100, 1));
        findViewById(R.id.chat_video_call).setOnClickListener(v -> call(110, 2));
        // Calls are one-to-one, so rooms hide both call buttons.
        findViewById(R.id.chat_voice_call).setVisibility(isRoom ? View.GONE : View.VISIBLE);
        findViewById(R.id.chat_video_call).setVisibility(isRoom ? View.GONE : View.VISIBLE);
        findViewById(R.id.chat_grade).setOnClickListener(v ->
                VisitorGradeActivity.start(this, 1, friend.getUserId(), serviceId, null));
        String product = getIntent().getStringExtra(EXTRA_PRODUCT);
        View productBar = findViewById(R.id.chat_product_bar);
        productBar.setVisibility(TextUtils.isEmpty(product) ? View.GONE : View.VISIBLE);
        // The product JSON is sent once as a product card, and the bar hides afterwards.
        findViewById(R.id.chat_product_send).setOnClickListener(v -> {
            send(newMessage(ChatHolderFactory.TYPE_PRODUCT, product));
            productBar.setVisibility(View.GONE);
        });
        messages.addAll(ChatDao.getInstance().getMessages(selfId, friend.getUserId()));
        // Jumps to the last message; the max keeps position 0 for an empty chat instead of -1.
        list.scrollToPosition(Math.max(0, messages.size() - 1));
        // Removed again in onDestroy.
        XmppManager.getInstance().addMessageListener(this);
        if (pendingShare != null) {
            ChatMessage shared = pendingShare;
            // The static field is cleared before sending, so the share reaches only this one chat,
            // once.
            pendingShare = null;
            // The shared message is re-addressed to this chat's peer.
            shared.setToUserId(friend.getUserId());
            send(shared);
        }
        // Needed for onServiceForward to receive events.
        EventBus.getDefault().register(this);
        if (isRoom) {
            IntentFilter filter = new IntentFilter("com.altarel.imQC_FINISH");
            // The flag form of registerReceiver exists from API 26; older versions use the plain
            // call.
            if (Build.VERSION.SDK_INT >= 26) registerReceiver(finishReceiver, filter, RECEIVER_NOT_EXPORTED);
            else registerReceiver(finishReceiver, filter);
        }
    }

    /** A room's menu: the owner and managers may open the group blacklist, the owner may hand the group over. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each preparation, so items never pile up.
        menu.clear();
        RoomMember me = isRoom ? RoomMemberManager.getInstance().getMember(friend.getUserId(), selfId) : null;
        // Outside rooms, or when the member record is missing, the role defaults to 3, which adds
        // no item. Role 1 gets both items and role 2 only the blacklist.
        int role = me == null ? 3 : me.getRole();
        if (role == 1 || role == 2) {
            menu.add(0, R.id.menu_room_blacklist, 0, R.string.black_list_all);
        }
        if (role == 1) {
            menu.add(0, R.id.menu_room_transfer, 0, R.string.group_transfer);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_room_blacklist) {
            BlackListActivity.start(this, friend.getUserId());
        } else if (item.getItemId() == R.id.menu_room_transfer) {
            startActivity(new Intent(this, GroupTransferActivity.class).putExtra("roomId", friend.getUserId()).putExtra("", friend.getUserId()));
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        XmppManager.getInstance().removeMessageListener(this);
        EventBus.getDefault().unregister(this);
        // This is the same condition as at registration; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (isRoom) {
            unregisterReceiver(finishReceiver);
        }
        super.onDestroy();
    }

    /** A favourite picked in My favourites (forward mode) is sent here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The picked favourite arrives as JSON in the "data" extra.
            sendCollection(JSON.parseObject(data.getStringExtra("data"), CollectionEvery.class));
        }
    }

    private ChatMessage newMessage(int type, String content) {
        ChatMessage message = new ChatMessage();
        message.setType(type);
        message.setContent(content);
        message.setFromUserId(selfId);
        message.setFromUserName(appConfig.getSelf().getNickName());
        message.setToUserId(friend.getUserId());
        // A random UUID without dashes, 32 hex characters; this packet id identifies the message
        // in the store, in onMessage, in delete and in recall.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.now());
        message.setMySend(true);
        // Adds serviceId, which stays null until a service forward event arrives.
        ChatMessageHelper.setServiceAndTargetIds(message, serviceId, friend.getUserId());
        return message;
    }

    private void sendText() {
        // The text is trimmed first, so blank or all-space input sends nothing and leaves the box
        // as it is.
        String text = input.getText().toString().trim();
        if (!text.isEmpty()) {
            input.setText("");
            send(newMessage(ChatHolderFactory.TYPE_TEXT, text));
        }
    }

    /** Stores and shows the message, then sends it; its state follows the server's answer. */
    public void send(ChatMessage message) {
        // The message is stored before it is shown, so the record exists in ChatDao when the send
        // result updates it.
        ChatDao.getInstance().saveMessage(selfId, friend.getUserId(), message);
        // The new packet id is not listed yet, so onMessage appends a row.
        onMessage(friend.getUserId(), message, isRoom);
        // Captures this listener so the send callback can push the updated state through
        // onMessage.
        XmppManager.MessageListener update = this;
        if (isRoom) {
            XmppManager.getInstance().sendRoomMessage(friend.getUserId(), message, (packet, ok) -> sent(message, ok, update));
        } else {
            XmppManager.getInstance().sendChatMessage(friend.getUserId(), message, (packet, ok) -> sent(message, ok, update));
        }
    }

    private void sent(ChatMessage message, boolean ok, XmppManager.MessageListener update) {
        // Success gives state 1 and failure state 2. The store is updated, and onMessage finds the
        // same packet id and redraws that row in place.
        message.setMessageState(ok ? 1 : 2);
        ChatDao.getInstance().updateMessage(selfId, friend.getUserId(), message);
        update.onMessage(friend.getUserId(), message, isRoom);
    }

    /** Invites the friend (100 voice, 110 video) and opens the call screen. */
    private void call(int inviteType, int callType) {
        // The invite has no content and is sent without a result callback; the call screen opens
        // right away without waiting for it.
        ChatMessage invite = newMessage(inviteType, null);
        XmppManager.getInstance().sendChatMessage(friend.getUserId(), invite, null);
        JitsiAudioMeetActivity.startCall(this, selfId, friend.getUserId(), callType);
    }

    @Override
    public void onMessage(String peerId, ChatMessage message, boolean room) {
        // Only messages for this chat's peer or room are handled; the room argument is not
        // checked.
        if (!friend.getUserId().equals(peerId)) {
            return;
        }
        // A linear scan by packet id; a match replaces and redraws its row, as with a sent
        // message's state update.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getPacketId().equals(message.getPacketId())) {
                messages.set(i, message);
                list.getAdapter().notifyItemChanged(i);
                return;
            }
        }
        // An unknown id is appended and scrolled into view.
        messages.add(message);
        list.getAdapter().notifyItemInserted(messages.size() - 1);
        list.scrollToPosition(messages.size() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onServiceForward(EventServiceForward event) {
        // Only events for this chat's peer apply. The stored serviceId then goes into new messages
        // and the rating screen, and the rating button appears. The handler runs on the main
        // thread because it touches views.
        if (friend.getUserId().equals(event.companyMpId)) {
            serviceId = event.serviceId;
            findViewById(R.id.chat_grade).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLongClick(View view, Point at, BaseChatHolder holder, ChatMessage msg) {
        popupMessage = msg;
        popup = new MessageLongClickPopup(this, this::onMenuItem, msg, selfId, false, isRoom, false, 0);
        popup.setTouchX(at.x);
        // The popup opens above the touch point, clamped at the top; a touch at y 150 with a popup
        // height of 400, for example, gives 0.
        popup.showAtLocation(view, Gravity.TOP | Gravity.START, 0, Math.max(0, at.y - popup.getHeight()));
    }

    /** Does what the picked item of the long-press menu says. */
    private void onMenuItem(View item) {
        // The popup is dismissed first, so every branch runs with it closed.
        popup.dismiss();
        ChatMessage msg = popupMessage;
        int id = item.getId();
        if (id == R.id.item_chat_copy_tv) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("message", msg.getContent()));
            ToastUtil.show(this, R.string.tip_copied);
        } else if (id == R.id.item_chat_del_tv) {
            delete(Collections.singletonList(msg));
        } else if (id == R.id.item_chat_back_tv) {
            // The recall carries the recalled packet id as its content and goes the same way, room
            // or chat, as the original. XmppManager.recall then applies it locally.
            ChatMessage recall = newMessage(XmppManager.TYPE_RECALL, msg.getPacketId());
            if (isRoom) {
                XmppManager.getInstance().sendRoomMessage(friend.getUserId(), recall, null);
            } else {
                XmppManager.getInstance().sendChatMessage(friend.getUserId(), recall, null);
            }
            XmppManager.getInstance().recall(friend.getUserId(), msg.getPacketId(), isRoom);
        } else if (id == R.id.item_chat_relay_tv) {
            forward(Collections.singletonList(msg));
        } else if (id == R.id.item_chat_replay_tv) {
            // Quotes the sender and text into the input box with the cursor at the end, ready for
            // the reply to be typed.
            input.setText(getString(R.string.chat_reply_quote, msg.getFromUserName(), msg.getContent()));
            input.setSelection(input.length());
        } else if (id == R.id.collection_other || id == R.id.item_chat_collection_tv) {
            collect(msg);
        } else if (id == R.id.item_chat_more_select) {
            // setSelectMode clears all marks, so this message becomes the first mark through
            // onContentClick.
            setSelectMode(true);
            onContentClick(item, null, msg);
        } else {
            ToastUtil.show(this, R.string.tip_not_supported);
        }
    }

    /** Deletes the messages from the chat and its store. */
    private void delete(List<ChatMessage> msgs) {
        for (ChatMessage msg : msgs) {
            ChatDao.getInstance().deleteMessage(selfId, friend.getUserId(), msg.getPacketId());
            // Looks each message up by ChatMessage equality and removes its row at the current
            // position, so later indexes shift as earlier rows go.
            int at = messages.indexOf(msg);
            messages.remove(at);
            list.getAdapter().notifyItemRemoved(at);
        }
    }

    /** In select mode a tap on a row marks or unmarks it; the bar forwards or deletes the marked ones. */
    private void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        selected.clear();
        findViewById(R.id.chat_select_bar).setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // All rows are redrawn so their highlights match the cleared marks.
        list.getAdapter().notifyDataSetChanged();
    }

    /** Adds the message to the user's favourites under its kind: 5 text, 1 picture, 4 voice, 2 video, 3 file. */
    private void collect(ChatMessage msg) {
        // Maps chat types to favourite kinds; chat type 6, for example, gives kind 2, and any type
        // not listed gives 5.
        int type = msg.getType() == 2 ? 1 : msg.getType() == 3 ? 4 : msg.getType() == 6 ? 2 : msg.getType() == 9 ? 3 : 5;
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        // Text goes under msg; any other kind goes under url.
        params.put(type == 5 ? "msg" : "url", msg.getContent());
        params.put("fileName", msg.getFilePath());
        params.put("fileSize", String.valueOf(msg.getFileSize()));
        params.put("fileLength", String.valueOf(msg.getTimeLen()));
        params.put("collectMsgId", msg.getPacketId());
        // toUserId and toUserName name the message's sender, which is not always this chat's peer.
        params.put("toUserId", msg.getFromUserId());
        params.put("toUserName", msg.getFromUserName());
        HttpClient.request()
                .url(appConfig.getConfig().collectAddUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        if (ResponseChecker.checkSuccess(context, response)) {
                            ToastUtil.show(context, R.string.collection_success);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    /** Sends the favourite as a message of its kind: its text (a link's address), or its first picture, voice, video or file. */
    private void sendCollection(CollectionEvery collection) {
        int kind = collection.getType();
        // This is the reverse mapping: kind 8 becomes chat type 2, kind 4 becomes type 3, and
        // kinds not listed become type 1.
        int type = kind == 1 || kind == 8 ? 2 : kind == 4 ? 3 : kind == 2 || kind == 9 ? 6 : kind == 3 ? 9 : 1;
        // For media, the url field may hold several comma-separated addresses, and "a.jpg,b.jpg",
        // for example, sends "a.jpg". Kind 7 keeps its address in the url field of the msg JSON.
        String content = type != 1 ? collection.getUrl().split(",")[0]
                : kind == 7 ? JSON.parseObject(collection.getMsg()).getString("url") : collection.getMsg();
        ChatMessage message = newMessage(type, content);
        message.setFilePath(collection.getFileName());
        // The file size is narrowed to int.
        message.setFileSize((int) collection.getFileSize());
        message.setTimeLen(collection.getFileLength());
        send(message);
    }

    /** Sends a copy of each message to a friend picked from the list. */
    private void forward(List<ChatMessage> msgs) {
        // The dialog lists every friend from FriendManager in list order, and the picked index
        // maps back into the same list.
        List<Friend> friends = FriendManager.getInstance().getAllFriends(selfId);
        String[] names = new String[friends.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = friends.get(i).getShowName();
        }
        new AlertDialog.Builder(this).setTitle(R.string.chat_forward_to).setItems(names, (d, which) -> {
            Friend to = friends.get(which);
            for (ChatMessage msg : msgs) {
                // The copy is rebuilt from the message's JSON, then gets this user as sender, a
                // fresh packet id and the current time.
                ChatMessage copy = new ChatMessage(msg.toJsonString());
                copy.setFromUserId(selfId);
                copy.setFromUserName(appConfig.getSelf().getNickName());
                copy.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
                copy.setTimeSend(TimeUtil.now());
                copy.setMySend(true);
                // The copy is stored under the target's conversation rather than this one, so it
                // does not appear in this chat.
                ChatDao.getInstance().saveMessage(selfId, to.getUserId(), copy);
                if (to.getRoomFlag() != 0) {
                    XmppManager.getInstance().sendRoomMessage(to.getUserId(), copy, null);
                } else {
                    XmppManager.getInstance().sendChatMessage(to.getUserId(), copy, null);
                }
            }
            ToastUtil.show(this, R.string.tip_forwarded);
            // Marks are cleared after forwarding, including when the forward came from the popup.
            setSelectMode(false);
        }).show();
    }

    @Override
    public void onContentClick(View view, BaseChatHolder holder, ChatMessage msg) {
        if (selectMode) {
            // remove returns false when the message was not marked, so each tap toggles the mark;
            // outside select mode a tap does nothing here.
            if (!selected.remove(msg)) {
                selected.add(msg);
            }
            list.getAdapter().notifyItemChanged(messages.indexOf(msg));
        }
    }

    @Override
    public void onQuestionClick(View view, BaseChatHolder holder, ChatMessage msg, Question question) {
    }

    @Override
    public void onMessageResend(ChatMessage message) {
        // The packet id is unchanged, so the existing row is updated rather than a new one added.
        send(message);
    }

    @Override
    public void onUrlClick(String url) {
    }

    @Override
    public void onAvatarClick(View view, BaseChatHolder holder, ChatMessage chatMessage) {
    }

    @Override
    public void onAvatarLongClick(View view, BaseChatHolder holder, ChatMessage chatMessage) {
    }

    /**
     * Pairs a recycled row view with the BaseChatHolder that draws messages into it.
     */
    private class RowHolder extends RecyclerView.ViewHolder {
        final BaseChatHolder holder;

        RowHolder(View view, BaseChatHolder holder) {
            super(view);
            this.holder = holder;
        }
    }

    private class MessageAdapter extends RecyclerView.Adapter<RowHolder> {
        @Override
        public int getItemViewType(int position) {
            ChatMessage m = messages.get(position);
            boolean mine = selfId.equals(m.getFromUserId());
            // The view type is the row kind times two, plus one for others' messages; row kind 3,
            // for example, gives 7 from the peer and 6 from self.
            return ChatHolderFactory.rowKind(m.getType()) * 2 + (mine ? 0 : 1);
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reverses getItemViewType: 7 gives kind 3 with isFrom true.
            BaseChatHolder holder = ChatHolderFactory.create(viewType / 2);
            boolean isFrom = viewType % 2 == 1;
            View view = LayoutInflater.from(ChatActivity.this).inflate(holder.getLayoutRes(isFrom), parent, false);
            // attach takes the own-message flag, hence !isFrom.
            holder.attach(ChatActivity.this, view, !isFrom, isRoom, selfId, friend.getUserId(), ChatActivity.this);
            // The message is read from the holder at tap time, so a recycled row reports the
            // message it shows now.
            view.setOnClickListener(v -> onContentClick(v, holder, holder.getMessage()));
            return new RowHolder(view, holder);
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder row, int position) {
            row.holder.show(messages.get(position));
            // Marked rows get a translucent highlight, and unmarked rows a transparent background.
            row.itemView.setBackgroundColor(selected.contains(messages.get(position)) ? 0x4000A0E0 : 0);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
