package com.altarel.im.chat.pay.new_ui;

import android.os.Bundle;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseFragment;

/**
 * The receive code: what others need to pay the user (the account and the phone number).
 */
public class ReceiptFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_code;
    }

    @Override
    protected void onInit(Bundle savedInstanceState, boolean isInit) {
        ((TextView) findViewById(R.id.code_title)).setText(R.string.receipt_code_tip);
        ((TextView) findViewById(R.id.code_text)).setText(getString(R.string.receipt_code_value,
                appConfig.getSelf().getNickName(), appConfig.getSelf().getTelephoneNoAreaCode()));
    }
}
