package com.altarel.slidelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * The adapter of a {@link SlideListView}: each row is a front pane over an optional left and
 * right pane (layout id 0 = none), which show when the front slides aside.
 */
public abstract class SlideBaseAdapter extends BaseAdapter {
    private final Context context;

    public SlideBaseAdapter(Context context) {
        this.context = context;
    }

    public abstract int getFrontLayoutId(int position);

    public abstract int getLeftLayoutId(int position);

    public abstract int getRightLayoutId(int position);

    /** A new row: the panes stacked with the front on top. */
    protected View createConvertView(int position) {
        SlideRow row = new SlideRow(context);
        // The side panes are added before the front. FrameLayout draws children in order, so the
        // front is drawn last and covers them until it slides.
        row.left = pane(row, getLeftLayoutId(position), android.view.Gravity.START);
        row.right = pane(row, getRightLayoutId(position), android.view.Gravity.END);
        row.front = LayoutInflater.from(context).inflate(getFrontLayoutId(position), row, false);
        row.addView(row.front);
        return row;
    }

    private View pane(SlideRow row, int layoutId, int gravity) {
        // With no pane on a side, slideTo caps the front's offset toward that side at 0.
        if (layoutId == 0) {
            return null;
        }
        // Inflating with the row as parent but not attached gives FrameLayout.LayoutParams, which
        // the gravity cast below relies on.
        View pane = LayoutInflater.from(context).inflate(layoutId, row, false);
        ((FrameLayout.LayoutParams) pane.getLayoutParams()).gravity = gravity;
        row.addView(pane);
        return pane;
    }

    /** A row of the list: its front pane slides between the left and right panes. */
    static class SlideRow extends FrameLayout {
        View front;
        View left;
        View right;

        SlideRow(Context context) {
            super(context);
        }

        /** Moves the front by dx from where it was, within the panes' widths. */
        void slideTo(float x) {
            // x is the absolute offset of the front, clamped to [-right width, left width]. E.g.
            // with a right pane 120 wide, x = -200 gives -120.
            float min = right == null ? 0 : -right.getWidth();
            float max = left == null ? 0 : left.getWidth();
            front.setTranslationX(Math.max(min, Math.min(max, x)));
        }

        /** Ends a slide: the front snaps open past half a pane, else shut. */
        void settle() {
            float x = front.getTranslationX();
            // Past half a pane the front opens fully. With a 120 wide right pane, x = -70 snaps to
            // -120 and x = -50 snaps back to 0.
            if (x < 0 && right != null && -x > right.getWidth() / 2f) {
                slideTo(-right.getWidth());
            } else if (x > 0 && left != null && x > left.getWidth() / 2f) {
                slideTo(left.getWidth());
            } else {
                slideTo(0);
            }
        }
    }
}
