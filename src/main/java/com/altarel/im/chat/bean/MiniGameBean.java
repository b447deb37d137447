package com.altarel.im.chat.bean;

/**
 * A mini game as the server lists it.
 */
public class MiniGameBean {
    public String gameName;
    public String describe;
    public String iconUrl;
    /**
     * Fields are filled by name from the JSON; renaming one breaks parsing.
     */
    public String jumpUrl;
}
