/*
 * A horizontal LinearLayout that builds one equal-width text tab per page of a ViewPager's adapter
 * and switches the pager on tap. setViewPager must run first, with an adapter already set on the
 * pager, before setOnPageChangeListener, which registers on that pager. setTabCheckedChanged then
 * colours the tabs.
 */
package com.altarel.im.chat.ui.smarttab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.altarel.im.R;
import com.altarel.im.chat.util.DensityUtil;
import com.altarel.im.chat.util.ThemeManager;

/**
 * A row of tabs, one per page title of a ViewPager: a tap shows that page; the checked tab is
 * drawn in the theme colour.
 */
public class SmartTabLayout extends LinearLayout {
    private ViewPager viewPager;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Existing tabs are removed, so calling setViewPager again rebuilds the row instead of
        // appending.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = DensityUtil.dp2px(getContext(), 8);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            // The loop index is copied into a final local so each tab's lambda keeps its own page.
            final int position = i;
            tab.setOnClickListener(v -> this.viewPager.setCurrentItem(position));
            // Width 0 with weight 1 shares the row equally; for example, three tabs each take a
            // third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** Checks the tab at checkedIndex of the first tabCount tabs. */
    public void setTabCheckedChanged(int tabCount, int checkedIndex) {
        int checkedColor = ThemeManager.getInstance(getContext()).getThemeColor();
        int color = ContextCompat.getColor(getContext(), R.color.unchecked_grey);
        // Bounded by both tabCount and the real child count; a checkedIndex outside that range
        // leaves every tab unchecked and grey.
        for (int i = 0; i < tabCount && i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == checkedIndex);
            tab.setTextColor(i == checkedIndex ? checkedColor : color);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }
}
