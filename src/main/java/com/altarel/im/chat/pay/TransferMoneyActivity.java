/*
 * Runs a money transfer to one user. onCreate fills the header from the launch extras and opens a
 * number keyboard for the amount field. The OK button checks the amount and asks for the pay
 * password in a dialog, and transfer then posts the target, amount and password to the server's
 * transfer URL. A loading dialog covers the request and is closed on both success and failure, and
 * only a checked success closes the screen.
 */
package com.altarel.im.chat.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.MoneyFormatter;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.NumberKeyboardPopup;
import com.altarel.im.chat.view.PasswordInputView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Sends money from the balance to a user: the amount is typed on the number keyboard, the pay
 * password confirms it, the server moves the money.
 */
public class TransferMoneyActivity extends BaseActivity {
    private String toUserId;
    private EditText amountView;
    private NumberKeyboardPopup keyboard;

    /**
     * nickName and phoneNumber only fill the recipient line; userId is the value the server gets.
     */
    public static void launch(Context context, String userId, String nickName, String phoneNumber) {
        Intent intent = new Intent(context, TransferMoneyActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("nickName", nickName);
        intent.putExtra("phoneNumber", phoneNumber);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_money);
        // The layout has its own title bar, so the action bar is hidden.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.transfer_money);
        toUserId = getIntent().getStringExtra("userId");
        ((TextView) findViewById(R.id.transfer_to)).setText(getString(R.string.transfer_to,
                getIntent().getStringExtra("nickName"), getIntent().getStringExtra("phoneNumber")));
        amountView = findViewById(R.id.transfer_amount);
        keyboard = new NumberKeyboardPopup(this, findViewById(R.id.transfer_root), amountView);
        amountView.setOnClickListener(v -> keyboard.show());
        // Posted so the keyboard opens after the view is attached rather than during onCreate.
        amountView.post(() -> keyboard.show());
        findViewById(R.id.transfer_ok).setOnClickListener(v -> askPassword());
    }

    @Override
    protected void onDestroy() {
        // Closed before it is released, so no popup is left showing when the screen goes.
        keyboard.dismiss();
        keyboard.release();
        super.onDestroy();
    }

    private void askPassword() {
        String money = amountView.getText().toString();
        // An amount that parses to zero or less, such as 0, shows a hint and stops here.
        if (MoneyFormatter.parse(money) <= 0) {
            ToastUtil.show(context, R.string.transfer_amount_hint);
            return;
        }
        // Hidden so the keyboard does not cover the password dialog.
        keyboard.dismiss();
        PasswordInputView password = new PasswordInputView(this);
        password.setHint(R.string.pay_password_title);
        // The title shows the amount as typed, not as parsed.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.transfer_confirm, money))
                .setView(password)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (dialog, which) -> transfer(money, password.getText().toString()))
                .show();
    }

    private void transfer(String money, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("toUserId", toUserId);
        params.put("money", money);
        // The password is sent as typed.
        params.put("password", password);
        LoadingHelper.showLoading(this);
        HttpClient.request()
                .url(appConfig.getConfig().transferMoneyUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        LoadingHelper.dismissLoading();
                        // If the check fails, the screen stays open so the user can try again.
                        if (ResponseChecker.checkSuccess(context, response)) {
                            ToastUtil.show(context, R.string.transfer_success);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        // A network failure shows a toast and leaves the screen open.
                        ToastUtil.showNetworkError(context);
                    }
                });
    }
}
