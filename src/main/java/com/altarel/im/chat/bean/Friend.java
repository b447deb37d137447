package com.altarel.im.chat.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A contact of the signed-in user (ownerId): a friend, a stranger met through the app, a public
 * number or a group room (roomFlag != 0).
 */
public class Friend implements Serializable {
    /** On the blacklist. */
    public static final int STATUS_BLACKLIST = -1;
    /** Known, not a friend (e.g. a shop owner met in the mall). */
    public static final int STATUS_STRANGER = 0;
    /**
     * Code compares with >=, so STATUS_SYSTEM (8) also counts as a friend.
     */
    public static final int STATUS_FRIEND = 2;
    /** A public number the user follows. */
    public static final int STATUS_SYSTEM = 8;

    /**
     * The same userId has one record per signed-in owner. Lookups take the owner and the userId
     * together.
     */
    private String ownerId;
    private String userId;
    private String nickName;
    private String remarkName;
    private int status;
    private int hiding;
    /**
     * 0 for a person, non-zero for a room.
     */
    private int roomFlag;

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    /** The remark name when there is one, else the nickname. */
    public String getShowName() {
        // An empty remark counts as none. With no remark and no nickname the result is null.
        return TextUtils.isEmpty(remarkName) ? nickName : remarkName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getHiding() {
        return hiding;
    }

    public void setHiding(int hiding) {
        this.hiding = hiding;
    }

    public int getRoomFlag() {
        return roomFlag;
    }

    public void setRoomFlag(int roomFlag) {
        this.roomFlag = roomFlag;
    }
}
