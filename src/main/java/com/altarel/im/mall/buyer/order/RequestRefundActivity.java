/*
 * Lets the buyer send a refund reason for one order. The order arrives as a JSON string extra and
 * is parsed into a ShopProduct; if parsing yields null, the screen shows a toast and closes.
 * Submitting needs a non-empty reason and posts the access token, order id and reason to the
 * refund URL. On success it posts two EventBus refresh events, sends a broadcast and finishes. On
 * failure the screen stays open.
 */
package com.altarel.im.mall.buyer.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.bean.event.EventMallOrderRefreshPart;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.ShopProduct;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RequestRefundActivity extends BaseActivity {
    private ShopProduct order;
    private EditText reasonInput;
    private Button submitButton;

    /**
     * order must be a JSON string that fastjson can parse into a ShopProduct, since onCreate reads
     * it back with JSON.parseObject.
     */
    public static void start(Context context, String order) {
        Intent starter = new Intent(context, RequestRefundActivity.class);
        starter.putExtra("order", order);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_request_refund);

        String orderStr = getIntent().getStringExtra("order");
        // If parsing yields null, the screen closes before any view is set up, so initViews and
        // setListeners never run.
        order = JSON.parseObject(orderStr, ShopProduct.class);
        if (order == null) {
            ToastUtil.showToast(context, getString(R.string.unknown));
            finish();
            return;
        }
        initTitleBar();
        initViews();
        setListeners();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> onBackClick(v));
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.mall_order_status_request_refund));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initViews() {
        reasonInput = findViewById(R.id.mall_order_input_refund_reason_et);
        submitButton = findViewById(R.id.btnOk);
        ButtonStyler.apply(context, submitButton);
    }

    private void setListeners() {
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View view) {
        String reason = reasonInput.getText().toString();
        // Only a zero-length reason is rejected. A reason made only of spaces passes this check.
        if (TextUtils.isEmpty(reason)) {
            ToastUtil.showToast(context, getString(R.string.mall_order_input_refund_reason_not_null));
            return;
        }
        submitRefund(reason);
    }

    private void submitRefund(String reason) {
        LoadingHelper.showLoading(this);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        // The order id is taken from the parsed object's getCoverUrl value, and the same value is
        // sent in both refresh events below.
        params.put("orderId", order.getCoverUrl());
        params.put("reason", reason);
        HttpClient.request()
                .url(appConfig.getConfig().refundUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> obj) {
                        handleResponse(obj);
                    }

                    public void handleResponse(ApiResponse<Void> resp) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(RequestRefundActivity.this.context, resp)) {
                            // Copy of the order with its status changed to 4
                            ShopProduct refundingOrder = order.deepCopy();
                            refundingOrder.setRank(4);

                            // The two events go out in this order: first one with no order object,
                            // then one carrying the copy. Both are keyed by the same order id.
                            EventBus.getDefault().post(new EventMallOrderRefreshPart(true, 0, 2, order.getCoverUrl(), 4, null));
                            EventBus.getDefault().post(new EventMallOrderRefreshPart(true, 4, 0, order.getCoverUrl(), 0, refundingOrder));

                            // This broadcast reloads the detail screen, so the user does not go
                            // back to a detail page that is out of date.
                            sendBroadcast(new Intent("com.altarel.immall_order_detail_finish"));
                            // The screen closes only on a checked success. A failed check leaves
                            // it open with the typed reason kept, so the user can submit again.
                            finish();

                        }
                    }

                    // Errors close the dialog and show a toast; the screen stays open.
                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(context);
                    }
                });
    }
}
