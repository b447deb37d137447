package com.altarel.im.chat.bean.message;

/**
 * A group room as the server sends it; meetingStatus 0 none, 1 audio meeting, 2 video meeting.
 */
public class MucRoom {
    private String id;
    /**
     * id and jid are separate keys; a lookup must use the one the room was stored under.
     */
    private String jid;
    private String name;
    private int meetingStatus;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getJid() { return jid; }
    public void setJid(String jid) { this.jid = jid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getMeetingStatus() { return meetingStatus; }
    public void setMeetingStatus(int meetingStatus) { this.meetingStatus = meetingStatus; }
}
