package com.altarel.im.chat.util;

import android.text.TextUtils;

import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;

import java.util.Locale;

/** Texts of messages, of durations and of money amounts. */
public class MoneyFormatter {
    /** The message as one line of text: its content, or the name of its kind. */
    public static String format(ChatMessage message) {
        // Images (2) and files (9) always show the name of their kind, even when they have
        // content.
        if (!TextUtils.isEmpty(message.getContent()) && message.getType() != 2 && message.getType() != 9) {
            return message.getContent();
        }
        int type = message.getType();
        // 2 is an image, 6 a video, 9 a file and 42 a meeting invite; any other type shows the
        // text for unknown.
        int res = type == 2 ? R.string.msg_image : type == 6 ? R.string.msg_video : type == 9 ? R.string.chat_file
                : type == 42 ? R.string.type_meeting_invite_bottom : R.string.msg_unknown;
        return MyApplication.getInstance().getString(res);
    }

    /** With the sender's name in front when withName. */
    public static String format(ChatMessage message, boolean withName) {
        // With the name the result reads "name: text".
        return withName ? message.getFromUserName() + ": " + format(message) : format(message);
    }

    /** One line: line breaks become spaces. */
    public static String formatContent(String content) {
        // null gives "", so callers need no check.
        return content == null ? "" : content.replace('\n', ' ').trim();
    }

    /** Seconds as m:ss (or h:mm:ss). */
    public static String formatDuration(int seconds) {
        // Multiplies in long, since a large number of seconds times 1000 would overflow int.
        return formatElapsed(seconds * 1000L);
    }

    public static String formatElapsed(long millis) {
        long s = millis / 1000;
        // 59 s gives "00:59" and 3725 s gives "1:02:05"; hours have no leading zero.
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** Money with two decimals. */
    public static String format(double money) {
        // Locale.US always writes '.' as the decimal point, which parse reads back: 2.5 gives
        // "2.50".
        return String.format(Locale.US, "%.2f", money);
    }

    /** The typed amount; 0 where the text is not one (empty, "."). */
    public static double parse(String money) {
        try {
            return Double.parseDouble(money);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
