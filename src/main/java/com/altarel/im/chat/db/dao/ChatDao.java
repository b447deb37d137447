/*
 * Stores, reads and flags one user's chat messages in the chat_message table, keyed by owner, peer
 * and packet id. Each message is kept as JSON text in body, and reads rebuild ChatMessage objects
 * from that text. time_send is copied into its own column so queries can sort on it. Each call
 * fetches the database through DatabaseHelper.getDatabase, and ChatDao keeps no state of its own.
 */
package com.altarel.im.chat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat messages of the signed-in user (owner), one conversation per peer (a user or a room),
 * kept in the local database as their JSON form.
 */
public class ChatDao {
    private static final ChatDao instance = new ChatDao();
    /**
     * Selects one message; the arguments must come in the order owner, peer, packet id.
     */
    private static final String WHERE = "owner_id = ? AND peer_id = ? AND packet_id = ?";

    public static ChatDao getInstance() {
        return instance;
    }

    private SQLiteDatabase db() {
        return DatabaseHelper.getDatabase();
    }

    /** Stores the message unless one with its packetId is stored already; true when stored. */
    public boolean saveMessage(String ownerId, String peerId, ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("owner_id", ownerId);
        values.put("peer_id", peerId);
        values.put("packet_id", message.getPacketId());
        values.put("time_send", message.getTimeSend());
        values.put("body", message.toJsonString());
        // On an existing owner, peer and packet id, IGNORE skips the insert and returns -1. Saving
        // the same packet twice therefore keeps the first copy and returns false the second time.
        return db().insertWithOnConflict("chat_message", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /** Writes the message's changed fields over its stored form. */
    public void updateMessage(String ownerId, String peerId, ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("body", message.toJsonString());
        // Only body is rewritten, so time_send, and with it the message's sort place, stays as
        // first saved. A message that was never saved changes no row.
        db().update("chat_message", values, WHERE, new String[]{ownerId, peerId, message.getPacketId()});
    }

    public void deleteMessage(String ownerId, String peerId, String packetId) {
        db().delete("chat_message", WHERE, new String[]{ownerId, peerId, packetId});
    }

    public ChatMessage getMessage(String ownerId, String peerId, String packetId) {
        // Returns null when no row matches.
        List<ChatMessage> found = query(WHERE, ownerId, peerId, packetId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The conversation, oldest first. */
    public List<ChatMessage> getMessages(String ownerId, String peerId) {
        return query("owner_id = ? AND peer_id = ?", ownerId, peerId);
    }

    /** Counts every message of the conversation as read. */
    public void markRead(String ownerId, String peerId) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // Sets is_read on every row of the conversation in one update, whether or not a row was
        // already read.
        db().update("chat_message", values, "owner_id = ? AND peer_id = ?", new String[]{ownerId, peerId});
    }

    public void markPlayed(String ownerId, String peerId, String packetId) {
        setFlag("played", true, ownerId, peerId, packetId);
    }

    public void markGraded(String ownerId, String peerId, String packetId, boolean graded) {
        setFlag("graded", graded, ownerId, peerId, packetId);
    }

    /**
     * Stores the boolean as 1 or 0 in the named column; the column names come only from markPlayed
     * and markGraded.
     */
    private void setFlag(String column, boolean on, String ownerId, String peerId, String packetId) {
        ContentValues values = new ContentValues();
        values.put(column, on ? 1 : 0);
        db().update("chat_message", values, WHERE, new String[]{ownerId, peerId, packetId});
    }

    private List<ChatMessage> query(String where, String... args) {
        List<ChatMessage> messages = new ArrayList<>();
        // Rows are sorted by time_send and then rowid, so two messages with the same send time
        // come back in insertion order. Only body is read, so the played, graded and is_read
        // columns do not reach the returned objects.
        try (Cursor c = db().query("chat_message", new String[]{"body"}, where, args, null, null, "time_send, rowid")) {
            while (c.moveToNext()) {
                messages.add(new ChatMessage(c.getString(0)));
            }
        }
        return messages;
    }
}
