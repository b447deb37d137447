/*
 * Tracks each touch to decide whether the finger drags a row sideways or scrolls the list. handle
 * runs from both onInterceptTouchEvent and onTouchEvent. On down it finds the touched row and
 * shuts any other open row. On move it starts a slide once the drag is mostly sideways. On up or
 * cancel it settles the row and remembers it as open if it stayed out.
 */
package com.altarel.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows (from a {@link SlideBaseAdapter}) slide sideways under the finger to show
 * their side panes, such as a delete button; one row is open at a time.
 */
public class SlideListView extends ListView {
    /**
     * How far in pixels the finger must travel sideways before a slide starts.
     */
    private final int touchSlop;
    private SlideBaseAdapter.SlideRow touched;
    /**
     * The row left open after the last slide, or null. It is shut when a later touch lands on a
     * different row.
     */
    private SlideBaseAdapter.SlideRow open;
    private float downX;
    private float downY;
    /**
     * The front pane's offset at touch down, so an already open row drags on from where it sits.
     */
    private float startX;
    private boolean sliding;

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs here too so the list sees every down and move, even those its children go on to
        // handle.
        handle(ev);
        // Once sliding starts, the list takes the following events away from the row's children.
        return sliding || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (handle(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Follows a sideways drag of a row; true while the row is sliding. */
    private boolean handle(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                int position = pointToPosition((int) downX, (int) downY);
                // pointToPosition gives an adapter position; subtracting the first visible
                // position gives the child index.
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                touched = child instanceof SlideBaseAdapter.SlideRow ? (SlideBaseAdapter.SlideRow) child : null;
                if (open != null && open != touched) {
                    open.slideTo(0);
                    open = null;
                }
                startX = touched == null ? 0 : touched.front.getTranslationX();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // With a slop of 16, dx 20 and dy 5 starts a slide, while dx 20 and dy 30 does
                // not, so the list scrolls instead.
                if (!sliding && touched != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    sliding = true;
                    // Keeps the parents from taking the rest of this gesture.
                    requestDisallowInterceptTouchEvent(true);
                }
                if (sliding) {
                    touched.slideTo(startX + dx);
                }
                return sliding;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    touched.settle();
                    // The row counts as open only if settle left the front out; a snap back to 0
                    // clears it.
                    open = touched.front.getTranslationX() != 0 ? touched : null;
                    sliding = false;
                    return true;
                }
                return false;
            default:
                return sliding;
        }
    }
}
