package com.altarel.im.chat.call;

import com.altarel.im.chat.bean.message.ChatMessage;

/** A call invite (100/110/140) or its follow-up (102/103 …) came in; peerJid is null for follow-ups. */
public class CallInviteEvent {
    /**
     * Null for follow-ups, so check before use; message is always given.
     */
    public final String peerJid;
    public final ChatMessage message;

    public CallInviteEvent(String peerJid, ChatMessage message) {
        this.peerJid = peerJid;
        this.message = message;
    }
}
