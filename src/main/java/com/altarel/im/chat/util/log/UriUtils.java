package com.altarel.im.chat.util.log;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/** The file behind a shared Uri: its path (file:) or its display name (content:), or null. */
public class UriUtils {
    public static String getPath(Context context, Uri uri) {
        // A file Uri carries its own path. Any other scheme is asked of its content provider.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // An empty cursor, or a provider that throws, gives null.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
