package com.altarel.im.chat.helper;

import android.content.Context;
import android.content.Intent;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.ApiConfig;

/**
 * Shares a link through the system's share sheet, with a title and an image link.
 */
public class LinkShareHelper {
    public static void share(Context context, ApiConfig appConfig, String url, String title, String image) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // The link goes into the text after the title, because some targets ignore the subject. A
        // null title shows as "null".
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
        // context has to be an Activity, because no FLAG_ACTIVITY_NEW_TASK is set.
        context.startActivity(Intent.createChooser(send, context.getString(R.string.share)));
    }
}
