/*
 * Plain holder for one member record of a room, with getters and setters only and no checks on any
 * value.
 */
package com.altarel.im.chat.bean;

/**
 * A member of a group room: role 1 owner, 2 manager, 3 normal, 4 invisible, 5 guardian.
 */
public class RoomMember {
    private String roomId;
    private String userId;
    private String userName;
    /**
     * Stored apart from userName; no method here chooses between the two, so each caller decides
     * which one to show.
     */
    private String cardName;
    /**
     * Kept as the raw int; nothing here checks it against the listed roles, so any other number
     * passes through unchanged.
     */
    private int role;
    private int hiding;
    /**
     * Held as a long; this class neither converts it nor fixes its unit.
     */
    private long createTime;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getHiding() {
        return hiding;
    }

    public void setHiding(int hiding) {
        this.hiding = hiding;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
