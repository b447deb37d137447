/*
 * A banner of images whose pager keeps a fixed width-to-height ratio, with a dots indicator and a
 * text showing the current page out of the total. All setup is in initAttributes, run by every
 * constructor. It reads the XML attributes, inflates the layout, wires up the adapter, dots and
 * page listener, and can start an auto-scroll loop. setData pushes new URLs and resets the dots
 * and index text. Detaching from the window stops auto-scroll for good.
 */
package com.altarel.im.mall.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.altarel.im.R;
import com.google.android.material.tabs.TabLayout;

import java.util.Collection;

public class BannerView extends FrameLayout {
    private RatioViewPager viewPager;
    private TabLayout dotsTab;
    private BannerPagerAdapter adapter;
    private TextView indexText;
    /**
     * Null when the autoScroll attribute is false or after detaching, and in both cases
     * setAutoScrollTime does nothing.
     */
    @Nullable
    private AutoScrollHandler autoScrollHandler;


    public BannerView(Context context) {
        super(context);
        initAttributes(null);
    }

    public BannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public BannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public BannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // With null attrs, as from the single-argument constructor, every value below falls back
        // to its default.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BannerView);
        boolean autoScroll = typedArray.getBoolean(R.styleable.BannerView_autoScroll, false);
        int timeInMs = typedArray.getInteger(R.styleable.BannerView_autoScrollTime, AutoScrollHandler.DEFAULT_INTERVAL);
        int widthRatio = typedArray.getInteger(R.styleable.BannerView_widthRatio, 0);
        int heightRatio = typedArray.getInteger(R.styleable.BannerView_heightRatio, 0);
        // If either ratio is missing or zero, both reset to 3:2. For example, widthRatio 16 with
        // no heightRatio becomes 3:2. This keeps a zero divisor out of RatioViewPager's measure.
        if (widthRatio == 0 || heightRatio == 0) {
            widthRatio = 3;
            heightRatio = 2;
        }
        // Inflating with this view as root attaches the layout's children directly to the
        // FrameLayout.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.mail_banner, this);
        viewPager = rootView.findViewById(R.id.viewpager);
        viewPager.setHeightRatio(heightRatio);
        viewPager.setWidthRatio(widthRatio);
        adapter = new BannerPagerAdapter(getContext());
        viewPager.setAdapter(adapter);
        dotsTab = rootView.findViewById(R.id.tabDots);
        // With autoRefresh false, the dots do not follow adapter changes on their own, so setData
        // sets them up again.
        dotsTab.setupWithViewPager(viewPager, false);
        if (autoScroll) {
            autoScrollHandler = new AutoScrollHandler(viewPager);
            autoScrollHandler.setInterval(timeInMs);
            // The first switch happens one interval after creation, and the handler requeues
            // itself from then on.
            autoScrollHandler.sendEmptyMessageDelayed(AutoScrollHandler.MSG_SWITCH, timeInMs);
        }
        indexText = rootView.findViewById(R.id.tvIndex);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Shows the page number counting from 1. The second of five pages is formatted
                // with 2 and 5.
                indexText.setText(getContext().getString(R.string.mall_banner_index, position + 1, adapter.getCount()));
            }
        });
        typedArray.recycle();
    }

    public void setTextIndexShow(boolean show) {
        if (show) {
            indexText.setVisibility(VISIBLE);
        } else {
            indexText.setVisibility(GONE);
        }
    }

    public void setDotIndexShow(boolean show) {
        if (show) {
            dotsTab.setVisibility(VISIBLE);
        } else {
            dotsTab.setVisibility(GONE);
        }
    }

    /**
     * The index text is reset to page 1 of the new count. An empty collection gives 1 of 0.
     */
    public void setData(Collection<String> urls) {
        adapter.setUrls(urls);
        dotsTab.setupWithViewPager(viewPager, false);
        indexText.setText(getContext().getString(R.string.mall_banner_index, 1, adapter.getCount()));
    }

    /**
     * Clears all queued messages before requeuing, so the new interval applies at once. For
     * example, 5000 gives the next switch after 5 seconds and then one every 5 seconds.
     */
    public void setAutoScrollTime(long time) {
        if (autoScrollHandler != null) {
            autoScrollHandler.setInterval(time);
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler.sendEmptyMessageDelayed(AutoScrollHandler.MSG_SWITCH, time);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the messages stops the loop. Nulling the field means auto-scroll does not
        // restart if the view is attached again.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler = null;
        }
        super.onDetachedFromWindow();

    }
}
