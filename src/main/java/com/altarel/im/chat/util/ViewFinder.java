package com.altarel.im.chat.util;

import android.view.View;

/**
 * Finds a view inside a list row.
 */
public class ViewFinder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View row, int id) {
        // The cast is unchecked: a wrong T fails with a ClassCastException at the caller's
        // assignment, not here. A missing id gives null.
        return (T) row.findViewById(id);
    }
}
