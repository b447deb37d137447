/*
 * Confirm dialog whose content is stored by setContent and applied only in onCreate, so setContent
 * must be called before the dialog is first shown. Each button dismisses the dialog when
 * autoDismiss is on (the default) and then calls the listener if one is set. With autoDismiss off,
 * a tap only notifies the listener and the dialog stays open.
 */
package com.altarel.im.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.altarel.im.R;

/**
 * A confirm dialog: an optional title, a message, a cancel and a confirm button.
 */
public class SelectionFrame extends Dialog {
    private String title;
    private String message;
    private String cancelText;
    private String confirmText;
    private SelectionListener listener;
    /**
     * True by default; false keeps the dialog open after a button tap.
     */
    private boolean autoDismiss = true;

    public SelectionFrame(Context context) {
        super(context);
    }

    /**
     * Short form that keeps both default button labels.
     */
    public void setContent(String title, String message, SelectionListener listener) {
        setContent(title, message, null, null, listener);
    }

    /** A null cancel or confirm text keeps the default one. */
    public void setContent(String title, String message, String cancelText, String confirmText, SelectionListener listener) {
        this.title = title;
        this.message = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.listener = listener;
    }

    /** Whether a button closes the dialog by itself (it does by default). */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_selection_frame);
        TextView titleView = findViewById(R.id.selection_title);
        titleView.setText(title);
        // A null or empty title hides the view, so only the message shows.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.selection_message)).setText(message);
        TextView cancel = findViewById(R.id.selection_cancel);
        TextView confirm = findViewById(R.id.selection_confirm);
        // Null keeps the label the layout defines; an empty string would blank the button.
        if (cancelText != null) {
            cancel.setText(cancelText);
        }
        if (confirmText != null) {
            confirm.setText(confirmText);
        }
        cancel.setOnClickListener(v -> {
            // Dismisses first and notifies second, so the callback runs after the dialog is
            // already closed.
            if (autoDismiss) {
                dismiss();
            }
            // With no listener, a tap only closes the dialog, or does nothing if autoDismiss is
            // off.
            if (listener != null) {
                listener.onCancel();
            }
        });
        confirm.setOnClickListener(v -> {
            if (autoDismiss) {
                dismiss();
            }
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }

    public interface SelectionListener {
        void onCancel();

        void onConfirm();
    }
}
