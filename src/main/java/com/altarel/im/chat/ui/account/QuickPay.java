/*
 * Takes a payment link from the launching intent's data URI and checks the login state. If login
 * is needed, it hands off to the share login screen and closes. Otherwise it reads appId, prepayId
 * and sign from the link and posts them, with the access token, to the configured order-info URL.
 * It then shows a PayDialog for the returned order. The link is also kept in
 * ShareState.pendingUrl, so a launch without data reuses the last link.
 */
package com.altarel.im.chat.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.im.R;
import com.altarel.im.chat.bean.OrderInfo;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.helper.LoginHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.share.ShareLoginActivity;
import com.altarel.im.chat.ui.share.ShareState;
import com.altarel.im.chat.ui.tool.WebViewActivity;
import com.altarel.im.chat.util.PreferenceUtil;
import com.altarel.im.chat.view.PayDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 快捷支付的页面，接收外部的支付请求
 */
public class QuickPay extends BaseActivity {
    /**
     * Set only inside onCreate; once true, the activity never gets past the login redirect.
     */
    private boolean needsLogin;
    /**
     * Stays null if the intent has no data URI and no link is pending.
     */
    private String payUrl;
    
    public QuickPay() {
        setupBeforeCreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pay);

        // 隐藏标题栏
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Static flag on ShareState, visible to other screens after this activity starts.
        ShareState.quickPayLaunched = true;

        Uri uri = getIntent().getData();
        if (uri != null) {
            payUrl = uri.toString();
        }
        
        // An empty or absent incoming link falls back to the stored one. A non-empty link replaces
        // the stored one.
        if (TextUtils.isEmpty(payUrl)) {
            payUrl = ShareState.pendingUrl;
        } else {
            ShareState.pendingUrl = payUrl;
        }

        // 只有状态 2、3、5 且没有登录冲突时才无需重新登录
        int loginState = LoginHelper.checkLoginState(context, appConfig);
        // State 1 and any value other than 2, 3 or 5 always require login. For example, state 3
        // needs login only if the "login_conflict" preference is true.
        switch (loginState) {
            case 1:
                needsLogin = true;
                break;
            case 2:
            case 3:
            case 5:
                // 提示登录冲突时，需要登录
                if (PreferenceUtil.getBoolean(this, "login_conflict", false)) {
                    needsLogin = true;
                }
                break;
            default:
                needsLogin = true;
                break;
        }

        // 需要登录
        if (needsLogin) {
            // Finishing here means initTitleBar and startPayment never run, so nothing touches the
            // title views or the network.
            startActivity(new Intent(context, ShareLoginActivity.class));
            finish();
            return;
        }

        initTitleBar();

        // 开始准备支付
        startPayment();
    }
    
    private void initTitleBar() {
        findViewById(R.id.iv_title_left).setVisibility(View.GONE);

        TextView tvLeft = findViewById(R.id.tv_title_left);
        tvLeft.setText(getString(R.string.close));

        TextView tvCenter = findViewById(R.id.tv_title_center);
        // The pay string is formatted with the app name as its argument.
        tvCenter.setText(getString(R.string.pay, getString(R.string.app_name)));

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    
    private void startPayment() {
        // Each call parses payUrl again. A missing key yields whatever the returned map gives for
        // it, and that value is sent as is.
        final String appId = WebViewActivity.getUrlParams(payUrl).get("appId");
        final String prepayId = WebViewActivity.getUrlParams(payUrl).get("prepayId");
        final String sign = WebViewActivity.getUrlParams(payUrl).get("sign");

        // 获取服务器端的订单信息
        LoadingHelper.showLoading(context);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("appId", appId);
        params.put("prepayId", prepayId);
        params.put("sign", sign);
        HttpClient.request().url(appConfig.getConfig().payOrderInfoUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<OrderInfo>(OrderInfo.class) {
                    @Override
                    public void onResponse(ApiResponse<OrderInfo> response) {
                        LoadingHelper.dismissLoading();

                        // Any result code other than 1, or empty data, ends silently after the
                        // loading indicator is hidden, leaving the empty page open.
                        if (response.getResultCode() != 1
                                || response.getData() == null) {
                            return;
                        }

                        // The same appId, prepayId and sign sent in the request are passed on to
                        // the dialog with the fetched order.
                        new PayDialog(context, appId, prepayId, sign, response.getData(), new PayDialog.PaySuccessListener() {
                            @Override
                            public void onSuccess(String type) {
                                Toast.makeText(QuickPay.this, QuickPay.this.getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
                                // The page closes only on a reported success; the type argument is
                                // not used.
                                QuickPay.this.finish();
                            }
                        }).show();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Errors only hide the loading indicator; the page remains open with no
                        // message.
                        LoadingHelper.dismissLoading();
                    }
                });
    }
}
