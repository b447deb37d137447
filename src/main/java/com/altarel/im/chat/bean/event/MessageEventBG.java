package com.altarel.im.chat.bean.event;

/** The app went to the background (flag true) or came back (false). */
public class MessageEventBG {
    /**
     * True on going to the background, false on coming back; nothing else is carried.
     */
    public final boolean flag;

    public MessageEventBG(boolean flag) {
        this.flag = flag;
    }
}
