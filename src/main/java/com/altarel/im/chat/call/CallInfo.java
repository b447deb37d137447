package com.altarel.im.chat.call;

/**
 * A call or meeting ended: the message (type, text, duration in seconds) to send to the peer
 * (toUserId) or room and to keep in the chat.
 */
public class CallInfo {
    public final int type;
    public final String serviceId;
    public final String toId;
    public final String toUserId;
    public final String content;
    public final int duration;

    public CallInfo(int type, String serviceId, String realToId, String toUserId, String content, int duration) {
        this.type = type;
        this.serviceId = serviceId;
        // realToId is stored as toId and serves meetings, where the target is a room.
        this.toId = realToId;
        this.toUserId = toUserId;
        this.content = content;
        this.duration = duration;
    }

    /**
     * For a single call, serviceId and toId stay null and only toUserId addresses the message.
     */
    public CallInfo(int type, String toUserId, String content, int duration) {
        this(type, null, null, toUserId, content, duration);
    }
}
