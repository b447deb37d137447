/*
 * Adds nothing to AppCompatImageView; it only gives avatars a view type of their own for layouts.
 */
package com.altarel.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A contact's avatar.
 */
public class HeadView extends AppCompatImageView {
    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
