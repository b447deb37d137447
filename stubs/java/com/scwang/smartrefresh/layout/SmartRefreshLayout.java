/*
 * Stand-in for SmartRefreshLayout 1.x (not the real library): a layout around one scrolling child;
 * pulling it down from the top by more than a threshold and letting go starts a refresh, which the
 * listener set by setOnRefreshListener hears, until finishRefresh() ends it.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library, no header is drawn; the whole layout shifts down by half the pull. Without a
 * listener, a pull past the threshold starts no refresh. finishRefresh snaps back at once.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener listener;
    private float downY;
    private boolean dragging;
    private boolean refreshing;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the refresh listener. */
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    /** Ends the refresh. */
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        setTranslationY(0);
        return this;
    }

    private int threshold() {
        return (int) (64 * getResources().getDisplayMetrics().density);
    }

    private boolean childAtTop() {
        return getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && ev.getY() - downY > threshold() / 4f && childAtTop()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationY(Math.max(0, dy / 2));
                return true;
            case MotionEvent.ACTION_UP:
                setTranslationY(0);
                if (dy > threshold() && !refreshing && listener != null) {
                    refreshing = true;
                    listener.onRefresh(this);
                }
                dragging = false;
                return true;
            default:
                setTranslationY(0);
                dragging = false;
                return true;
        }
    }
}
