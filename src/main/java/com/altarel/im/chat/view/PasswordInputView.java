/*
 * EditText limited to digit input shown masked, with a length filter that caps it at six
 * characters.
 */
package com.altarel.im.chat.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A field for a six-digit password; the digits are hidden.
 */
public class PasswordInputView extends AppCompatEditText {
    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // setFilters replaces any filters set from XML with the six-character cap; it limits the
        // length but does not require six digits.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }
}
