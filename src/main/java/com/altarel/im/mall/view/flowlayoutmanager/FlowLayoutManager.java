package com.altarel.im.mall.view.flowlayoutmanager;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.im.mall.view.flowlayoutmanager.cache.FlowCache;
import com.altarel.im.mall.view.flowlayoutmanager.cache.Line;

/**
 * Lays its items out like words in a paragraph: side by side, starting a new line when the next
 * item would not fit (or when a line holds the most items the options allow). It does not scroll;
 * with auto-measure on, the RecyclerView takes the height of all lines.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    private final LayoutOptions options = new LayoutOptions();
    private FlowHelper helper;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Until the helper exists, onLayoutChildren lays out nothing.
        helper = new FlowHelper(this, view);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every pass detaches all views and then adds a view for every item, visible or not.
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        // Nothing is placed with no items, before attach, or while the content width is not yet
        // known.
        if (count == 0 || helper == null || helper.getContentWidth() <= 0) {
            return;
        }
        // Measure every item and let the cache break them into lines of the content width.
        View[] views = new View[count];
        Point[] sizes = new Point[count];
        for (int i = 0; i < count; i++) {
            views[i] = recycler.getViewForPosition(i);
            addView(views[i]);
            measureChildWithMargins(views[i], 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) views[i].getLayoutParams();
            // Sizes include margins, so line breaking counts them.
            sizes[i] = new Point(getDecoratedMeasuredWidth(views[i]) + lp.leftMargin + lp.rightMargin,
                    getDecoratedMeasuredHeight(views[i]) + lp.topMargin + lp.bottomMargin);
        }
        // A fresh cache each pass, so no line state carries over between layouts.
        FlowCache cache = new FlowCache(options.maxItemsPerLine, helper.getContentWidth());
        cache.insertSizes(0, sizes);

        FlowPosition pos = FlowPosition.wrap(options);
        Point start = helper.getStartPoint(pos);
        int top = start.y;
        int[] lineCounts = cache.getLineItemCounts();
        int index = 0;
        for (int l = 0; l < lineCounts.length; l++) {
            Line line = cache.getLineByIndex(l);
            int x = start.x;
            for (pos.position = 0; pos.position < lineCounts[l]; pos.position++, index++) {
                View view = views[index];
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                int w = sizes[index].x;
                // With RIGHT, x is the line's right edge and items run leftward, so the first item
                // sits rightmost.
                int left = options.alignment == LayoutOptions.Alignment.RIGHT ? x - w : x;
                layoutDecorated(view, left + lp.leftMargin, top + lp.topMargin,
                        left + w - lp.rightMargin, top + lp.topMargin + getDecoratedMeasuredHeight(view));
                x = options.alignment == LayoutOptions.Alignment.RIGHT ? x - w : x + w;
            }
            // Each line advances by its tallest item, margins included.
            top += line.maxHeight;
        }
    }
}
