/*
 * Carries the received leave message unchanged to EventBus subscribers, who read the sender and
 * room from it.
 */
package com.altarel.im.chat.call.meeting;

import com.altarel.im.chat.bean.message.ChatMessage;

/** Someone left a room's meeting (132). */
public class MeetingLeaveEvent {
    public final ChatMessage message;

    public MeetingLeaveEvent(ChatMessage message) {
        this.message = message;
    }
}
