/*
 * Dialog that shows an order's description and formatted amount, reads a six-digit password, and
 * posts appId, prepayId, sign and password to the configured pay-order URL. A loading indicator
 * covers the request and is dismissed on both response and error. A successful response closes the
 * dialog and tells the listener "balance"; a failed one clears the password for another try, and a
 * network error shows a toast and leaves the dialog as it was.
 */
package com.altarel.im.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.bean.OrderInfo;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.util.MoneyFormatter;
import com.altarel.im.chat.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Pays an outside order from the balance: shows the order, takes the pay password and pays it on
 * the server; the listener hears a paid order.
 */
public class PayDialog extends Dialog {
    /**
     * These three order values are sent to the server as given, alongside the password.
     */
    private final String appId;
    private final String prepayId;
    private final String sign;
    private final OrderInfo order;
    private final PaySuccessListener listener;
    /**
     * Assigned in onCreate, so pay can only run once the dialog has been created.
     */
    private PasswordInputView passwordView;

    public PayDialog(Context context, String appId, String prepayId, String sign, OrderInfo order, PaySuccessListener listener) {
        super(context);
        this.appId = appId;
        this.prepayId = prepayId;
        this.sign = sign;
        this.order = order;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay);
        ((TextView) findViewById(R.id.pay_desc)).setText(order.getDesc());
        ((TextView) findViewById(R.id.pay_money)).setText(MoneyFormatter.format(order.getMoney()));
        passwordView = findViewById(R.id.pay_password);
        findViewById(R.id.pay_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.pay_confirm).setOnClickListener(v -> pay());
    }

    private void pay() {
        String password = passwordView.getText().toString();
        // Only the length is checked here; PasswordInputView already limits input to digits and
        // six characters, so this catches shorter entries.
        if (password.length() != 6) {
            ToastUtil.show(getContext(), R.string.pay_password_six_digits);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("prepayId", prepayId);
        params.put("sign", sign);
        params.put("password", password);
        // Shown before the request starts; both callbacks below dismiss it.
        LoadingHelper.showLoading(getContext());
        HttpClient.request()
                .url(ApiConfig.getInstance(getContext()).getConfig().payOrderUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        LoadingHelper.dismissLoading();
                        // On success the dialog closes before the listener runs; on failure the
                        // typed password is cleared so a retry starts empty.
                        if (ResponseChecker.checkSuccess(getContext(), response)) {
                            dismiss();
                            listener.onSuccess("balance");
                        } else {
                            passwordView.setText("");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        // The dialog and the typed password stay as they were, so the user can tap
                        // confirm again.
                        ToastUtil.showNetworkError(getContext());
                    }
                });
    }

    /**
     * The only call in this dialog passes the type "balance".
     */
    public interface PaySuccessListener {
        /** The order is paid; type tells how (the balance). */
        void onSuccess(String type);
    }
}
