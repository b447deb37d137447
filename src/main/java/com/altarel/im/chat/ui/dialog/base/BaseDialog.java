/*
 * Holds shared state for dialogs built from a layout resource. A subclass sets activity and
 * layoutId, then calls inflateContent to build contentView. show then wraps that view in an
 * AlertDialog with the app's dialog background and the outside-touch setting.
 */
package com.altarel.im.chat.ui.dialog.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.altarel.im.R;

/**
 * <p>对话框基类</p>
 */

public abstract class BaseDialog {

    /**
     * 当前activity
     */
    protected Activity activity;

    /**
     * 当前Dialog级别的contentView
     */
    protected View contentView;

    /**
     * 内容布局的id
     */
    protected int layoutId;

    protected AlertDialog dialog;

    /**
     * 默认情况下，点击对话框之外的地方对话框消失
     */
    protected boolean cancelOnTouchOutside = true;

    /**
     * 填充内容
     */
    protected void inflateContent() {
        // A zero layoutId skips inflation and leaves contentView as it was, so a subclass may
        // assign contentView itself.
        if (layoutId != 0) {
            contentView = activity.getLayoutInflater().inflate(layoutId, null);
        }
    }

    /**
     * 显示对话框
     */
    public BaseDialog show() {
        // Each call builds a new AlertDialog and replaces the field, so getDialog returns null
        // before the first show and the newest dialog after it.
        dialog = new AlertDialog.Builder(activity)
                .setView(contentView)
                .create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_style_bg);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return this;
    }

    /**
     * 通过id寻找View
     */
    @SuppressWarnings("unchecked")
    public <T> T findView(int id) {
        // contentView must be set first. The unchecked cast means a wrong target type fails at the
        // caller's assignment.
        return (T) contentView.findViewById(id);
    }

    public String getString(int id) {
        return activity.getString(id);
    }

    public Dialog getDialog() {
        return dialog;
    }
}
