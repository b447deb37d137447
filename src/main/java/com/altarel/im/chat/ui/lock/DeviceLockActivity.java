/*
 * Guards the app behind the device lock. A caller starts this screen for a result, and the OK
 * button compares the entry with the stored password through DeviceLockHelper, returning RESULT_OK
 * and closing only on a match.
 */
package com.altarel.im.chat.ui.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;

/**
 * Asks for the device lock password; answers RESULT_OK when it is right.
 */
public class DeviceLockActivity extends BaseActivity {
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, DeviceLockActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lock);
        getSupportActionBar().hide();
        // Back closes without setting a result, so the caller receives RESULT_CANCELED.
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.device_lock);
        EditText password = findViewById(R.id.lock_password);
        findViewById(R.id.lock_ok).setOnClickListener(v -> {
            // With no password stored, the check compares against null and fails, so this screen
            // cannot be passed.
            if (DeviceLockHelper.checkPassword(password.getText().toString())) {
                setResult(RESULT_OK);
                finish();
            } else {
                // A wrong entry clears the box and leaves the screen open; this code sets no limit
                // on tries.
                password.setText("");
                ToastUtil.show(context, R.string.device_lock_wrong);
            }
        });
    }
}
