/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library; not the real one):
 * a layout around one scrolling view. Pulling down at its top (or up at its bottom) by more than
 * a threshold and letting go starts a refresh that the listener hears, until the matching
 * complete call ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Unlike the library, nothing moves on screen while pulling; no header or footer is drawn, and a
 * refresh only sets the refreshing flag and calls a listener. The complete methods just clear that
 * flag.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    /**
     * Defaults to BOTH, unlike the library, whose default mode is PULL_FROM_START.
     */
    private Mode mode = Mode.BOTH;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private float downY;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener2 = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    public void onPullDownRefreshComplete() {
        refreshing = false;
    }

    public void onPullUpRefreshComplete() {
        refreshing = false;
    }

    private int threshold() {
        return (int) (64 * getResources().getDisplayMetrics().density);
    }

    private boolean canPull(boolean down) {
        boolean allowed = down ? mode == Mode.PULL_FROM_START || mode == Mode.BOTH : mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
        return allowed && !refreshing && !refreshableView.canScrollVertically(down ? -1 : 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        float dy = ev.getY() - downY;
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dy) > threshold() / 4f && canPull(dy > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) > threshold() && canPull(dy > 0)) {
            refreshing = true;
            if (listener != null) {
                listener.onRefresh(this);
            } else if (listener2 != null && dy > 0) {
                listener2.onPullDownToRefresh(this);
            } else if (listener2 != null) {
                listener2.onPullUpToRefresh(this);
            }
        }
        return true;
    }
}
