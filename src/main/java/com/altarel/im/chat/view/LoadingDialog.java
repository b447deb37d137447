/*
 * Shows the dialog_loading layout in an AlertDialog built once in the constructor. showDialog
 * displays it as a 120x120 dp window with no background dim, cancelable by Back but not by
 * touching outside, and dismissDialog closes it only while it is showing.
 */
package com.altarel.im.chat.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.altarel.im.R;

public class LoadingDialog {
    Context context;
    AlertDialog dialog;
    public LoadingDialog(Context context) {
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading,null);
        dialog = new AlertDialog.Builder(context).setView(v).create();
    }

    public int dpToPx(int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 120 dp at density 1.33 gives 159.6 + 0.5, truncated to 160.
        return (int) (dp * scale + 0.5f);
    }

    public void showDialog() {
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = dpToPx(120);
        params.height = dpToPx(120);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setDimAmount(0f);//去除背景昏暗遮罩

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
