/*
 * Sets each grid cell's left, right, top and bottom offsets so that cells in a RecyclerView grid
 * are separated by a fixed gap, with the same gap optionally kept around the outer edge. The
 * column is the adapter position modulo the column count, so the offsets fit a layout that fills
 * each row left to right with one cell per item.
 */
package com.altarel.im.mall.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格布局的间距工具
 * */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    //列数
    private int spanCount;
    //间距大小
    private int spacing;
    //是否需要边缘间距
    private boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            //计算间距公式 第n列 左侧间距 = i(间距) - n * i(间距) /sp(列数) 中间间距=（n+1）*i（间距）/sp（列数）
            outRect.left = spacing - column * spacing / spanCount;
            // Example with 3 columns, spacing 30 and edges on: column 0 gets left 30 and right 10,
            // column 1 gets 20 and 20, column 2 gets 10 and 30. Each inner gap is 10 plus 20, so
            // 30, the same as the outer edges.
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) { // top edge 第一行上侧间距=i间距
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Example with 3 columns and spacing 30: column 0 gets left 0 and right 20, column 1
            // gets 10 and 10, column 2 gets 20 and 0. Inner gaps still sum to 30, and the outer
            // edges get nothing.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Only rows after the first get a top gap, so nothing is added above the first row.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
