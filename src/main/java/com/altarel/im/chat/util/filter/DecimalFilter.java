package com.altarel.im.chat.util.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an amount field take digits with one decimal point and at most two decimals.
 */
public class DecimalFilter {
    private static final int DECIMALS = 2;

    public static InputFilter create() {
        return (CharSequence source, int start, int end, Spanned dest, int dstart, int dend) -> {
            // Tests the whole text as it would be after the edit, so pastes and deletions are
            // checked as well as typed keys.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            // "12.34", "", "." and ".5" pass; "12.345" and "1.2.3" do not. Returning "" drops the
            // edit, and null keeps it as typed.
            return result.matches("\\d*(\\.\\d{0," + DECIMALS + "})?") ? null : "";
        };
    }
}
