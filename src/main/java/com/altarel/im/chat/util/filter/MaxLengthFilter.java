package com.altarel.im.chat.util.filter;

import android.text.InputFilter;

/**
 * Keeps a text within the length that the given text names ("8": 8 characters); a text that names
 * no number sets no limit.
 */
public class MaxLengthFilter extends InputFilter.LengthFilter {
    public MaxLengthFilter(String maxLength) {
        super(parse(maxLength));
    }

    private static int parse(String maxLength) {
        try {
            return Integer.parseInt(maxLength);
        } catch (NumberFormatException e) {
            // null, "abc" and " 8" all end up here and set no limit.
            return Integer.MAX_VALUE;
        }
    }
}
