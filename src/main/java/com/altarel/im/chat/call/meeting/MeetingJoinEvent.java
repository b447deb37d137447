/*
 * Carries the received join message unchanged to EventBus subscribers, who read the sender and
 * room from it.
 */
package com.altarel.im.chat.call.meeting;

import com.altarel.im.chat.bean.message.ChatMessage;

/** Someone joined a room's meeting (131). */
public class MeetingJoinEvent {
    public final ChatMessage message;

    public MeetingJoinEvent(ChatMessage message) {
        this.message = message;
    }
}
