/*
 * Lets a seller review a buyer's refund request for one order and either agree to it, refuse it or
 * open a chat with the buyer. The order arrives as JSON in the launch intent; onCreate parses it
 * and finishes at once if parsing yields null, so the later methods can use the order without
 * checking. After the views and click handlers are set up, the refund time and reason are fetched
 * from the server. Agreeing or refusing sends one status update and, on success, posts refresh
 * events, broadcasts the detail-finish action and closes the screen.
 */
package com.altarel.im.mall.business.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.event.EventMallOrderRefreshPart;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.message.ChatActivity;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.util.DensityUtil;
import com.altarel.im.mall.bean.ShopProduct;
import com.altarel.im.mall.bean.TimedEntry;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RefundDetailActivity extends BaseActivity {

    private TextView refundTimeTv, refundReasonTv;
    private Button contactBuyerBtn, refuseBtn, agreeBtn;
    private ShopProduct order;

    public static void start(Context context, String orderJson) {
        Intent intent = new Intent(context, RefundDetailActivity.class);
        intent.putExtra("order", orderJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_refund_detail);
        order = JSON.parseObject(getIntent().getStringExtra("order"), ShopProduct.class);
        if (order == null) {
            ToastUtil.showToast(context, getString(R.string.unknown));
            finish();
            return;
        }
        setupTitleBar();
        setupViews();
        setupListeners();
        loadRefundDetail();
    }

    private void setupTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClicked);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.mall_order_refund_detail));
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void setupViews() {
        refundTimeTv = findViewById(R.id.mall_order_refund_time_tv);
        refundReasonTv = findViewById(R.id.mall_order_refund_reason_tv);
        contactBuyerBtn = findViewById(R.id.mall_order_contact_buyer);
        refuseBtn = findViewById(R.id.refuse_btn);
        agreeBtn = findViewById(R.id.agree_btn);
        // Both outline buttons take the theme color for their text and a 1dp stroke; the casts
        // require their layout backgrounds to be GradientDrawable shapes, otherwise this throws
        // ClassCastException.
        contactBuyerBtn.setTextColor(ThemeManager.getInstance(MyApplication.getInstance()).getThemeColor());
        ((GradientDrawable) contactBuyerBtn.getBackground()).setStroke(DensityUtil.dp2px(MyApplication.getInstance(), 1.0F),
                ThemeManager.getInstance(MyApplication.getInstance()).getThemeColor());
        refuseBtn.setTextColor(ThemeManager.getInstance(MyApplication.getInstance()).getThemeColor());
        ((GradientDrawable) refuseBtn.getBackground()).setStroke(DensityUtil.dp2px(MyApplication.getInstance(), 1.0F),
                ThemeManager.getInstance(MyApplication.getInstance()).getThemeColor());
        ButtonStyler.apply(MyApplication.getInstance(), agreeBtn);
    }

    private void setupListeners() {
        contactBuyerBtn.setOnClickListener(this::onContactBuyerClicked);
        refuseBtn.setOnClickListener(this::onRefuseClicked);
        agreeBtn.setOnClickListener(this::onAgreeClicked);
    }

    private void onContactBuyerClicked(View view) {
        // The buyer is looked up among the current user's friends by the order's getColorInfo
        // value.
        Friend friend = FriendManager.getInstance().getFriend(appConfig.getSelf().getUserId(), order.getColorInfo());
        // A found friend with status 23 is reset to status 0 before the chat opens; a friend with
        // any other status is left as it is.
        if (friend != null && friend.getStatus() == 23) {
            FriendManager.getInstance().updateFriendStatus(friend.getOwnerId(), friend.getUserId(), 0);
        }
        // With no stored friend, one is built from the order's getColorInfo and getMaterialInfo
        // values; if that also yields null, a toast shows and no chat starts.
        if (friend == null) {
            friend = FriendManager.getInstance().createFriend(order.getColorInfo(), order.getMaterialInfo());
        }
        if (friend == null) {
            ToastUtil.showToast(context, getString(R.string.unknown));
            return;
        }
        ChatActivity.start(context, friend);
    }

    private void onRefuseClicked(View view) {
        updateRefundStatus(-1);
    }

    private void onAgreeClicked(View view) {
        updateRefundStatus(1);
    }

    private void loadRefundDetail() {
        // The loading dialog is shown here and dismissed in both callbacks, on success and on
        // failure alike.
        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        // The order's getCoverUrl value is sent as the order id, here and in updateRefundStatus.
        params.put("orderId", order.getCoverUrl());
        HttpClient.request()
                .url(appConfig.getConfig().refundDetailUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<TimedEntry>(TimedEntry.class) {
                    @Override
                    public void onResponse(ApiResponse<TimedEntry> response) {
                        LoadingHelper.dismissLoading();
                        // Views are filled only when the response passes the shared success check;
                        // otherwise nothing on screen changes.
                        if (ResponseChecker.checkSuccess(context, response)) {
                            TimedEntry timedEntry = response.getData();
                            // The timestamp is multiplied by 1000L so the product is computed as a
                            // long; for example, 90 becomes 90,000 before it is formatted.
                            refundTimeTv.setText(TimeUtil.formatDateTime(timedEntry.getTimestamp() * 1000L));
                            refundReasonTv.setText(timedEntry.getContent());
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    /**
     * newStatus is -1 for a refusal and 1 for agreement and is sent as a string, so -1 becomes
     * "-1"; the same value picks the code in the first event, 5 after agreeing and 6 after
     * refusing.
     */
    private void updateRefundStatus(int newStatus) {
        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("orderId", order.getCoverUrl());
        params.put("status", String.valueOf(newStatus));
        HttpClient.request()
                .url(appConfig.getConfig().refundHandleUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, response)) {
                            // Two refresh events go out for this order id: the first carries 5 or
                            // 6 from newStatus, and the second carries 0 and no order object.
                            EventBus.getDefault().post(new EventMallOrderRefreshPart(false, 0,
                                    2, order.getCoverUrl(), newStatus == 1 ? 5 : 6, null));
                            EventBus.getDefault().post(new EventMallOrderRefreshPart(false, 4,
                                    1, order.getCoverUrl(), 0, null));
                            // The broadcast and finish run only after a successful update, so on a
                            // failed check or a network error the screen stays open for another
                            // try.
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
