package com.altarel.im.chat.call.meeting;

import com.altarel.im.chat.bean.message.ChatMessage;

/** A room's meeting is being recorded (135). */
public class MeetingRecordEvent {
    /**
     * The chat message (135) that reported the recording.
     */
    public final ChatMessage message;

    public MeetingRecordEvent(ChatMessage message) {
        this.message = message;
    }
}
