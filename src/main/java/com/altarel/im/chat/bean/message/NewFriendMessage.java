/*
 * Builds and converts new-friend messages: the two createWillSendMessage overloads share create
 * for outgoing rows, received turns an incoming ChatMessage into a stored row, and toChatMessage
 * turns a row back into a ChatMessage for sending. In rows built here userId and nickName name the
 * other user, whichever way the message went, so a stored row can be answered by passing it to
 * createWillSendMessage. state is never set by these factories and stays 0 until setState.
 */
package com.altarel.im.chat.bean.message;

import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.User;
import com.altarel.im.chat.util.TimeUtil;

import java.util.UUID;

/**
 * A new-friend message (types 500–508: hello, agreed, reply, unblacklisted …) of the signed-in
 * user (ownerId) with another user (userId, nickName), in either direction; state is where the
 * two stand (12 agreed, 14/15 replied, 16 deleted).
 */
public class NewFriendMessage {
    private String ownerId;
    private String userId;
    private String nickName;
    private String fromUserId;
    private int type;
    private String content;
    private long timeSend;
    private int state;
    private String packetId;

    /** The message the signed-in user sends to the other user of the given row. */
    public static NewFriendMessage createWillSendMessage(User self, int type, String content, NewFriendMessage to) {
        return create(self, type, content, to.getUserId(), to.getNickName());
    }

    public static NewFriendMessage createWillSendMessage(User self, int type, String content, Friend to) {
        return create(self, type, content, to.getUserId(), to.getNickName());
    }

    private static NewFriendMessage create(User self, int type, String content, String userId, String nickName) {
        NewFriendMessage m = new NewFriendMessage();
        m.ownerId = self.getUserId();
        // Outgoing rows set ownerId and fromUserId to the same id, while received rows have
        // fromUserId equal to userId, so comparing fromUserId with ownerId tells the direction of
        // a row built here.
        m.fromUserId = self.getUserId();
        m.userId = userId;
        m.nickName = nickName;
        m.type = type;
        m.content = content;
        // toChatMessage later copies this value unchanged into ChatMessage.timeSend, whose unit is
        // epoch seconds.
        m.timeSend = TimeUtil.now();
        // A random UUID with its four hyphens removed: 36 characters become 32 hex digits, giving
        // the packet id that toChatMessage sends.
        m.packetId = UUID.randomUUID().toString().replaceAll("-", "");
        return m;
    }

    /** The stored form of a new-friend message that came over the IM connection. */
    public static NewFriendMessage received(String ownerId, ChatMessage message) {
        NewFriendMessage m = new NewFriendMessage();
        m.ownerId = ownerId;
        m.fromUserId = message.getFromUserId();
        // The sender becomes userId as well as fromUserId, since in a received row the sender is
        // the other user.
        m.userId = message.getFromUserId();
        m.nickName = message.getFromUserName();
        m.type = message.getType();
        m.content = message.getContent();
        m.timeSend = message.getTimeSend();
        m.packetId = message.getPacketId();
        return m;
    }

    /** The IM message that carries this one to toUserId. */
    public ChatMessage toChatMessage(String selfName, String toUserId) {
        ChatMessage m = new ChatMessage();
        // state, ownerId, userId and nickName are not copied; the recipient comes from toUserId
        // and the sender name from selfName instead.
        m.setType(type);
        m.setContent(content);
        m.setFromUserId(fromUserId);
        m.setFromUserName(selfName);
        m.setToUserId(toUserId);
        m.setPacketId(packetId);
        m.setTimeSend(timeSend);
        return m;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }
}
