package com.altarel.im.chat.ui.circle;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.altarel.im.R;

/**
 * The Me tab's "+" menu: new comments and the four kinds of post; each item goes to the listener.
 */
public class CircleMenuPopup extends PopupWindow {

    public CircleMenuPopup(Activity activity, View.OnClickListener listener) {
        // Inflated with no parent and sized by WRAP_CONTENT. The final true makes the popup
        // focusable, so it takes touches and the back key.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_circle_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // All five items share one listener, which tells them apart by view id.
        int[] items = {R.id.new_comment, R.id.btn_send_picture, R.id.btn_send_file, R.id.btn_send_voice, R.id.btn_send_video};
        for (int id : items) {
            getContentView().findViewById(id).setOnClickListener(listener);
        }
        setOutsideTouchable(true);
    }
}
