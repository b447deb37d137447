package com.altarel.im.chat.xmpp.listener;

import com.altarel.im.chat.bean.message.NewFriendMessage;

/**
 * Told on the main thread of new-friend messages and of changes to one.
 */
public interface NewFriendListener {
    /**
     * Called on the main thread for each listener in turn.
     */
    boolean onNewFriendMessage(NewFriendMessage message);

    /**
     * Told when the state of an existing new-friend message from fromUserId changes.
     */
    void onNewFriendStateChanged(String fromUserId, NewFriendMessage newFriend, int state);
}
