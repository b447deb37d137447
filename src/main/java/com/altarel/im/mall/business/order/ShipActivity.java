/*
 * Lets a seller mark an order as shipped by entering a tracking number and choosing a logistics
 * company. onCreate parses the order from the launch intent's JSON and finishes at once if the
 * result is null. setupViews starts the company-list request before creating the spinner, and the
 * spinner is handed the companyNames list that the request later clears and refills. Confirming
 * checks that both inputs are non-empty, then submits them; on success it posts order refresh
 * events with an updated copy of the order, broadcasts the detail-finish action and closes.
 */
package com.altarel.im.mall.business.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.bean.event.EventMallOrderRefreshPart;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.ContactInfo;
import com.altarel.im.mall.bean.ShopProduct;
import com.altarel.im.mall.view.logistic.LogisticSpinner;
import com.altarel.im.mall.view.logistic.LogisticAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ShipActivity extends BaseActivity {

    private EditText expressNoEt, companyEt;
    private Button confirmBtn;
    private ShopProduct order;

    private LogisticAdapter logisticAdapter;

    /**
     * Filled by loadLogisticCompanies with each company's getPhone value as both key and value, so
     * a repeated value keeps a single entry.
     */
    private Map<String, String> companyMap = new HashMap<>();
    /**
     * Company names in server order, including repeats; the same list object is given to the
     * spinner in setupViews.
     */
    private List<String> companyNames = new ArrayList<>();

    public static void start(Context context, String order) {
        Intent intent = new Intent(context, ShipActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }
    /** Dropdown spinner for logistic companies */
    private LogisticSpinner logisticSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_to_ship);
        order = JSON.parseObject(getIntent().getStringExtra("order"), ShopProduct.class);
        if (order == null) {
            ToastUtil.showToast(context, getString(R.string.unknown));
            finish();
            return;
        }
        setupTitleBar();
        setupViews();
        setupListeners();
    }

    private void setupTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClicked);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.mall_order_status_go_push));
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void setupViews() {
        // The request is asynchronous, so the spinner created below starts with whatever
        // companyNames holds at that moment, and the list is only refilled when the response
        // arrives.
        loadLogisticCompanies();
        expressNoEt = findViewById(R.id.mall_order_logistics_no_et);
        companyEt = findViewById(R.id.mall_order_logistics_company_et);

        logisticSpinner = new LogisticSpinner<String>(this);
        logisticSpinner.setDatas(companyNames, false);
        LinearLayout spinnerLayout = findViewById(R.id.ll_spinner);
        spinnerLayout.addView(logisticSpinner);

        confirmBtn = findViewById(R.id.btnOk);
        ButtonStyler.apply(context, confirmBtn);
    }

    /**
     * 获取 map 中 key 包含指定字符串的值集合
     */
    public List<String> filterValuesByKey(Map<String, String> map, String key) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Matching is by substring on the key, not by equality: with keys "ab" and "cb", the
            // key "b" collects both values and "a" collects only the first. A null map key would
            // throw NullPointerException on contains.
            if (entry.getKey().contains(key)) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    private void setupListeners() {
        confirmBtn.setOnClickListener(this::onConfirmClicked);
    }

    private void onConfirmClicked(View view) {
        // The number is taken untrimmed, so spaces around it are sent as typed and a number of
        // only spaces passes the empty check; the company text from the spinner's edit view is
        // trimmed.
        String number = expressNoEt.getText().toString();
        String company = logisticSpinner.getEditView().getText().toString().trim();
        // The number is checked before the company, so with both empty only the number toast
        // appears.
        if (TextUtils.isEmpty(number)) {
            ToastUtil.showToast(context, getString(R.string.mall_order_logistics_no_not_null));
            return;
        }
        if (TextUtils.isEmpty(company)) {
            ToastUtil.showToast(context, getString(R.string.mall_order_logistics_company_not_null));
            return;
        }
        submitShipment(number, company);
    }

    /**
     * 获取物流公司信息
     */
    public void loadLogisticCompanies() {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);

        HttpClient.request()
                .url(appConfig.getConfig().logisticsListUrl)
                .params(params)
                .build()
                .execute(new JsonListCallback<ContactInfo>(ContactInfo.class) {
                    @Override
                    public void onResponse(ListResponse<ContactInfo> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, response)) {
                            Log.e("zx", "onResponse: " + response.getData());
                            List<ContactInfo> contactInfos = response.getData();
                            // Clearing first means a repeated load replaces the names instead of
                            // appending; companyMap is not cleared, so earlier keys remain.
                            companyNames.clear();
                            for (ContactInfo contactInfo : contactInfos) {
                                // Each ContactInfo contributes its getPhone value as the displayed
                                // company name.
                                companyNames.add(contactInfo.getPhone());
                                companyMap.put(contactInfo.getPhone(), contactInfo.getPhone());
                            }
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("zx", "onResponse: Exception: " + e.toString());
                        ToastUtil.showNetworkError(context);
                    }

                });
    }

    /**
     * 发货
     */
    private void submitShipment(String expressNo, String expressId) {
        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        // The order's getCoverUrl value is sent as the order id.
        params.put("orderId", order.getCoverUrl());
        params.put("expressNo", expressNo);
        // expressId receives the trimmed company text from the spinner, not a separate identifier.
        params.put("expressId", expressId);
        HttpClient.request()
                .url(appConfig.getConfig().orderShipUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, response)) {
                            // Changes go onto a deep copy, so the order field keeps its original
                            // values while the copy carries the new update time, rank 3, the
                            // tracking number in serviceInfo and the company in originInfo.
                            ShopProduct update = order.deepCopy();
                            update.setUpdateTime(TimeUtil.now());
                            update.setRank(3);
                            update.setServiceInfo(expressNo);
                            update.setOriginInfo(expressId);
                            // Three refresh events go out for the same order id: the first and
                            // third carry the updated copy, the first also carries 3, matching the
                            // new rank, and the second carries no order object.
                            EventBus.getDefault().post(new EventMallOrderRefreshPart(false, 0,
                                    2, order.getCoverUrl(), 3, update));
                            EventBus.getDefault().post(new EventMallOrderRefreshPart(false, 2,
                                    1, order.getCoverUrl(), 0, null));
                            EventBus.getDefault().post(new EventMallOrderRefreshPart(false, 3,
                                    0, order.getCoverUrl(), 0, update));
                            // Broadcasting and closing happen only after a successful response; on
                            // a failed check or a network error the entered values stay for
                            // another attempt.
                            sendBroadcast(new Intent("com.altarel.immall_order_detail_finish"));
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
