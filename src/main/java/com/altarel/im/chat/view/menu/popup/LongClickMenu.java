package com.altarel.im.chat.view.menu.popup;

/** The menu a long press on a chat message opens, shown under the finger. */
public interface LongClickMenu {
    /**
     * The packetId of the message the menu was opened on.
     */
    String getPacketId();

    /**
     * The horizontal touch position, used to place the menu under the finger.
     */
    void setTouchX(int touchX);

    void dismiss();
}
