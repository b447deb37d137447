/*
 * Stores and reads new-friend messages in the local SQLite table new_friend, using the database
 * that DatabaseHelper hands out on each call. Writes go through saveMessageWithFlag, which sets
 * the read mark from the flag. updateState and updateLastContent act only on rows owned by the
 * signed-in user, whose id is read from ApiConfig at call time, while reading and read-marking
 * take the owner id from the caller. The one shared instance holds no state of its own, so all
 * data lives in the table.
 */
package com.altarel.im.chat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.altarel.im.MyApplication;
import com.altarel.im.chat.bean.message.NewFriendMessage;
import com.altarel.im.chat.db.DatabaseHelper;
import com.altarel.im.chat.ui.base.ApiConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The new-friend messages of the signed-in user, kept in the local database: the latest one with
 * each other user, its state, and whether it is read.
 */
public class MessageDao {
    /**
     * Created when the class loads and shared by every caller.
     */
    private static final MessageDao instance = new MessageDao();

    public static MessageDao getInstance() {
        return instance;
    }

    private SQLiteDatabase db() {
        return DatabaseHelper.getDatabase();
    }

    /**
     * Looked up on each call, so after a user switch the updates below act on the new user's rows.
     */
    private static String selfId() {
        return ApiConfig.getInstance(MyApplication.getInstance()).getSelf().getUserId();
    }

    public void saveMessage(NewFriendMessage message) {
        // Flag 0 stores the message as unread.
        saveMessageWithFlag(message, 0);
    }

    /** Stores the message as the latest with its user; flag 2 marks one the user sent. */
    public void saveMessageWithFlag(NewFriendMessage message, int flag) {
        ContentValues values = new ContentValues();
        values.put("owner_id", message.getOwnerId());
        values.put("user_id", message.getUserId());
        values.put("nick_name", message.getNickName());
        values.put("from_user_id", message.getFromUserId());
        values.put("type", message.getType());
        values.put("content", message.getContent());
        values.put("time_send", message.getTimeSend());
        values.put("state", message.getState());
        values.put("packet_id", message.getPacketId());
        values.put("flag", flag);
        // The read mark follows the flag: flag 2 gives is_read 1, and any other flag, 0 included,
        // gives 0, so only messages of the first kind start out as seen.
        values.put("is_read", flag == 2 ? 1 : 0);
        // When the table's constraints make the new row clash with a stored one, the stored row is
        // deleted and this one inserted, so saving again also resets flag and is_read.
        db().insertWithOnConflict("new_friend", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Newest first. */
    public List<NewFriendMessage> getNewFriendMessages(String ownerId) {
        List<NewFriendMessage> messages = new ArrayList<>();
        // The flag and is_read columns are not copied into the returned objects. An owner with no
        // rows gives an empty list, and try-with-resources closes the cursor.
        try (Cursor c = db().query("new_friend", null, "owner_id = ?", new String[]{ownerId}, null, null, "time_send DESC")) {
            while (c.moveToNext()) {
                NewFriendMessage m = new NewFriendMessage();
                m.setOwnerId(c.getString(c.getColumnIndexOrThrow("owner_id")));
                m.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                m.setNickName(c.getString(c.getColumnIndexOrThrow("nick_name")));
                m.setFromUserId(c.getString(c.getColumnIndexOrThrow("from_user_id")));
                m.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                m.setContent(c.getString(c.getColumnIndexOrThrow("content")));
                m.setTimeSend(c.getLong(c.getColumnIndexOrThrow("time_send")));
                m.setState(c.getInt(c.getColumnIndexOrThrow("state")));
                m.setPacketId(c.getString(c.getColumnIndexOrThrow("packet_id")));
                messages.add(m);
            }
        }
        return messages;
    }

    /** Sets the state of the signed-in user's message with userId. */
    public void updateState(String userId, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // Changes nothing when the signed-in user has no row for userId.
        db().update("new_friend", values, "owner_id = ? AND user_id = ?", new String[]{selfId(), userId});
    }

    public void updateLastContent(String userId, String content, long timeSend) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("time_send", timeSend);
        db().update("new_friend", values, "owner_id = ? AND user_id = ?", new String[]{selfId(), userId});
    }

    /**
     * Marks all of the owner's rows read at once; there is no mark for a single message.
     */
    public void markNewFriendRead(String ownerId) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        db().update("new_friend", values, "owner_id = ?", new String[]{ownerId});
    }

    /** Clears the unread count of the new-friend badge: every message of the owner counts as seen. */
    public void resetNewFriendUnread(String ownerId) {
        markNewFriendRead(ownerId);
    }
}
