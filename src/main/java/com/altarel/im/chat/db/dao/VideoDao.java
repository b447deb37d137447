/*
 * Writes one row per recorded video into the video table, with its owner, path, size, length and
 * creation time.
 */
package com.altarel.im.chat.db.dao;

import android.content.ContentValues;

import com.altarel.im.chat.bean.VideoFile;
import com.altarel.im.chat.db.DatabaseHelper;

/** The recorded videos, kept in the local database. */
public class VideoDao {
    private static final VideoDao instance = new VideoDao();

    public static VideoDao getInstance() {
        return instance;
    }

    public void save(VideoFile video) {
        ContentValues values = new ContentValues();
        values.put("owner_id", video.getOwnerId());
        values.put("file_path", video.getFilePath());
        values.put("file_size", video.getFileSize());
        values.put("file_length", video.getFileLength());
        values.put("create_time", video.getCreateTime());
        // A plain insert: a row the table rejects is not written, and the returned row id is
        // ignored.
        DatabaseHelper.getDatabase().insert("video", null, values);
    }
}
