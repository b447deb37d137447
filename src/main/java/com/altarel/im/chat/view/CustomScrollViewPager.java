package com.altarel.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the pay / receive screen.
 */
public class CustomScrollViewPager extends ViewPager {
    /**
     * Behaves as a plain ViewPager; only the XML constructor exists.
     */
    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
