package com.altarel.im.chat.util.filter;

import android.text.InputFilter;

/**
 * Limits an amount field to the length of the largest amount the app takes.
 */
public class InputLimitFilter {
    private static final int MAX_LENGTH = 10;

    public static InputFilter create() {
        // Ten characters including the point, for example "9999999.99".
        return new InputFilter.LengthFilter(MAX_LENGTH);
    }
}
