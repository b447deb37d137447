/*
 * Title-less dialog with two share targets; each button first dismisses the dialog and then calls
 * its listener method, the first button for a session and the second for the timeline.
 */
package com.altarel.im.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.altarel.im.R;

/**
 * Asks where to share: a WeChat chat (one) or the WeChat timeline (two).
 */
public class ShareDialog extends Dialog {
    /**
     * Both buttons call this without a null check, so the constructor needs a non-null listener.
     */
    private final ShareListener listener;

    public interface ShareListener {
        void onShareToSession();

        void onShareToTimeline();
    }

    public ShareDialog(Context context, ShareListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        findViewById(R.id.share_one).setOnClickListener(v -> {
            dismiss();
            listener.onShareToSession();
        });
        findViewById(R.id.share_two).setOnClickListener(v -> {
            dismiss();
            listener.onShareToTimeline();
        });
    }
}
