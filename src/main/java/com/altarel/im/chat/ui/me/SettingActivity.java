/*
 * The settings menu. Each row opens another screen: account security, the phone and online
 * whitelists, and the hide-chat password setup.
 */
package com.altarel.im.chat.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.PrivacySetting;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.message.SetupHideChatPasswordActivity;

/**
 * Settings: account security, the privacy lists and the hide-chat password.
 */
public class SettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.settings);
        findViewById(R.id.setting_secure).setOnClickListener(v -> startActivity(new Intent(context, SecureSettingActivity.class)));
        // Both whitelist rows open the same screen; the PrivacySetting constant passed decides
        // which list it shows.
        findViewById(R.id.setting_phone_whitelist).setOnClickListener(v -> PrivacyWhitelistActivity.start(context, PrivacySetting.PHONE_WHITELIST));
        findViewById(R.id.setting_online_whitelist).setOnClickListener(v -> PrivacyWhitelistActivity.start(context, PrivacySetting.ONLINE_WHITELIST));
        findViewById(R.id.setting_hide_chat_password).setOnClickListener(v -> SetupHideChatPasswordActivity.start(context));
    }
}
