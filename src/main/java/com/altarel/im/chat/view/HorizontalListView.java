/*
 * AdapterView that lays out every item of its ListAdapter in one left-to-right row on each layout
 * pass, centered vertically with a 6dp gap between items. A DataSetObserver registered on the
 * adapter turns data changes into requestLayout, so the row is rebuilt from the adapter. Items are
 * recreated with a null convertView on each pass, and each gets a click listener that reports
 * performItemClick with its position and id.
 */
package com.altarel.im.chat.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of an adapter's views side by side (left to right); a tap on one is an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * One shared instance, so the same object can be unregistered from the old adapter in
     * setAdapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the previous adapter first, so its changes stop triggering layouts of
        // this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are discarded and rebuilt on every layout, so any state held in an item view is
        // lost.
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int x = 0;
        int height = bottom - top;
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                // A view without params gets wrap-content width and the full row height.
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            }
            addViewInLayout(child, -1, lp, true);
            // A positive width is measured exactly, and wrap or match width is measured
            // unspecified so the item takes its natural width; the height is exact, using the
            // param's positive height or else the row height.
            child.measure(lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(lp.height > 0 ? lp.height : height, MeasureSpec.EXACTLY));
            // Centers the child vertically; a 100px row and a 60px child give y = 20.
            int y = (height - child.getMeasuredHeight()) / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            final int position = i;
            child.setOnClickListener(v -> performItemClick(v, position, adapter.getItemId(position)));
            // The next item starts after this one plus 6dp in pixels; at density 2.0 that gap is
            // 12px.
            x += child.getMeasuredWidth() + (int) (6 * getResources().getDisplayMetrics().density);
        }
        invalidate();
    }
}
