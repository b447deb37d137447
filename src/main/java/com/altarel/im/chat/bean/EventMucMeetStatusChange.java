package com.altarel.im.chat.bean;

/** A room's meeting status changed: 0 ended, 1 audio meeting on, 2 video meeting on. */
public class EventMucMeetStatusChange {
    /**
     * The room as the chat server names it. Subscribers match it against their open room.
     */
    public final String roomJid;
    public final int status;

    public EventMucMeetStatusChange(String roomJid, int status) {
        this.roomJid = roomJid;
        this.status = status;
    }
}
