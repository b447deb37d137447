/*
 * Computes the padded edges of a RecyclerView's layout area and decides when an item in a flow
 * layout must start a new line. The static needsNewLine first checks the per-line item limit from
 * LayoutOptions. It then checks width, where right-aligned lines grow leftward toward the start
 * edge and all other lines grow rightward toward the end edge. getStartPoint picks the top corner
 * where the first line begins for the chosen alignment.
 */
package com.altarel.im.mall.view.flowlayoutmanager;

import android.graphics.Point;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 流式布局辅助工具，主要实现找到流式布局中的几个边框
 */
public class FlowHelper {
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;

    public FlowHelper(RecyclerView.LayoutManager layoutManager, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    public static boolean hasItemLimit(LayoutOptions options) {
        // Zero or a negative value means there is no per-line item limit.
        return options.maxItemsPerLine > 0;
    }

    /*
     * 判断当前 item 是否需要换行
     */
    public static boolean needsNewLine(int position, int extremity, int maxStart, int maxEnd,
                                        FlowPosition pos) {
        // pos.position counts the items already placed on the current line. With a limit of 3, the
        // fourth item sees 3 and wraps, however much width is left.
        if (hasItemLimit(pos.options) && pos.position == pos.options.maxItemsPerLine) {
            return true;
        }
        switch (pos.options.alignment) {
            case RIGHT:
                // For RIGHT, position is the right edge and the line grows leftward. For example,
                // position 100 with extremity 60 gives 40, which wraps if maxStart is 50.
                return position - extremity < maxStart;
            default:
                // Example: position 250 plus width 80 gives 330, which exceeds a maxEnd of 300, so
                // the item wraps.
                return position + extremity > maxEnd;
        }
    }

    /*
     * 获取左边界的最大偏移量
     */
    public int getLeftBoundary() {
        return recyclerView.getPaddingLeft();
    }

    /*
     * 获取右边界的最大偏移量
     */
    public int getRightBoundary() {
        return layoutManager.getWidth() - layoutManager.getPaddingRight();
    }

    /*
     * 获取左右边界之间的内容宽度
     */
    public int getContentWidth() {
        return getRightBoundary() - getLeftBoundary();
    }

    /*
     * 获取上面的最大位移
     */
    public int getTopBoundary() {
        return layoutManager.getPaddingTop();
    }

    /*
     * 获取底部的最大位移
     */
    public int getBottomBoundary() {
        return layoutManager.getHeight() - layoutManager.getPaddingBottom();
    }

    public Point getStartPoint(FlowPosition pos) {
        switch (pos.options.alignment) {
            case RIGHT:
                // Right-aligned lines start at the right padded edge and fill leftward.
                return new Point(getRightBoundary(), getTopBoundary());
            default:
                return new Point(getLeftBoundary(), getTopBoundary());
        }
    }

}
