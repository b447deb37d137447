/*
 * RecyclerView decoration that reserves space after each item except the adapter's last one and
 * paints the set drawable into that space. getItemOffsets and onDraw agree on the geometry:
 * orientation 1 puts a strip of the drawable's intrinsic height under the item, and any other
 * value puts a strip of its intrinsic width to its right. Until setDrawable gives a non-null
 * drawable, nothing is reserved or drawn.
 */
package com.altarel.im.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider drawable after each row but the last (orientation 1: below, 0: to the right).
 */
public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {
    private final int orientation;
    /**
     * Null until setDrawable is called; the constructor's context is not kept.
     */
    private Drawable divider;

    public DividerItemDecoration2(Context context, int orientation) {
        this.orientation = orientation;
    }

    public void setDrawable(Drawable drawable) {
        divider = drawable;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Compares the adapter position with the item count, so the last item gets no gap; with 5
        // items, position 4 gets an empty rect.
        if (divider == null || parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.setEmpty();
        } else if (orientation == 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Same last-item test as getItemOffsets, so no strip is painted where no space was
            // reserved.
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            if (orientation == 1) {
                // Fills exactly the gap reserved below the child: from its bottom edge down by the
                // intrinsic height, across the child's width.
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + divider.getIntrinsicHeight());
            } else {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + divider.getIntrinsicWidth(), child.getBottom());
            }
            divider.draw(c);
        }
    }
}
