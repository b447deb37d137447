package com.altarel.im.chat.ui.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.account.QuickPay;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;

/**
 * Signs in for an outside request (with the settings' account, as the app's start does), then
 * goes back to the quick-pay link that asked for it.
 */
public class ShareLoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView status = new TextView(this);
        status.setText(R.string.signing_in);
        setContentView(status);
        // The quick-pay link reopens only after a successful sign-in, and only if such a link
        // launched the app.
        appConfig.signIn(success -> {
            if (!success) {
                ToastUtil.show(context, R.string.sign_in_failed);
            } else if (ShareState.quickPayLaunched && ShareState.pendingUrl != null) {
                startActivity(new Intent(context, QuickPay.class).setData(Uri.parse(ShareState.pendingUrl)));
            }
            // Closes whether sign-in succeeded or failed.
            finish();
        });
    }
}
