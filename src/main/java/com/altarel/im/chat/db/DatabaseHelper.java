/*
 * Opens the app's SQLite file through one shared SQLiteOpenHelper, which creates five tables when
 * the file is new. getDatabase builds the helper from the current Application, rebuilds it when
 * that Application instance changes, and returns the writable database. The DAOs call getDatabase
 * on each operation rather than keeping a handle.
 */
package com.altarel.im.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altarel.im.MyApplication;

/**
 * The app's local database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "im.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * file.
     */
    private static final int VERSION = 1;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * Synchronized so two threads cannot each build a helper at the same moment.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        Context app = MyApplication.getInstance();
        // A new Application (as each test has) gets a new helper.
        if (instance == null || instance.context != app) {
            instance = new DatabaseHelper(app);
            instance.context = app;
        }
        // The first call creates the file and runs onCreate; SQLiteOpenHelper keeps the opened
        // database, so later calls on the same helper reuse it.
        return instance.getWritableDatabase();
    }

    /**
     * The Application this helper was built for; getDatabase compares it by identity.
     */
    private Context context;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per owner and contact; status and room_flag tell rooms and relationship kinds
        // apart.
        db.execSQL("CREATE TABLE friend (owner_id TEXT NOT NULL, user_id TEXT NOT NULL, nick_name TEXT,"
                + " remark_name TEXT, status INTEGER DEFAULT 0, hiding INTEGER DEFAULT 0,"
                + " room_flag INTEGER DEFAULT 0, PRIMARY KEY (owner_id, user_id))");
        // The key ties a packet id to one owner and peer, so the same packet id can be stored
        // under two peers. The whole message lives in body, and time_send is copied out for
        // sorting.
        db.execSQL("CREATE TABLE chat_message (owner_id TEXT NOT NULL, peer_id TEXT NOT NULL, packet_id TEXT NOT NULL,"
                + " time_send INTEGER, played INTEGER DEFAULT 0, graded INTEGER DEFAULT 0, is_read INTEGER DEFAULT 0, body TEXT,"
                + " PRIMARY KEY (owner_id, peer_id, packet_id))");
        // A member's role defaults to 3; FriendManager.updateOwner writes role 1 for a room's new
        // owner.
        db.execSQL("CREATE TABLE room_member (room_id TEXT NOT NULL, user_id TEXT NOT NULL, user_name TEXT, card_name TEXT,"
                + " role INTEGER DEFAULT 3, PRIMARY KEY (room_id, user_id))");
        db.execSQL("CREATE TABLE new_friend (owner_id TEXT NOT NULL, user_id TEXT NOT NULL, nick_name TEXT, from_user_id TEXT,"
                + " type INTEGER, content TEXT, time_send INTEGER, state INTEGER DEFAULT 0, packet_id TEXT, flag INTEGER DEFAULT 0,"
                + " is_read INTEGER DEFAULT 0, PRIMARY KEY (owner_id, user_id))");
        db.execSQL("CREATE TABLE video (owner_id TEXT, file_path TEXT, file_size INTEGER, file_length INTEGER, create_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
