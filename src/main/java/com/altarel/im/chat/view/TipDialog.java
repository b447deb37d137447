/*
 * Title-less dialog that shows the text passed to setTip; its one button dismisses it and then
 * calls the listener if one is set. The text is applied only in onCreate, so setTip must come
 * before the first show.
 */
package com.altarel.im.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.altarel.im.R;

/** A message with one OK button; the listener hears the OK. */
public class TipDialog extends Dialog {
    public interface ConfirmOnClickListener {
        void confirm();
    }

    /**
     * Read once in onCreate, so a later setTip does not change a dialog that has already been
     * created.
     */
    private String tip;
    private ConfirmOnClickListener listener;

    public TipDialog(Context context) {
        super(context);
    }

    public void setTip(String tip, ConfirmOnClickListener listener) {
        this.tip = tip;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip);
        ((TextView) findViewById(R.id.tip_text)).setText(tip);
        findViewById(R.id.tip_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.confirm();
            }
        });
    }
}
