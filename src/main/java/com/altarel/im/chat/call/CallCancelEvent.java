/*
 * Wraps the cancel ChatMessage for subscribers; the reference is final, the message itself still
 * mutable.
 */
package com.altarel.im.chat.call;

import com.altarel.im.chat.bean.message.ChatMessage;

/** The caller cancelled a call (125). */
public class CallCancelEvent {
    public final ChatMessage message;

    public CallCancelEvent(ChatMessage message) {
        this.message = message;
    }
}
