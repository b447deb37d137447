package com.altarel.im.chat.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.altarel.im.R;

/**
 * Asks for a short text (a greeting, a reply) to send with a friend request.
 */
public class VerifyDialog extends Dialog {
    private String title;
    private String hint;
    private String text;
    private VerifyListener listener;

    public interface VerifyListener {
        void onVerifyConfirm(String text);

        void onVerifyCancel();
    }

    public VerifyDialog(Activity activity) {
        super(activity);
    }

    public void setVerifyClickListener(String title, String hint, String defaultText, VerifyListener listener) {
        this.title = title;
        this.hint = hint;
        this.text = defaultText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verify);
        ((TextView) findViewById(R.id.verify_title)).setText(title);
        EditText input = findViewById(R.id.verify_et);
        input.setHint(hint);
        input.setText(text);
        findViewById(R.id.verify_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onVerifyCancel();
        });
        findViewById(R.id.verify_confirm).setOnClickListener(v -> {
            dismiss();
            listener.onVerifyConfirm(input.getText().toString().trim());
        });
    }
}
