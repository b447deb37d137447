/*
 * A rounded image view whose height is always derived from its measured width and a fixed
 * width-to-height ratio read from XML, defaulting to square.
 */
package com.altarel.im.mall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.altarel.im.R;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 按固定长宽比例显示的ImageView
 */
public class RatioImageView extends RoundedImageView {
    private int widthRatio;
    private int heightRatio;

    public RatioImageView(Context context) {
        super(context);
        readStyle(null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyle(attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyle(attrs);
    }

    private void readStyle(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        widthRatio = ta.getInteger(R.styleable.RatioImageView_widthRatio, 0);
        heightRatio = ta.getInteger(R.styleable.RatioImageView_heightRatio, 0);
        // If either ratio is missing or zero, both fall back to 1, which gives a square image.
        if (widthRatio == 0 || heightRatio == 0) {
            widthRatio = 1;
            heightRatio = 1;
        }
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // With a ratio of 16:9 and a width of 320, the height is 9 * 320 / 16 = 180. Integer
        // division truncates, and the parent's height spec is ignored.
        int height = heightRatio * width / widthRatio;
        super.setMeasuredDimension(width, height);
    }

    /**
     * Takes effect on the next measure pass. Neither setter requests a new layout.
     */
    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
    }

    public void setWidthRatio(int widthRatio) {
        this.widthRatio = widthRatio;
    }
}
