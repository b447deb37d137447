package com.altarel.im.chat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.altarel.im.MyApplication;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.db.DatabaseHelper;
import com.altarel.im.chat.ui.base.ApiConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The signed-in user's contacts, kept in the local database.
 */
public class FriendManager {
    private static final FriendManager instance = new FriendManager();

    public static FriendManager getInstance() {
        return instance;
    }

    private SQLiteDatabase db() {
        return DatabaseHelper.getDatabase();
    }

    public Friend getFriend(String ownerId, String friendId) {
        List<Friend> found = query("owner_id = ? AND user_id = ?", ownerId, friendId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Friends and group rooms, not the blacklisted nor public numbers. */
    public List<Friend> getAllFriends(String ownerId) {
        // Leaves out statuses below STATUS_FRIEND and STATUS_SYSTEM.
        return query("owner_id = ? AND status >= ? AND status != ?", ownerId, String.valueOf(Friend.STATUS_FRIEND), String.valueOf(Friend.STATUS_SYSTEM));
    }

    public List<Friend> getPublicNumbers(String ownerId) {
        return query("owner_id = ? AND status = ?", ownerId, String.valueOf(Friend.STATUS_SYSTEM));
    }

    /** Adds the message as the latest line of the conversation with userId. */
    public void updateLastChatMessage(String ownerId, String userId, ChatMessage message) {
        // packetId is part of the chat_message key, so a missing one is set here on the caller's
        // message (32 hex characters).
        if (message.getPacketId() == null) {
            message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        }
        // A packetId already stored for this conversation is ignored, not overwritten.
        ChatDao.getInstance().saveMessage(ownerId, userId, message);
    }

    /** Counts the conversation with userId as read. */
    public void markUserMessageRead(String ownerId, String userId) {
        ChatDao.getInstance().markRead(ownerId, userId);
    }

    /** Adds or replaces a contact of its owner. */
    public void saveFriend(Friend friend) {
        ContentValues values = new ContentValues();
        values.put("owner_id", friend.getOwnerId());
        values.put("user_id", friend.getUserId());
        values.put("nick_name", friend.getNickName());
        values.put("remark_name", friend.getRemarkName());
        values.put("status", friend.getStatus());
        values.put("hiding", friend.getHiding());
        values.put("room_flag", friend.getRoomFlag());
        // CONFLICT_REPLACE on (owner_id, user_id): the whole row is replaced, and fields that are
        // null on the friend become null.
        db().insertWithOnConflict("friend", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores someone the signed-in user meets (a shop owner, a buyer) as a contact that is not a
     * friend, so a chat can be opened with them; null without a user id.
     */
    public Friend createFriend(String userId, String nickName) {
        if (TextUtils.isEmpty(userId)) {
            // A null or empty id stores nothing.
            return null;
        }
        Friend friend = new Friend();
        friend.setOwnerId(ApiConfig.getInstance(MyApplication.getInstance()).getSelf().getUserId());
        friend.setUserId(userId);
        friend.setNickName(nickName);
        // saveFriend replaces any row already kept for this user, so an existing contact takes
        // this status and name.
        friend.setStatus(Friend.STATUS_STRANGER);
        saveFriend(friend);
        return friend;
    }

    public void updateFriendStatus(String ownerId, String userId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Changes nothing when the contact isn't stored; no row is added.
        db().update("friend", values, "owner_id = ? AND user_id = ?", new String[]{ownerId, userId});
    }

    /** Stores the new owner of the group room (its members keep the roles). */
    public void updateOwner(String ownerId, String groupId, String newOwnerId) {
        // Only the new owner's member role becomes 1; the room's friend row is left unchanged.
        RoomMemberManager.getInstance().updateRoomMemberRole(groupId, newOwnerId, 1);
    }

    private List<Friend> query(String where, String... args) {
        List<Friend> friends = new ArrayList<>();
        // Sorted by nick_name; in SQLite, rows without one come first.
        try (Cursor c = db().query("friend", null, where, args, null, null, "nick_name")) {
            while (c.moveToNext()) {
                Friend f = new Friend();
                f.setOwnerId(c.getString(c.getColumnIndexOrThrow("owner_id")));
                f.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                f.setNickName(c.getString(c.getColumnIndexOrThrow("nick_name")));
                f.setRemarkName(c.getString(c.getColumnIndexOrThrow("remark_name")));
                f.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
                f.setHiding(c.getInt(c.getColumnIndexOrThrow("hiding")));
                f.setRoomFlag(c.getInt(c.getColumnIndexOrThrow("room_flag")));
                friends.add(f);
            }
        }
        return friends;
    }
}
