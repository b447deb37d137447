package com.altarel.im.chat.bean;

/**
 * Where the user stands with another after a change on the server: 1 following, 2 friends.
 */
public class AttentionUser {
    /**
     * 2 matches Friend.STATUS_FRIEND.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
