package com.altarel.im.chat.call.meeting;

import com.altarel.im.chat.bean.message.ChatMessage;

/** Someone was muted in a room's meeting (134). */
public class MeetingMuteEvent {
    /**
     * The chat message (134) that reported the mute.
     */
    public final ChatMessage message;

    public MeetingMuteEvent(ChatMessage message) {
        this.message = message;
    }
}
