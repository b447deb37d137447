/*
 * Holds one IM socket connection for the signed-in user. connect opens it with a login packet, and
 * it counts as connected only after the server's login reply succeeds. Incoming packets from
 * ImConnection are posted to the main looper and dispatched by command. Acknowledgements settle
 * the pending send listeners by sequence number, while chat and room messages are routed to call
 * or meeting handling, the new-friend path, recall, or storage in ChatDao. Stored or changed
 * messages reach the registered MessageListeners, tasks queued with whenConnected wait for
 * sign-in, and a heartbeat repeats every 30 seconds while connected.
 */
package com.altarel.im.chat.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.bean.message.NewFriendMessage;
import com.altarel.im.chat.db.dao.MessageDao;
import com.altarel.im.chat.helper.FriendHelper;
import com.altarel.im.chat.xmpp.listener.NewFriendListener;
import com.altarel.im.chat.db.dao.ChatDao;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.db.dao.RoomMemberManager;
import com.altarel.im.chat.service.forward.ServiceForwardHandler;
import com.altarel.im.chat.socket.ImConnection;
import com.altarel.im.chat.socket.msg.PingMessage;
import com.altarel.im.chat.socket.protocol.ImPacket;
import com.altarel.im.chat.socket.protocol.Packet;
import com.altarel.im.chat.socket.protocol.PacketListener;
import com.altarel.im.chat.socket.protocol.TcpPacket;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.xmpp.message.MessageDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The IM connection of the signed-in user: signs in with the token, sends messages, stores the
 * ones that come in (call and meeting signalling goes through {@link MessageDispatcher}) and tells
 * the open screens of each new or changed message. A heartbeat ({@link PingMessage}) keeps it up.
 */
public class XmppManager implements ImConnection.Receiver {
    /** Recalls the message whose packetId is the content. */
    public static final int TYPE_RECALL = 202;
    /** A tip line shown in the conversation. */
    public static final int TYPE_TIP = 10;
    /**
     * This is the gap between heartbeats, 30 000 ms = 30 s. The first heartbeat goes out this long
     * after sign-in, not at once.
     */
    private static final long HEARTBEAT_MS = 30_000;

    /** Told on the main thread of each message stored or changed in a conversation. */
    public interface MessageListener {
        /**
         * peerId is the other user's id for one-to-one messages and the room jid for room
         * messages, matching isRoom.
         */
        void onMessage(String peerId, ChatMessage message, boolean isRoom);
    }

    /**
     * Every getInstance call returns this same object, so all callers share one connection and one
     * set of listeners.
     */
    private static final XmppManager instance = new XmppManager();

    /**
     * Incoming packets, the closed flag, the heartbeat and the sent callbacks all run through this
     * main-looper handler.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * These are plain lists; notifyMessage and notifyNewFriend iterate over copies, so a listener
     * may remove itself while it is being told.
     */
    private final List<MessageListener> listeners = new ArrayList<>();
    private final List<NewFriendListener> newFriendListeners = new ArrayList<>();
    /**
     * Tasks wait here for sign-in. disconnect does not clear them, so they stay queued across
     * failed or dropped connections until onSignedIn succeeds.
     */
    private final List<Runnable> whenConnected = new ArrayList<>();
    /**
     * Send listeners are keyed by the packet's synSeq. Whichever of the ACK and the failure
     * callback removes an entry first is the one that notifies, so each listener hears once.
     */
    private final Map<Integer, PacketListener> pending = new ConcurrentHashMap<>();
    /**
     * incrementAndGet gives synSeq 1 to the first packet, 2 to the next, and so on, including
     * packets refused while offline.
     */
    private final AtomicInteger seq = new AtomicInteger();
    private ImConnection connection;
    private CoreService coreService;
    private String selfId;
    /**
     * This is true only between a successful login reply and disconnect or the connection closing;
     * send refuses packets while it is false.
     */
    private boolean connected;

    public static XmppManager getInstance() {
        return instance;
    }

    /** Connects as the session's user unless already connecting. */
    public void connect(Context context, CoreService service) {
        // The service is stored even when the method returns early below, so call signalling uses
        // the service from the latest call.
        coreService = service;
        ApiConfig config = ApiConfig.getInstance(context);
        // There is nothing to do with no signed-in user, or when an open connection already
        // belongs to the same user. A closed connection or a different user falls through to a
        // fresh connection.
        if (config.getSelf() == null || (connection != null && !connection.isClosed()
                && TextUtils.equals(selfId, config.getSelf().getUserId()))) {
            return;
        }
        // Any old connection is torn down first, which clears connected and stops the heartbeat.
        disconnect();
        selfId = config.getSelf().getUserId();
        String address = config.getImAddress();
        // The IM address is split at its last colon, e.g. "host:5666" gives host "host" and port
        // 5666.
        int colon = address.lastIndexOf(':');
        JSONObject login = new JSONObject();
        login.put("userId", selfId);
        login.put("token", config.getSelfStatus().accessToken);
        ImConnection conn = new ImConnection(this);
        connection = conn;
        // The login callback uses the local conn, so it signs in over the connection it belongs
        // to. connected stays false until onSignedIn handles the reply.
        conn.connect(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)),
                () -> conn.send(new TcpPacket(ImPacket.COMMAND_LOGIN, login.toJSONString()), null));
    }

    public void disconnect() {
        // connected is cleared first so the heartbeat and send stop at once; queued whenConnected
        // tasks are kept.
        connected = false;
        main.removeCallbacks(heartbeat);
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** Runs the task on the main thread once the connection is signed in (at once if it is). */
    public void whenConnected(Runnable task) {
        // Queued tasks run directly inside onSignedIn. Once connected, a new task is posted
        // instead, so it still runs on the main looper, but after the current message.
        if (connected) {
            main.post(task);
        } else {
            whenConnected.add(task);
        }
    }

    public void addMessageListener(MessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public void addNewFriendListener(NewFriendListener listener) {
        newFriendListeners.add(listener);
    }

    public void removeNewFriendListener(NewFriendListener listener) {
        newFriendListeners.remove(listener);
    }

    /** Tells the screens of a new or changed new-friend message; own: the signed-in user's own doing. */
    public void notifyNewFriend(String userId, NewFriendMessage message, boolean own) {
        // A copy is iterated so a listener can add or remove listeners during the call.
        for (NewFriendListener listener : new ArrayList<>(newFriendListeners)) {
            listener.onNewFriendMessage(message);
        }
    }

    /** Sends a one-to-one message; the listener (may be null) hears whether the server got it. */
    public void sendChatMessage(String toUserId, ChatMessage message, PacketListener listener) {
        // This overwrites the message's toUserId, so the caller need not set it.
        message.setToUserId(toUserId);
        send(ImPacket.COMMAND_CHAT, message, listener);
    }

    /** Sends a message to a room (toUserId is the room jid). */
    public void sendRoomMessage(String roomJid, ChatMessage message, PacketListener listener) {
        message.setToUserId(roomJid);
        send(ImPacket.COMMAND_GROUP_CHAT, message, listener);
    }

    /**
     * Each packet takes the next synSeq before the connection check. When offline, the listener is
     * told false through a post, and nothing is kept in pending.
     */
    private void send(short command, ChatMessage message, PacketListener listener) {
        TcpPacket packet = new TcpPacket(command, message.toJsonString());
        packet.setSynSeq(seq.incrementAndGet());
        if (connection == null || !connected) {
            notifySent(listener, packet, false);
            return;
        }
        // An entry is kept only when a listener waits. With a null listener the ACK finds nothing,
        // and notifySent ignores null.
        if (listener != null) {
            pending.put(packet.getSynSeq(), listener);
        }
        connection.send(packet, (p, ok) -> {
            // When a write fails, the entry is removed. If an ACK already removed it, remove
            // returns null and the listener is not told twice.
            if (!ok && pending.remove(p.getSynSeq()) != null) {
                notifySent(listener, p, false);
            }
        });
    }

    private void notifySent(PacketListener listener, Packet packet, boolean ok) {
        if (listener != null) {
            // The callback is posted to the main looper, so listeners are told later even when the
            // failure is found on the calling thread. An exception from the listener is caught and
            // does not propagate into the looper.
            main.post(() -> {
                try {
                    listener.onAfterSent(packet, ok);
                } catch (Exception ignored) {
                    // the listener's own fault
                }
            });
        }
    }

    /**
     * Tells the open screens that a message of the conversation with peerJid (a user or a room)
     * was stored or changed; nothing goes over the network.
     */
    public void notifyMessage(String loginJid, String peerJid, ChatMessage message, boolean isRoom) {
        // Listeners are told on the calling thread, which is the main one when this is reached
        // from handle.
        for (MessageListener listener : new ArrayList<>(listeners)) {
            listener.onMessage(peerJid, message, isRoom);
        }
    }

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            // The heartbeat reschedules itself only while connected, so it stops on its own after
            // disconnect, onClosed or a refused login; disconnect also removes any queued run.
            if (connection != null && connected) {
                connection.send(new TcpPacket(ImPacket.COMMAND_HEARTBEAT, new PingMessage().toString()), null);
                main.postDelayed(this, HEARTBEAT_MS);
            }
        }
    };

    @Override
    public void onPacket(TcpPacket packet) {
        // Handler posts run in order, so packets are handled one at a time in arrival order.
        main.post(() -> handle(packet));
    }

    @Override
    public void onClosed() {
        // Only the flag is cleared. The closed connection stays in the field until connect sees
        // isClosed and replaces it.
        main.post(() -> connected = false);
    }

    private void handle(TcpPacket packet) {
        // Any command not listed below is ignored.
        switch (packet.getCommand()) {
            case ImPacket.COMMAND_LOGIN_RESP:
                onSignedIn(JSON.parseObject(packet.getBodyText()));
                break;
            case ImPacket.COMMAND_ACK:
                // The ACK carries the synSeq of the sent packet. An unknown or already-failed seq
                // gives null, and so no callback.
                notifySent(pending.remove(packet.getSynSeq()), packet, true);
                break;
            case ImPacket.COMMAND_CHAT:
                onChatMessage(new ChatMessage(packet.getBodyText()));
                break;
            case ImPacket.COMMAND_GROUP_CHAT:
                onRoomMessage(new ChatMessage(packet.getBodyText()));
                break;
            default:
                break;
        }
    }

    private void onSignedIn(JSONObject reply) {
        // Any code other than 1 is a refused login: the connection is dropped and connected stays
        // false.
        if (reply.getIntValue("code") != 1) {
            disconnect();
            return;
        }
        // Friends are saved with roomFlag 0 and rooms with 1, before connected is set, so queued
        // tasks run after the contacts are stored.
        saveContacts(reply.getJSONArray("friends"), 0);
        saveContacts(reply.getJSONArray("rooms"), 1);
        connected = true;
        main.postDelayed(heartbeat, HEARTBEAT_MS);
        // The queue is copied and cleared before running, so each task runs once. A task that
        // queues another finds connected already true, and that task gets posted.
        List<Runnable> tasks = new ArrayList<>(whenConnected);
        whenConnected.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /** The server sends the user's friends and rooms (with their members) at sign-in; they are kept as contacts. */
    private void saveContacts(JSONArray contacts, int roomFlag) {
        // A missing array, such as no rooms in the reply, is skipped.
        if (contacts == null) {
            return;
        }
        for (int i = 0; i < contacts.size(); i++) {
            JSONObject c = contacts.getJSONObject(i);
            Friend friend = new Friend();
            friend.setOwnerId(selfId);
            friend.setUserId(c.getString("userId"));
            friend.setNickName(c.getString("nickName"));
            friend.setStatus(c.getIntValue("status"));
            friend.setRoomFlag(roomFlag);
            FriendManager.getInstance().saveFriend(friend);
            // Only rooms carry a members array, which is stored under the room's id.
            if (roomFlag == 1) {
                RoomMemberManager.getInstance().saveMembers(friend.getUserId(), c.getJSONArray("members"));
            }
        }
    }

    private void onChatMessage(ChatMessage message) {
        int type = message.getType();
        // Call signalling types 100 to 145 go to MessageDispatcher with the service and are not
        // stored here. Types 500 to 508 take the new-friend path.
        if (type >= 100 && type <= 145) {
            MessageDispatcher.handleMessage(selfId, message, coreService);
            return;
        }
        if (type >= 500 && type <= 508) {
            onNewFriendMessage(message);
            return;
        }
        // Type 705 is also handed to ServiceForwardHandler, but without a return it then goes on
        // to be stored and shown like any other message.
        if (type == 705) {
            ServiceForwardHandler.forwardMessage(message.getServiceId(), message);
        }
        // Incoming one-to-one messages are never marked as own, and the sender is the
        // conversation's peer.
        message.setMySend(false);
        String peer = message.getFromUserId();
        // A recall's content is the packetId of the target. For example, a 202 with content "abc"
        // turns this peer's stored message "abc" into a tip.
        if (type == TYPE_RECALL) {
            recall(peer, message.getContent(), false);
            return;
        }
        // A sender not yet in the friend table gets an entry before the message is stored.
        if (FriendManager.getInstance().getFriend(selfId, peer) == null) {
            FriendManager.getInstance().createFriend(peer, message.getFromUserName());
        }
        // Listeners are told only when saveMessage reports true.
        if (ChatDao.getInstance().saveMessage(selfId, peer, message)) {
            notifyMessage(selfId, peer, message, false);
        }
    }

    /** Keeps a new-friend message (500–508) from another user; agreed (501) and unblacklisted-as-friends (508) make the sender a friend. */
    private void onNewFriendMessage(ChatMessage message) {
        String peer = message.getFromUserId();
        // New-friend messages that the signed-in user sent come back and are dropped here.
        if (TextUtils.equals(selfId, peer)) {
            return;
        }
        if (FriendManager.getInstance().getFriend(selfId, peer) == null) {
            FriendManager.getInstance().createFriend(peer, message.getFromUserName());
        }
        // Types 501 and 508 make the sender a friend; the other types in 500 to 508 are only
        // recorded.
        if (message.getType() == 501 || message.getType() == 508) {
            FriendHelper.addFriendExtraOperation(selfId, peer);
        }
        // The message is kept through MessageDao rather than ChatDao, and only NewFriendListeners
        // are told, not MessageListeners.
        NewFriendMessage received = NewFriendMessage.received(selfId, message);
        MessageDao.getInstance().saveMessage(received);
        notifyNewFriend(selfId, received, false);
    }

    private void onRoomMessage(ChatMessage message) {
        // For room messages, toUserId is the room jid, which serves as the conversation's peer.
        String roomJid = message.getToUserId();
        int type = message.getType();
        // Meeting signalling types 119, 126, 127, 129 and 131 to 135 go to MessageDispatcher.
        // Other types in 100 to 145 are stored here like chat messages.
        if (type == 119 || type == 126 || type == 127 || type == 129 || (type >= 131 && type <= 135)) {
            MessageDispatcher.handleMeetingMessage(selfId, roomJid, message);
            return;
        }
        // A room message counts as own when its sender is the signed-in user.
        message.setMySend(TextUtils.equals(selfId, message.getFromUserId()));
        if (type == TYPE_RECALL) {
            recall(roomJid, message.getContent(), true);
        } else if (ChatDao.getInstance().saveMessage(selfId, roomJid, message)) {
            notifyMessage(selfId, roomJid, message, true);
        }
    }

    /** Turns the stored message into a "recalled" tip and tells the screens. */
    public void recall(String peerId, String packetId, boolean isRoom) {
        // The message is looked up by packetId within this conversation; if it is not stored,
        // nothing changes.
        ChatMessage recalled = ChatDao.getInstance().getMessage(selfId, peerId, packetId);
        if (recalled == null) {
            return;
        }
        // ChatDao rowKind maps type 10 to TipHolder, so the bubble becomes a tip line naming the
        // original sender.
        recalled.setType(TYPE_TIP);
        recalled.setContent(MyApplication.getInstance().getString(R.string.tip_message_recalled,
                recalled.getFromUserName()));
        // The message is updated in place under the same packetId, and then listeners get the
        // changed message, with isRoom as the caller chose.
        ChatDao.getInstance().updateMessage(selfId, peerId, recalled);
        notifyMessage(selfId, peerId, recalled, isRoom);
    }
}
