package com.altarel.im.chat.pay.new_ui;

import android.os.Bundle;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseFragment;

/**
 * The pay code: the code a shop scans to take a payment from the user.
 */
public class PaymentFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_code;
    }

    @Override
    protected void onInit(Bundle savedInstanceState, boolean isInit) {
        ((TextView) findViewById(R.id.code_title)).setText(R.string.payment_code_tip);
        ((TextView) findViewById(R.id.code_text)).setText(getString(R.string.payment_code_value, appConfig.getSelf().getUserId()));
    }
}
