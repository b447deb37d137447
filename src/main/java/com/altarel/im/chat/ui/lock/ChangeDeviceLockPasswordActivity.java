/*
 * Sets the device lock password. The OK button checks the first entry's length and that both
 * entries match, then stores the password through DeviceLockHelper, which makes the lock count as
 * enabled, and closes the screen.
 */
package com.altarel.im.chat.ui.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;

/**
 * Sets the device lock password (four to six digits, typed twice), which turns the lock on.
 */
public class ChangeDeviceLockPasswordActivity extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, ChangeDeviceLockPasswordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_device_lock_password);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.device_lock_change);
        EditText password = findViewById(R.id.lock_password);
        EditText again = findViewById(R.id.lock_password_again);
        findViewById(R.id.lock_ok).setOnClickListener(v -> {
            String text = password.getText().toString();
            // Only a lower length bound is checked here: "123" is refused, while "1234" goes on to
            // the match check.
            if (text.length() < 4) {
                ToastUtil.show(context, R.string.device_lock_short);
            } else if (!text.equals(again.getText().toString())) {
                ToastUtil.show(context, R.string.pay_password_mismatch);
            } else {
                // This overwrites any earlier password at once, without asking for the old one.
                DeviceLockHelper.setPassword(text);
                ToastUtil.show(context, R.string.device_lock_saved);
                finish();
            }
        });
    }
}
