package com.altarel.im.chat.bean;

/**
 * The signed-in session's token.
 */
public class UserStatus {
    /**
     * Public and mutable, so any holder can replace the token; nothing here checks it.
     */
    public String accessToken;
}
