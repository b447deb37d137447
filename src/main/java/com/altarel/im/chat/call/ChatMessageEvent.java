package com.altarel.im.chat.call;

import com.altarel.im.chat.bean.message.ChatMessage;

/** A call ended or was refused by the peer (103/104, 113/114, 143/144). */
public class ChatMessageEvent {
    /**
     * The peer's end or refusal message; its type tells which kind of call it was.
     */
    public final ChatMessage message;

    public ChatMessageEvent(ChatMessage message) {
        this.message = message;
    }
}
