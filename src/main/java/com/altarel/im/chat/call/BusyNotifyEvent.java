package com.altarel.im.chat.call;

import com.altarel.im.chat.bean.message.ChatMessage;

/** The peer answered a call request: busy (124) or ringing (123). */
public class BusyNotifyEvent {
    /**
     * The message's type tells busy (124) from ringing (123).
     */
    public final ChatMessage message;

    public BusyNotifyEvent(ChatMessage message) {
        this.message = message;
    }
}
