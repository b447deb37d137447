package com.altarel.im.chat.call;

import com.altarel.im.chat.bean.message.ChatMessage;

/** A call changed state (3, 4, 6, 8) by the peer's message. */
public class CallStatusEvent {
    /**
     * The new state code; message is the peer's message that caused the change.
     */
    public final int status;
    public final ChatMessage message;

    public CallStatusEvent(int status, ChatMessage message) {
        this.status = status;
        this.message = message;
    }
}
