package com.altarel.im.chat.call.meeting;

import com.altarel.im.chat.bean.message.ChatMessage;

/** Someone was put out of a room's meeting (133). */
public class MeetingKickEvent {
    /**
     * The chat message (133) that reported the kick.
     */
    public final ChatMessage message;

    public MeetingKickEvent(ChatMessage message) {
        this.message = message;
    }
}
