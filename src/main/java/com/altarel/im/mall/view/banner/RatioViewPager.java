/*
 * A ViewPager whose height is forced to its measured width times heightRatio divided by
 * widthRatio, which by default is two-thirds of the width.
 */
package com.altarel.im.mall.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class RatioViewPager extends ViewPager {
    private int heightRatio = 2;
    private int widthRatio = 3;

    public RatioViewPager(@NonNull Context context) {
        super(context);
    }

    public RatioViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width of 1080 at 3:2 gives 1080 times 2 divided by 3, so 720 exactly. Integer
        // division drops any remainder, and a widthRatio of zero would divide by zero.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(width * heightRatio / widthRatio, View.MeasureSpec.EXACTLY));
    }

    /**
     * The setters do not request a new layout, so a change takes effect at the next measure pass.
     */
    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
    }

    public void setWidthRatio(int widthRatio) {
        this.widthRatio = widthRatio;
    }
}
