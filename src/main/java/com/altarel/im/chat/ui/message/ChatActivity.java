package com.altarel.im.chat.ui.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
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

import com.altarel.im.R;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.RoomMember;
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
import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * The conversation with one friend (or room), titled with the friend's name: its stored messages,
 * the ones that come in while it is open, a box to send text, voice and video call buttons and,
 * after a customer-service transfer, the service's rating. A long press on a message opens its
 * menu. A product card handed in by the mall comes as JSON under {@link #EXTRA_PRODUCT}.
 */
public class ChatActivity extends BaseActivity implements ChatMessageListener, XmppManager.MessageListener {
    public static final String EXTRA_FRIEND = "friend";
    public static final String EXTRA_PRODUCT = "product";
    /** A message shared from another app, sent when the chat it was shared to opens. */
    public static ChatMessage pendingShare;

    private Friend friend;
    private String selfId;
    private boolean isRoom;
    private String serviceId;
    private final List<ChatMessage> messages = new ArrayList<>();
    private RecyclerView list;
    private EditText input;
    private MessageLongClickPopup popup;
    private ChatMessage popupMessage;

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
        friend = (Friend) getIntent().getSerializableExtra(EXTRA_FRIEND);
        setTitle(friend.getShowName());
        selfId = appConfig.getSelf().getUserId();
        isRoom = friend.getRoomFlag() != 0;
        list = findViewById(R.id.chat_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new MessageAdapter());
        input = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(v -> sendText());
        findViewById(R.id.chat_voice_call).setOnClickListener(v -> call(100, 1));
        findViewById(R.id.chat_video_call).setOnClickListener(v -> call(110, 2));
        findViewById(R.id.chat_voice_call).setVisibility(isRoom ? View.GONE : View.VISIBLE);
        findViewById(R.id.chat_video_call).setVisibility(isRoom ? View.GONE : View.VISIBLE);
        findViewById(R.id.chat_grade).setOnClickListener(v ->
                VisitorGradeActivity.start(this, 1, friend.getUserId(), serviceId, null));
        String product = getIntent().getStringExtra(EXTRA_PRODUCT);
        View productBar = findViewById(R.id.chat_product_bar);
        productBar.setVisibility(TextUtils.isEmpty(product) ? View.GONE : View.VISIBLE);
        findViewById(R.id.chat_product_send).setOnClickListener(v -> {
            send(newMessage(ChatHolderFactory.TYPE_PRODUCT, product));
            productBar.setVisibility(View.GONE);
        });
        messages.addAll(ChatDao.getInstance().getMessages(selfId, friend.getUserId()));
        list.scrollToPosition(Math.max(0, messages.size() - 1));
        XmppManager.getInstance().addMessageListener(this);
        if (pendingShare != null) {
            ChatMessage shared = pendingShare;
            pendingShare = null;
            shared.setToUserId(friend.getUserId());
            send(shared);
        }
        EventBus.getDefault().register(this);
    }

    /** A room's menu: the owner and managers may open the group blacklist, the owner may hand the group over. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        RoomMember me = isRoom ? RoomMemberManager.getInstance().getMember(friend.getUserId(), selfId) : null;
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
        super.onDestroy();
    }

    private ChatMessage newMessage(int type, String content) {
        ChatMessage message = new ChatMessage();
        message.setType(type);
        message.setContent(content);
        message.setFromUserId(selfId);
        message.setFromUserName(appConfig.getSelf().getNickName());
        message.setToUserId(friend.getUserId());
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.now());
        message.setMySend(true);
        ChatMessageHelper.setServiceAndTargetIds(message, serviceId, friend.getUserId());
        return message;
    }

    private void sendText() {
        String text = input.getText().toString().trim();
        if (!text.isEmpty()) {
            input.setText("");
            send(newMessage(ChatHolderFactory.TYPE_TEXT, text));
        }
    }

    /** Stores and shows the message, then sends it; its state follows the server's answer. */
    public void send(ChatMessage message) {
        ChatDao.getInstance().saveMessage(selfId, friend.getUserId(), message);
        onMessage(friend.getUserId(), message, isRoom);
        XmppManager.MessageListener update = this;
        if (isRoom) {
            XmppManager.getInstance().sendRoomMessage(friend.getUserId(), message, (packet, ok) -> sent(message, ok, update));
        } else {
            XmppManager.getInstance().sendChatMessage(friend.getUserId(), message, (packet, ok) -> sent(message, ok, update));
        }
    }

    private void sent(ChatMessage message, boolean ok, XmppManager.MessageListener update) {
        message.setMessageState(ok ? 1 : 2);
        ChatDao.getInstance().updateMessage(selfId, friend.getUserId(), message);
        update.onMessage(friend.getUserId(), message, isRoom);
    }

    /** Invites the friend (100 voice, 110 video) and opens the call screen. */
    private void call(int inviteType, int callType) {
        ChatMessage invite = newMessage(inviteType, null);
        XmppManager.getInstance().sendChatMessage(friend.getUserId(), invite, null);
        JitsiAudioMeetActivity.startCall(this, selfId, friend.getUserId(), callType);
    }

    @Override
    public void onMessage(String peerId, ChatMessage message, boolean room) {
        if (!friend.getUserId().equals(peerId)) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getPacketId().equals(message.getPacketId())) {
                messages.set(i, message);
                list.getAdapter().notifyItemChanged(i);
                return;
            }
        }
        messages.add(message);
        list.getAdapter().notifyItemInserted(messages.size() - 1);
        list.scrollToPosition(messages.size() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onServiceForward(EventServiceForward event) {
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
        popup.showAtLocation(view, Gravity.TOP | Gravity.START, 0, Math.max(0, at.y - popup.getHeight()));
    }

    /** Does what the picked item of the long-press menu says. */
    private void onMenuItem(View item) {
        popup.dismiss();
        ChatMessage msg = popupMessage;
        int id = item.getId();
        if (id == R.id.item_chat_copy_tv) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("message", msg.getContent()));
            ToastUtil.show(this, R.string.tip_copied);
        } else if (id == R.id.item_chat_del_tv) {
            ChatDao.getInstance().deleteMessage(selfId, friend.getUserId(), msg.getPacketId());
            int at = messages.indexOf(msg);
            messages.remove(at);
            list.getAdapter().notifyItemRemoved(at);
        } else if (id == R.id.item_chat_back_tv) {
            ChatMessage recall = newMessage(XmppManager.TYPE_RECALL, msg.getPacketId());
            if (isRoom) {
                XmppManager.getInstance().sendRoomMessage(friend.getUserId(), recall, null);
            } else {
                XmppManager.getInstance().sendChatMessage(friend.getUserId(), recall, null);
            }
            XmppManager.getInstance().recall(friend.getUserId(), msg.getPacketId(), isRoom);
        } else if (id == R.id.item_chat_relay_tv) {
            forward(msg);
        } else if (id == R.id.item_chat_replay_tv) {
            input.setText(getString(R.string.chat_reply_quote, msg.getFromUserName(), msg.getContent()));
            input.setSelection(input.length());
        } else {
            ToastUtil.show(this, R.string.tip_not_supported);
        }
    }

    /** Sends a copy of the message to a friend picked from the list. */
    private void forward(ChatMessage msg) {
        List<Friend> friends = FriendManager.getInstance().getAllFriends(selfId);
        String[] names = new String[friends.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = friends.get(i).getShowName();
        }
        new AlertDialog.Builder(this).setTitle(R.string.chat_forward_to).setItems(names, (d, which) -> {
            Friend to = friends.get(which);
            ChatMessage copy = new ChatMessage(msg.toJsonString());
            copy.setFromUserId(selfId);
            copy.setFromUserName(appConfig.getSelf().getNickName());
            copy.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
            copy.setTimeSend(TimeUtil.now());
            copy.setMySend(true);
            ChatDao.getInstance().saveMessage(selfId, to.getUserId(), copy);
            if (to.getRoomFlag() != 0) {
                XmppManager.getInstance().sendRoomMessage(to.getUserId(), copy, null);
            } else {
                XmppManager.getInstance().sendChatMessage(to.getUserId(), copy, null);
            }
            ToastUtil.show(this, R.string.tip_forwarded);
        }).show();
    }

    @Override
    public void onContentClick(View view, BaseChatHolder holder, ChatMessage msg) {
    }

    @Override
    public void onQuestionClick(View view, BaseChatHolder holder, ChatMessage msg, Question question) {
    }

    @Override
    public void onMessageResend(ChatMessage message) {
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
            return ChatHolderFactory.rowKind(m.getType()) * 2 + (mine ? 0 : 1);
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BaseChatHolder holder = ChatHolderFactory.create(viewType / 2);
            boolean isFrom = viewType % 2 == 1;
            View view = LayoutInflater.from(ChatActivity.this).inflate(holder.getLayoutRes(isFrom), parent, false);
            holder.attach(ChatActivity.this, view, !isFrom, isRoom, selfId, friend.getUserId(), ChatActivity.this);
            return new RowHolder(view, holder);
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder row, int position) {
            row.holder.show(messages.get(position));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
