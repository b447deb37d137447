/*
 * Shows a screen titled with the pay name and a single padded text holding its tip, built in code
 * without a layout.
 */
package com.altarel.im.chat.pay.sk;

import android.os.Bundle;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;

/**
 * The payment public number's screen.
 */
public class SKPayActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sk_pay);
        TextView text = new TextView(this);
        // The padding is in pixels, 32 on each side.
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.sk_pay_tip);
        setContentView(text);
    }
}
