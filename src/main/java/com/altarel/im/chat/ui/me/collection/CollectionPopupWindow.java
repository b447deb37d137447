/*
 * Builds a popup menu whose rows are the LinearLayout children of an inflated layout. The delete
 * and report rows are optional, row text is white, and all rows are stretched to the widest one.
 * Every setter rebuilds the whole content so the current flags and click listener are applied
 * together. Setting the click listener also gives the popup a transparent background and dims the
 * host activity window to 70% opacity, which dismissing restores to full.
 */
package com.altarel.im.chat.ui.me.collection;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altarel.im.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionPopupWindow extends PopupWindow {

    /**
     * The delete row starts hidden and the report row starts shown until the setters change them.
     */
    private boolean showDelete;
    private boolean showReport=true;
    private final LayoutInflater inflater;
    private View.OnClickListener clickListener;
    /**
     * Must be an Activity, because the window dimming casts it.
     */
    private Context context;

    public CollectionPopupWindow(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        buildContent();
    }

    public void setDeleteVisible(boolean showDelete) {
        this.showDelete = showDelete;
        buildContent();
    }

    public void setReportVisible(boolean showReport) {
        this.showReport = showReport;
        buildContent();
    }

    /**
     * The listener is stored before rebuilding so every row receives it; later setter calls keep
     * it because buildContent reads the field.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
        buildContent();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        WindowManager.LayoutParams wl = ((Activity)context).getWindow().getAttributes();
        wl.alpha = 0.7f;
        ((Activity)context).getWindow().setAttributes(wl);
    }

    /**
     * Each call inflates a fresh layout and replaces the content view, so earlier row views are
     * discarded.
     */
    public void buildContent() {
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.popu_public_message, null);
        content.findViewById(R.id.llDelete).setVisibility(showDelete ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.llReport).setVisibility(showReport ? View.VISIBLE : View.GONE);
        ColorStateList stateList = ColorStateList.valueOf(0xFFFFFFFF);
        List<Integer> widths = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            if (view instanceof LinearLayout) {
                // Rows are measured without limits to get their natural width; rows hidden above
                // are measured and counted too.
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                widths.add(view.getMeasuredWidth());
                LinearLayout item = (LinearLayout) view;
                item.setOnClickListener(clickListener);
                for (int j = 0; j < item.getChildCount(); j++) {
                    View child = item.getChildAt(j);
                    if (!(child instanceof ImageView) && child instanceof TextView) {
                        // 修改文字颜色
                        ((TextView) child).setTextColor(stateList);
                    }
                }
            }
        }
        // Needs at least one LinearLayout row, since Collections.max throws on an empty list.
        // Example: widths 120, 180 and 150 make every row 180 wide.
        int maxWidth = Collections.max(widths);
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            if (view instanceof LinearLayout) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                lp.width = maxWidth;
                view.setLayoutParams(lp);
            }
        }
        //设置弹出窗口的View
        setContentView(content);
        //设置弹出窗口的宽
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        //设置弹出窗口的高
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        //设置弹出窗口可获取焦点
        setFocusable(true);
        //设置弹出窗口外部可触摸
        setOutsideTouchable(true);
        //设置动画效果
        setAnimationStyle(R.style.Buttom_Popwindow);

        // Dismissal resets the activity window alpha to 1, undoing the dimming applied in
        // setItemClickListener.
        setOnDismissListener(() -> restoreWindowAlpha());
    }

    private void restoreWindowAlpha() {
        WindowManager.LayoutParams wl = ((Activity)context).getWindow().getAttributes();
        wl.alpha = 1f;
        ((Activity)context).getWindow().setAttributes(wl);
    }
}
