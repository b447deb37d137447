package com.altarel.im.chat.helper;

import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.db.dao.FriendManager;

/**
 * Keeps the local contacts in step after a friendship is made or ended on the server.
 */
public class FriendHelper {
    public static void addFriendExtraOperation(String ownerId, String friendId) {
        // The contact is created only when it is missing, so an existing one keeps its stored
        // data.
        if (FriendManager.getInstance().getFriend(ownerId, friendId) == null) {
            FriendManager.getInstance().createFriend(friendId, null);
        }
        FriendManager.getInstance().updateFriendStatus(ownerId, friendId, Friend.STATUS_FRIEND);
    }

    public static void deleteFriendExtraOperation(String ownerId, String friendId) {
        // Ending a friendship does not delete the contact. It stays, marked as a stranger.
        FriendManager.getInstance().updateFriendStatus(ownerId, friendId, Friend.STATUS_STRANGER);
    }
}
