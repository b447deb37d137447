package com.altarel.im.mall.bean;

/**
 * A user someone invited: the user id and nickname.
 */
public class InviteChild {
    private String userId;
    /**
     * Display text; the user id identifies the invited user.
     */
    private String nickName;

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
}
