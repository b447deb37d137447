package com.altarel.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field (the clear button is left out: nothing calls it).
 */
public class ClearEditText extends AppCompatEditText {
    /**
     * Only the inflation constructor exists.
     */
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
