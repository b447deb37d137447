package com.altarel.im.chat.bean.event;

/**
 * Posted when the user opens the new likes and comments: the number of unread ones left (the red
 * dot's count).
 */
public class MessageEventHongdian {
    /**
     * Zero means no unread likes or comments remain, so the dot can go.
     */
    public final int number;

    public MessageEventHongdian(int number) {
        this.number = number;
    }
}
