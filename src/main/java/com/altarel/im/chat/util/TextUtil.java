package com.altarel.im.chat.util;

import android.text.SpannableString;

/** Chat text as it is drawn. */
public class TextUtil {
    /** The text as a spannable; small (true) is the size of preview lines, which draw plain. */
    public static CharSequence toSpannable(String text, boolean small) {
        // null becomes an empty text, so callers need no check.
        return new SpannableString(text == null ? "" : text);
    }
}
