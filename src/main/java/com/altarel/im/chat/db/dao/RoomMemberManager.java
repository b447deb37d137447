/*
 * Keeps the members of each group room in the local table room_member, by room id and user id.
 * saveMembers replaces a room's whole list from a fastjson array. The readers share one private
 * query that maps rows to RoomMember objects sorted by card name. A member's role can be changed
 * on its own without reloading the list.
 */
package com.altarel.im.chat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.altarel.im.chat.bean.RoomMember;
import com.altarel.im.chat.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the user's group rooms (room id = the room's jid), kept in the local database;
 * the IM sign-in brings them.
 */
public class RoomMemberManager {
    private static final RoomMemberManager instance = new RoomMemberManager();

    public static RoomMemberManager getInstance() {
        return instance;
    }

    private SQLiteDatabase db() {
        return DatabaseHelper.getDatabase();
    }

    /** Replaces the room's members with the server's list ({userId, nickName, role}). */
    public void saveMembers(String roomId, JSONArray members) {
        // Old members are removed first, so one who has left the room does not survive a reload. A
        // null or empty array leaves the room with no stored members.
        db().delete("room_member", "room_id = ?", new String[]{roomId});
        for (int i = 0; members != null && i < members.size(); i++) {
            JSONObject m = members.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("room_id", roomId);
            values.put("user_id", m.getString("userId"));
            values.put("user_name", m.getString("nickName"));
            // The card name starts as the nickname, the same value as user_name.
            values.put("card_name", m.getString("nickName"));
            // getIntValue gives 0 when role is missing.
            values.put("role", m.getIntValue("role"));
            db().insertWithOnConflict("room_member", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public RoomMember getMember(String roomId, String userId) {
        List<RoomMember> found = query("room_id = ? AND user_id = ?", roomId, userId);
        // Null when no row matches; if several match, the first by card name is returned.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The room's members other than the signed-in user. */
    public List<RoomMember> getRoomMembers(String roomId, String selfId) {
        return query("room_id = ? AND user_id != ?", roomId, selfId);
    }

    public void updateRoomMemberRole(String roomId, String userId, int role) {
        ContentValues values = new ContentValues();
        values.put("role", role);
        db().update("room_member", values, "room_id = ? AND user_id = ?", new String[]{roomId, userId});
    }

    private List<RoomMember> query(String where, String... args) {
        List<RoomMember> members = new ArrayList<>();
        // Rows are sorted by card_name; a missing column makes getColumnIndexOrThrow throw.
        try (Cursor c = db().query("room_member", null, where, args, null, null, "card_name")) {
            while (c.moveToNext()) {
                RoomMember m = new RoomMember();
                m.setRoomId(c.getString(c.getColumnIndexOrThrow("room_id")));
                m.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
                m.setUserName(c.getString(c.getColumnIndexOrThrow("user_name")));
                m.setCardName(c.getString(c.getColumnIndexOrThrow("card_name")));
                m.setRole(c.getInt(c.getColumnIndexOrThrow("role")));
                members.add(m);
            }
        }
        return members;
    }
}
