package com.altarel.im.chat.util;

import android.content.Context;
import android.text.TextUtils;

import com.altarel.im.chat.bean.message.ChatMessage;

/** The name of a file message's file: the local file's path, else none. */
public class FileNameUtil {
    public static String getFileName(Context context, ChatMessage message) {
        // Returns the whole stored path, not only its last part; a null or empty path gives null.
        return TextUtils.isEmpty(message.getFilePath()) ? null : message.getFilePath();
    }
}
