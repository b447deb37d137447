/*
 * Checks the new pay password locally, sends it with the old one to the server, and on success
 * records, per account, that a pay password exists. Input of the wrong length or a mismatch stops
 * before any request is made. The activity closes only after the server accepts.
 */
package com.altarel.im.chat.ui.me.redpacket;

import android.os.Bundle;
import android.widget.EditText;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.PreferenceUtil;
import com.altarel.im.chat.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Sets the six-digit pay password on the server, or changes it (the old one is then needed).
 */
public class ChangePayPasswordActivity extends BaseActivity {
    /**
     * Sent as typed, even when left blank.
     */
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pay_password);
        setTitle(R.string.pay_password_title);
        oldPassword = findViewById(R.id.old_password);
        newPassword = findViewById(R.id.new_password);
        confirmPassword = findViewById(R.id.confirm_password);
        findViewById(R.id.submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        String password = newPassword.getText().toString();
        // The length must be exactly 6 characters; "12345", for example, is refused with the
        // six-digit hint and nothing is sent.
        if (password.length() != 6) {
            ToastUtil.show(context, R.string.pay_password_six_digits);
            return;
        }
        // The confirmation must match exactly; no trimming is done, so a trailing space counts as
        // a difference.
        if (!password.equals(confirmPassword.getText().toString())) {
            ToastUtil.show(context, R.string.pay_password_mismatch);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("oldPassword", oldPassword.getText().toString());
        params.put("password", password);
        // The loading dialog is dismissed in both callbacks.
        LoadingHelper.showLoading(context);
        HttpClient.request()
                .url(appConfig.getConfig().updatePayPasswordUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> result) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, result)) {
                            // The flag key carries the user id, so each account on the device has
                            // its own flag; user 1001, for example, gets "isPayPasswordSet1001".
                            PreferenceUtil.putBoolean(context, "isPayPasswordSet" + appConfig.getSelf().getUserId(), true);
                            ToastUtil.show(context, R.string.pay_password_saved);
                            // The screen closes only on success; after a rejection or a network
                            // error the typed values stay for another try.
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(context);
                    }
                });
    }
}
