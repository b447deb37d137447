package com.altarel.im.chat.bean;

import java.util.List;

/**
 * The user's privacy settings as the server keeps them. Each list field (user ids) is one privacy
 * list; PrivacyWhitelistActivity is started with the field's name.
 */
public class PrivacySetting {
    /** Who may find the user by phone number. */
    public static final String PHONE_WHITELIST = "phoneWhitelist";
    /** Who may see when the user is online. */
    public static final String ONLINE_WHITELIST = "onlineWhitelist";

    /** 1: a login on a new device must be verified. */
    private int authSwitch;
    /**
     * Null, not empty, when the reply has no such list. Check before reading.
     */
    private List<String> phoneWhitelist;
    private List<String> onlineWhitelist;

    /**
     * 0 when the reply has no switch, so new-device logins are not verified.
     */
    public int getAuthSwitch() {
        return authSwitch;
    }

    public void setAuthSwitch(int authSwitch) {
        this.authSwitch = authSwitch;
    }

    public List<String> getPhoneWhitelist() {
        return phoneWhitelist;
    }

    public void setPhoneWhitelist(List<String> phoneWhitelist) {
        this.phoneWhitelist = phoneWhitelist;
    }

    public List<String> getOnlineWhitelist() {
        return onlineWhitelist;
    }

    public void setOnlineWhitelist(List<String> onlineWhitelist) {
        this.onlineWhitelist = onlineWhitelist;
    }
}
