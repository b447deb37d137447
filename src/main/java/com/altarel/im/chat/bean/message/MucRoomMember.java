/*
 * Plain mutable bean for one room member's server fields, with no logic; role and hiding are bare
 * int codes not interpreted here, and both read 0 until set.
 */
package com.altarel.im.chat.bean.message;

/**
 * A room member as the server sends it.
 */
public class MucRoomMember {
    private String userId;
    private String nickName;
    /**
     * remarkName is separate from nickName and may be null; code that shows a name must choose
     * between them itself.
     */
    private String remarkName;
    private int role;
    private int hiding;
    /**
     * createTime is a long, 0 until set.
     */
    private long createTime;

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
