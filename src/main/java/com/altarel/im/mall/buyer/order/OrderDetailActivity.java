/*
 * Shows one mall order, fetched from the server by id, and offers the actions allowed for its
 * status and for whether the viewer is the buyer or the seller. onCreate reads the role and id
 * from the intent, binds views and calls loadOrderDetail. A successful load stores the result in
 * the shared order field and calls refreshView, which fills each section and ends with
 * updateActionButtons to pick and wire the bottom buttons. Cancel, pay and confirm receipt call
 * the server, then reload the order and post EventMallOrderRefreshPart events on EventBus; delete
 * posts one event and closes the screen. A registered broadcast action also triggers a reload.
 */
package com.altarel.im.mall.buyer.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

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
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.message.ChatActivity;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.util.DensityUtil;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.util.ViewFinder;
import com.altarel.im.chat.view.MyListView;
import com.altarel.im.chat.view.SelectionFrame;
import com.altarel.im.mall.bean.OrderDetail;
import com.altarel.im.mall.bean.OrderForPay;
import com.altarel.im.mall.bean.ProductSummary;
import com.altarel.im.mall.bean.ShopProduct;
import com.altarel.im.mall.bean.ShopProduct.ProductAttribute;
import com.altarel.im.mall.business.order.RefundDetailActivity;
import com.altarel.im.mall.business.order.ShipActivity;
import com.altarel.im.mall.buyer.ShopDetailActivity;
import com.altarel.im.mall.buyer.evaluate.AddEvaluateActivity;
import com.altarel.im.mall.buyer.goods.GoodsDetailActivity;
import com.altarel.im.mall.pay.OrderPayHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends BaseActivity {
    /**
     * Chooses between the buyer and seller status texts and button sets; it defaults to true when
     * the intent has no "isBuyer" extra.
     */
    private boolean isBuyer;
    /**
     * Order id read from the intent and sent as the "orderId" parameter of every detail load.
     */
    private String orderId;
    /**
     * Stays null until the first successful load and is replaced on each reload; refreshView and
     * every click handler read it, so none of them act on data other than the latest response.
     */
    private ShopProduct order;
    private TextView shopNameTv;
    private ImageView statusIv;
    private TextView statusTv;
    private LinearLayout autoReceiptLl;
    private TextView autoReceiptTv;
    private MyListView orderList;//子项
    private TextView goodsTotalPriceTv;//订单总金额
    private TextView goodsFreightTv;//运费
    private LinearLayout orderTrackLl;//订单追踪
    private TextView orderTrackResultTv;
    private TextView orderTrackTimeTv;
    private TextView logisticsNameTv;
    private TextView logisticsTelTv;
    private TextView logisticsAddressTv;
    private TextView orderIdTv;
    private LinearLayout orderSumLl;
    private LinearLayout payTimeLl;
    private TextView payTimeTv;
    private LinearLayout shipTimeLl;
    private TextView shipTimeTv;
    private LinearLayout receiptTimeLl;
    private TextView receiptTimeTv;
    private LinearLayout logisticsBuyerLl;
    private TextView logisticsNumberTv;
    private TextView logisticsCompanyTv;
    /**
     * Container for the bottom action row; showActionButtons toggles it and the three slot layouts
     * below as a group.
     */
    private LinearLayout statusLl;
    private LinearLayout statusLl1;
    private LinearLayout statusLl2;
    private LinearLayout statusLl3;
    private Button statusBtn1;
    private Button statusBtn2;
    private Button statusBtn3;

    /**
     * Starts this screen for the given order id; isBuyer picks the role, and both extras are read
     * back in onCreate under the same keys.
     */
    public static void start(Context context, boolean isBuyer, String orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("isBuyer", isBuyer);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_order_detail);
        // The default of true means a caller that omits the role gets the buyer view.
        isBuyer = getIntent().getBooleanExtra("isBuyer", true);
        orderId = getIntent().getStringExtra("orderId");

        // Views must be bound before the load is started, because its success callback calls
        // refreshView, which writes to every bound field.
        initTitleBar();
        bindViews();

        loadOrderDetail();

        IntentFilter filter = new IntentFilter();
        // This action string must match the one compared in finishReceiver.onReceive, or the
        // broadcast is received but ignored.
        filter.addAction("com.altarel.immall_order_detail_finish");
        // Registered here and unregistered in onDestroy; the two must stay paired or the receiver
        // leaks or unregistering throws. Android 14 asks whether other apps may send to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) registerReceiver(finishReceiver, filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration made in onCreate.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    private void initTitleBar() {
        // The system action bar is hidden; the layout's own title bar views supply the back button
        // and title.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> closeActivity(v));
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.mall_order_detail));
    }

    private void closeActivity(View view) {
        finish();
    }

    private void bindViews() {
        shopNameTv = findViewById(R.id.order_shop_name_tv);
        statusIv = findViewById(R.id.order_status_iv);
        statusTv = findViewById(R.id.order_status_tv);
        ButtonStyler.apply(context, statusTv);
        autoReceiptLl = findViewById(R.id.llAutoReceiptTime);
        autoReceiptTv = findViewById(R.id.tvAutoReceiptTime);
        orderList = findViewById(R.id.order_list);
        goodsTotalPriceTv = findViewById(R.id.order_goods_total_price_tv);
        goodsFreightTv = findViewById(R.id.order_goods_freight_tv);
        orderTrackLl = findViewById(R.id.llOrderTrack);
        orderTrackResultTv = findViewById(R.id.tvOrderTrackResult);
        orderTrackTimeTv = findViewById(R.id.tvOrderTrackTime);
        logisticsNameTv = findViewById(R.id.order_logistics_name_tv);
        logisticsTelTv = findViewById(R.id.order_logistics_tel_tv);
        logisticsAddressTv = findViewById(R.id.order_logistics_address_tv);
        orderIdTv = findViewById(R.id.mall_order_id_tv);
        orderSumLl = findViewById(R.id.mall_order_sum_ll);
        payTimeLl = findViewById(R.id.mall_order_pay_time_ll);
        payTimeTv = findViewById(R.id.mall_order_pay_time_tv);
        shipTimeLl = findViewById(R.id.mall_order_ship_time_ll);
        shipTimeTv = findViewById(R.id.mall_order_ship_time_tv);
        receiptTimeLl = findViewById(R.id.mall_order_receipt_time_ll);
        receiptTimeTv = findViewById(R.id.mall_order_receipt_time_tv);
        logisticsBuyerLl = findViewById(R.id.order_logistics_buyer_ll);
        logisticsNumberTv = findViewById(R.id.order_logistics_number_tv);
        logisticsCompanyTv = findViewById(R.id.order_logistics_company_tv);
        statusLl = findViewById(R.id.order_status_ll);
        statusLl1 = findViewById(R.id.order_status_ll1);
        statusLl2 = findViewById(R.id.order_status_ll2);
        statusLl3 = findViewById(R.id.order_status_ll3);
        statusBtn1 = findViewById(R.id.order_status_btn1);
        statusBtn2 = findViewById(R.id.order_status_btn2);
        statusBtn3 = findViewById(R.id.order_status_btn3);

        // Buttons 1 and 2 get theme-colored text and a 1dp theme-colored stroke; the cast requires
        // their layout background to be a GradientDrawable, otherwise it throws
        // ClassCastException.
        statusBtn1.setTextColor(ThemeManager.getInstance(MyApplication.getContext()).getThemeColor());
        ((GradientDrawable) statusBtn1.getBackground()).setStroke(
                DensityUtil.dp2px(MyApplication.getContext(), 1.0F),
                ThemeManager.getInstance(MyApplication.getContext()).getThemeColor());
        statusBtn2.setTextColor(ThemeManager.getInstance(MyApplication.getContext()).getThemeColor());
        ((GradientDrawable) statusBtn2.getBackground()).setStroke(
                DensityUtil.dp2px(MyApplication.getContext(), 1.0F),
                ThemeManager.getInstance(MyApplication.getContext()).getThemeColor());
        // The third button is styled through ButtonStyler instead of the outline stroke used for
        // the other two.
        ButtonStyler.apply(MyApplication.getContext(), statusBtn3);
    }

    private void loadOrderDetail() {
        // Every callback path below dismisses this loading indicator, both on response and on
        // error.
        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        HttpClient.request().url(
                appConfig.getConfig().mallOrderDetail)
                .params(params)
                .build()
                .execute(new JsonCallback<ShopProduct>(ShopProduct.class) {
                    @Override
                    public void onResponse(ApiResponse<ShopProduct> response) {
                        LoadingHelper.dismissLoading();
                        // On a failed check the old order and views stay as they were; only
                        // success replaces order and redraws.
                        if (ResponseChecker.checkSuccess(context, response)) {
                            order = response.getData();
                            refreshView();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        // Unlike the other requests in this class, a failed detail load shows a
                        // network-error toast.
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    public void refreshView() {
        // Guards against being called before any order has loaded; nothing is drawn while order is
        // null.
        if (order != null) {
            int status = order.getRank();
            // Ranks 1, 2 and 7 (pending payment, to be delivered, transaction closed per
            // getStatusText) hide the tracking row entirely.
            if (status == 1 || status == 2 || status == 7) {
                orderTrackLl.setVisibility(View.GONE);
            } else {
                orderTrackLl.setVisibility(View.VISIBLE);
                // The last entry of getImages is the one shown: with three entries, index 2
                // supplies the result text from getAlt and the time text from getUrl.
                if (order.getImages() != null && order.getImages().size() > 0) {
                    orderTrackResultTv.setText(order.getImages().get(order.getImages().size() - 1).getAlt());
                    orderTrackTimeTv.setText(order.getImages().get(order.getImages().size() - 1).getUrl());
                    orderTrackTimeTv.setVisibility(View.VISIBLE);
                    // The tracking click is attached only when entries exist, since onTrackClick
                    // opens the trace screen for this order.
                    orderTrackLl.setOnClickListener(v -> onTrackClick(v));
                } else {
                    orderTrackResultTv.setText(R.string.mall_tip_trace_empty_yet);
                    // INVISIBLE rather than GONE keeps the time line's space so the row height
                    // does not change.
                    orderTrackTimeTv.setVisibility(View.INVISIBLE);
                }
            }

            // When getStats is null the three logistics texts keep whatever they showed before.
            if (order.getStats() != null) {
                logisticsNameTv.setText(order.getStats().getName());
                // Builds the phone as "+", area code, a space, then the number; area code 44 and
                // phone 123 give "+44 123".
                logisticsTelTv.setText("+" + order.getStats().getAreaCode() + " " + order.getStats().getPhone());
                logisticsAddressTv.setText(order.getStats().getAddress());
            }

            // shop
            shopNameTv.setText(order.getRemark());
            // Tapping the shop name opens the shop screen, passing the order's getDescription
            // value as the invite code.
            shopNameTv.setOnClickListener(v -> onShopNameClick(v));

            // status
            ImageViewCompat.setImageTintList(statusIv, ColorStateList.valueOf(ThemeManager.getInstance(MyApplication.getContext()).getThemeColor()));
            // getStatusText also sets statusIv's image as a side effect, so the icon changes
            // together with the text.
            statusTv.setText(getStatusText(order.getRank()));
            // Only rank 3 shows the auto-receipt countdown; getEndTime and TimeUtil.now are in
            // seconds, so the gap is converted to milliseconds before formatting, e.g. an end time
            // 3600 s away gives 3,600,000.
            if (order.getRank() == 3) {
                autoReceiptLl.setVisibility(View.VISIBLE);
                autoReceiptTv.setText(
                        getString(R.string.mall_auto_receipt_time,
                                TimeUtil.formatDuration((int)
                                        (order.getEndTime() * 1000L - TimeUtil.now() * 1000L))));
            } else {
                autoReceiptLl.setVisibility(View.GONE);
            }

            // goods
            GoodsAdapter adapter = new GoodsAdapter();
            adapter.setGoods(order.getAttributes());
            orderList.setAdapter(adapter);
            // The click position indexes getAttributes directly, which matches the adapter rows
            // because setGoods keeps that same list when it is non-null.
            orderList.setOnItemClickListener((parent, view, position, id) -> onGoodsItemClick(parent, view, position, id));
            // The freight and total price texts are shown exactly as received from getTitle and
            // getCategory, with no formatting here.
            goodsFreightTv.setText(order.getTitle());
            goodsTotalPriceTv.setText(order.getCategory());

            // order
            orderIdTv.setText(order.getBrand());
            // Ranks 1 and 7 hide the summary. Any rank above 3 shows pay, ship and receipt times;
            // rank 3 shows pay and ship; rank 2 shows pay only. For example rank 5 takes the first
            // branch. A rank of 0 or below matches none and leaves the visibility unchanged.
            if (order.getRank() == 1 || order.getRank() == 7) {
                orderSumLl.setVisibility(View.GONE);
            } else if (order.getRank() > 3) {
                orderSumLl.setVisibility(View.VISIBLE);
                payTimeLl.setVisibility(View.VISIBLE);
                shipTimeLl.setVisibility(View.VISIBLE);
                receiptTimeLl.setVisibility(View.VISIBLE);
                // Stored times are seconds, multiplied by 1000 for formatting; expireTime feeds
                // the pay time, updateTime the ship time and publishTime the receipt time.
                payTimeTv.setText(TimeUtil.formatDateTime(order.getExpireTime() * 1000L));
                shipTimeTv.setText(TimeUtil.formatDateTime(order.getUpdateTime() * 1000L));
                receiptTimeTv.setText(TimeUtil.formatDateTime(order.getPublishTime() * 1000L));
            } else if (order.getRank() > 2) {
                orderSumLl.setVisibility(View.VISIBLE);
                payTimeLl.setVisibility(View.VISIBLE);
                shipTimeLl.setVisibility(View.VISIBLE);
                receiptTimeLl.setVisibility(View.GONE);
                payTimeTv.setText(TimeUtil.formatDateTime(order.getExpireTime() * 1000L));
                shipTimeTv.setText(TimeUtil.formatDateTime(order.getUpdateTime() * 1000L));
            } else if (order.getRank() > 1) {
                orderSumLl.setVisibility(View.VISIBLE);
                payTimeLl.setVisibility(View.VISIBLE);
                shipTimeLl.setVisibility(View.GONE);
                receiptTimeLl.setVisibility(View.GONE);
                payTimeTv.setText(TimeUtil.formatDateTime(order.getExpireTime() * 1000L));
            }

            // logistics
            logisticsBuyerLl.setVisibility(order.getRank() == 3 ? View.VISIBLE : View.GONE);
            logisticsNumberTv.setText(order.getServiceInfo());
            logisticsCompanyTv.setText(order.getOriginInfo());

            // Runs last so the buttons reflect the order just drawn.
            updateActionButtons();
        }
    }

    /**
     * Opens the trace screen with this order's fields and the code of the first goods item, so
     * getAttributes must have at least one entry.
     */
    private void onTrackClick(View v) {
        OrderTrackActivity.start(context,
                order.getCoverUrl(),
                order.getServiceInfo(),
                order.getOriginInfo(),
                order.getStatus(),
                order.getAttributes().get(0).getCode());
    }

    private void onShopNameClick(View v) {
        ShopDetailActivity.startByInviteCode(context, order.getDescription(), null);
    }

    /**
     * Opens the product detail screen using the getUnit value of the tapped goods item.
     */
    private void onGoodsItemClick(AdapterView<?> parent, View view, int position, long id) {
        GoodsDetailActivity.start(context, order.getAttributes().get(position).getUnit());
    }

    /**
     * Maps rank 1–8 to a status string and icon; any other rank returns an empty string and leaves
     * the icon unchanged. Ranks 5 and 6 pick a different text for seller than for buyer.
     */
    private String getStatusText(int status) {
        String text = "";
        if (status == 1) {
            text = getString(R.string.mall_order_status_pending_payment);
            statusIv.setImageResource(R.mipmap.unpaid);
        } else if (status == 2) {
            text = getString(R.string.mall_order_status_to_be_delivered);
            statusIv.setImageResource(R.mipmap.shipped);
        } else if (status == 3) {
            text = getString(R.string.mall_order_status_to_be_received);
            statusIv.setImageResource(R.mipmap.transit);
        } else if (status == 4) {
            text = getString(R.string.mall_order_status_pending_refund);
            statusIv.setImageResource(R.mipmap.result);
        } else if (status == 5) {
            text = isBuyer ?
                    getString(R.string.mall_order_status_refund_successful) :
                    getString(R.string.mall_order_status_refund_agree);
            statusIv.setImageResource(R.mipmap.successfully);
        } else if (status == 6) {
            text = isBuyer ?
                    getString(R.string.mall_order_status_refund_failed) :
                    getString(R.string.mall_order_status_refund_refund);
            statusIv.setImageResource(R.mipmap.failed);
        } else if (status == 7) {
            text = getString(R.string.mall_order_status_transaction_close);
            statusIv.setImageResource(R.mipmap.close);
        } else if (status == 8) {
            text = getString(R.string.mall_order_status_transaction_success);
            statusIv.setImageResource(R.mipmap.received);
        }
        return text;
    }

    /**
     * Picks how many buttons show and what each does, by role and rank. Buyer: 1 gives contact,
     * cancel, pay; 2 gives contact, cancel; 3 gives confirm receipt; 8 is decided by time, sales
     * and stock; others hide the row. Seller: 1 contact buyer; 2 cancel and ship; 4 refund detail;
     * others hide the row.
     */
    private void updateActionButtons() {
        int status = order.getRank();
        if (isBuyer) {
            if (status == 1) {
                // Count 3 reveals all slots, so all three buttons are relabelled and rewired here.
                showActionButtons(3);
                statusBtn1.setText(getString(R.string.mall_order_status_contact_business));
                statusBtn2.setText(getString(R.string.mall_order_status_transaction_cancel));
                statusBtn3.setText(getString(R.string.rp_payment));
                statusBtn1.setOnClickListener(v -> onContactBusinessClick(v));
                statusBtn2.setOnClickListener(v -> onCancelTransactionClick(v));
                statusBtn3.setOnClickListener(v -> onPayClick(v));
            } else if (status == 2) {
                // With two visible slots only buttons 2 and 3 are shown, so button 1 is not
                // touched.
                showActionButtons(2);
                statusBtn2.setText(getString(R.string.mall_order_status_contact_business));
                statusBtn3.setText(getString(R.string.mall_order_status_transaction_cancel));
                // Same action as onContactBusinessClick: contact the shop about the first goods
                // item.
                statusBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactShop(order.getDescription(), order.getAttributes().get(0));
                    }
                });
                statusBtn3.setOnClickListener(v -> onCancelRequestClick(v));
            } else if (status == 3) {
                showActionButtons(1);
                statusBtn3.setText(getString(R.string.mall_order_status_sure_get));
                statusBtn3.setOnClickListener(v -> onConfirmReceiptClick(v));
            } else if (status == 8) {
                // Times are seconds and 604800 is 7 × 24 × 3600. With now at 1,000,000 and
                // publishTime at 300,000 the gap is 700,000, so needDelete is true; a publishTime
                // of 0 never counts. needRequestRefund holds only when getSales is exactly 1.
                boolean needDelete = order.getPublishTime() != 0L && (TimeUtil.now() - order.getPublishTime()) > 604800L;
                boolean needRequestRefund = order.getSales() == 1;
                // Past the week with sales of 1, delete is the only button, on the third slot.
                if (needDelete && needRequestRefund) {
                    showActionButtons(1);
                    statusBtn3.setText(getString(R.string.mall_order_status_delete));
                    statusBtn3.setOnClickListener(v -> onDeleteOrderClick(v));
                } else if (needDelete) {
                    showActionButtons(2);
                    statusBtn2.setText(getString(R.string.mall_order_status_delete));
                    statusBtn3.setText(getString(R.string.mall_order_status_reviews));
                    statusBtn2.setOnClickListener(v -> onDeleteAndReviewClick(v));
                    statusBtn3.setOnClickListener(v -> onEvaluateOrderClick(v));
                } else if (needRequestRefund) {
                    // Within the week with sales of 1: positive stock leaves delete alone on slot
                    // 3; otherwise slot 3 becomes request refund and delete moves to slot 2.
                    Button deleteButton = statusBtn2;
                    if (order.getStock() > 0) {
                        showActionButtons(1);
                        deleteButton = statusBtn3;
                    }  else {
                        showActionButtons(2);
                        statusBtn3.setText(getString(R.string.mall_order_status_request_refund));
                        statusBtn3.setOnClickListener(v -> onRequestRefundClick(v));
                    }
                    deleteButton.setText(getString(R.string.mall_order_status_delete));
                    deleteButton.setOnClickListener(v -> onDeleteButtonClick(v));
                } else {
                    // Within the week with sales other than 1: positive stock shows delete on slot
                    // 2 and review on slot 3; otherwise all three show as delete, request refund
                    // and review.
                    Button deleteButton = statusBtn1;
                    Button reviewButton = statusBtn3;
                    if (order.getStock() > 0) {
                        showActionButtons(2);
                        deleteButton = statusBtn2;
                    } else {
                        showActionButtons(3);
                        statusBtn2.setText(getString(R.string.mall_order_status_request_refund));
                        statusBtn2.setOnClickListener(v -> onRefundRequestClick(v));
                    }
                    deleteButton.setText(getString(R.string.mall_order_status_delete));
                    deleteButton.setOnClickListener(v -> onDeleteTabClick(v));
                    reviewButton.setText(getString(R.string.mall_order_status_reviews));
                    reviewButton.setOnClickListener(v -> onEvaluateClick(v));
                }
            } else {
                // Buyer ranks outside 1, 2, 3 and 8 get no actions.
                showActionButtons(0);
            }
        } else {
            // Seller side: only ranks 1, 2 and 4 have actions; every other rank hides the row.
            if (status == 1) {
                showActionButtons(1);
                statusBtn3.setText(getString(R.string.mall_order_status_contact_buyer));
                statusBtn3.setOnClickListener(v -> onContactBuyerClick(v));
            } else if (status == 2) {
                showActionButtons(2);
                statusBtn2.setText(getString(R.string.mall_order_status_transaction_cancel));
                statusBtn3.setText(getString(R.string.mall_order_status_go_push));
                statusBtn2.setOnClickListener(v -> onCancelOrderClick(v));
                statusBtn3.setOnClickListener(v -> onShipClick(v));
            } else if (status == 4) {
                showActionButtons(1);
                statusBtn3.setText(getString(R.string.mall_order_status_refund_detail));
                statusBtn3.setOnClickListener(v -> onRefundDetailClick(v));
            } else {
                showActionButtons(0);
            }
        }
    }

    // buyer
    private void onContactBusinessClick(View v) {
        // The shop is looked up by the order's getDescription value, and the first goods item is
        // sent along as the product summary.
        contactShop(order.getDescription(), order.getAttributes().get(0));
    }

    // buyer
    private void onCancelTransactionClick(View v) {
        // Buyer cancel at rank 1; rank 2 uses the same dialog through onCancelRequestClick.
        showCancelDialog(order);
    }

    // buyer
    private void onPayClick(View v) {
        // Starts payment by first fetching this order's pay info from the server.
        payOrder(order);
    }

    // buyer
    private void onCancelRequestClick(View v) {
        showCancelDialog(order);
    }

    // buyer
    private void onConfirmReceiptClick(View v) {
        confirmReceipt(order);
    }

    // buyer
    private void onDeleteOrderClick(View v) {
        showDeleteDialog(order);
    }

    // buyer
    private void onDeleteAndReviewClick(View v) {
        showDeleteDialog(order);
    }

    // buyer
    private void onEvaluateOrderClick(View v) {
        // Opens the review screen with the order's getDescription and getCoverUrl values and every
        // goods item serialized to JSON.
        AddEvaluateActivity.start(context,
                order.getDescription(),
                order.getCoverUrl(),
                JSON.toJSONString(order.getAttributes()));
    }

    // buyer
    private void onRequestRefundClick(View v) {
        // The whole order is serialized to JSON for the refund request screen.
        RequestRefundActivity.start(context, JSON.toJSONString(order));
    }

    // buyer
    private void onDeleteButtonClick(View v) {
        showDeleteDialog(order);
    }

    // buyer
    private void onRefundRequestClick(View v) {
        RequestRefundActivity.start(context, JSON.toJSONString(order));
    }

    // buyer
    private void onDeleteTabClick(View v) {
        showDeleteDialog(order);
    }

    // buyer
    private void onEvaluateClick(View v) {
        AddEvaluateActivity.start(context,
                order.getDescription(),
                order.getCoverUrl(),
                JSON.toJSONString(order.getAttributes()));
    }

    // seller
    private void onContactBuyerClick(View v) {
        // Looks up the buyer as a friend of the current user by the order's getColorInfo value. A
        // stored status of 23 is reset to 0, a missing friend is created from getColorInfo and
        // getMaterialInfo, and if that still yields null an "unknown" toast is shown instead of
        // opening chat.
        Friend friend = FriendManager.getInstance()
                .getFriend(appConfig.getSelf().getUserId(),
                        order.getColorInfo());
        if (friend != null && friend.getStatus() == 23) {
            FriendManager.getInstance().updateFriendStatus(
                    friend.getOwnerId(),
                    friend.getUserId(),
                    0);
        }
        if (friend == null) {
            friend = FriendManager.getInstance().createFriend(order.getColorInfo(), order.getMaterialInfo());
        }
        if (friend == null) {
            ToastUtil.showToast(context, getString(R.string.unknown));
        } else {
            ChatActivity.start(context, friend);
        }
    }

    // seller
    private void onCancelOrderClick(View v) {
        showCancelDialog(order);
    }

    // seller
    private void onShipClick(View v) {
        // The seller's ship screen receives the whole order as JSON.
        ShipActivity.start(context, JSON.toJSONString(order));
    }

    // seller
    private void onRefundDetailClick(View v) {
        // The refund detail screen receives the whole order as JSON.
        RefundDetailActivity.start(context, JSON.toJSONString(order));
    }

    /**
     * Counts 1 and 2 make the left slots INVISIBLE rather than GONE so the visible buttons keep
     * their right-aligned positions; a count outside 0–3 changes nothing.
     */
    private void showActionButtons(int count) {
        if (count == 0) {
            statusLl.setVisibility(View.GONE);
        } else if (count == 1) {
            statusLl.setVisibility(View.VISIBLE);
            statusLl1.setVisibility(View.INVISIBLE);
            statusLl2.setVisibility(View.INVISIBLE);
            statusLl3.setVisibility(View.VISIBLE);
        } else if (count == 2) {
            statusLl.setVisibility(View.VISIBLE);
            statusLl1.setVisibility(View.INVISIBLE);
            statusLl2.setVisibility(View.VISIBLE);
            statusLl3.setVisibility(View.VISIBLE);
        } else if (count == 3) {
            statusLl.setVisibility(View.VISIBLE);
            statusLl1.setVisibility(View.VISIBLE);
            statusLl2.setVisibility(View.VISIBLE);
            statusLl3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by buyer cancel at ranks 1 and 2 and seller cancel at rank 2. Confirming sends the
     * access token and the order's getCoverUrl value as orderId to the cancel endpoint; dismissing
     * the dialog does nothing.
     */
    private void showCancelDialog(ShopProduct product) {
        SelectionFrame frame = new SelectionFrame(context);
        frame.setContent(null, getString(R.string.mall_cancel_order), new SelectionFrame.SelectionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                LoadingHelper.showLoading(context);
                Map<String, String> params = new HashMap<>();
                params.put("access_token", appConfig.getSelfStatus().accessToken);
                params.put("orderId", product.getCoverUrl());
                HttpClient.request().url(appConfig.getConfig().mallOrderCancel)
                        .params(params)
                        .build()
                        .execute(new JsonCallback<Void>(Void.class) {
                            @Override
                            public void onResponse(ApiResponse<Void> response) {
                                LoadingHelper.dismissLoading();
                                if (ResponseChecker.checkSuccess(context, response)) {
                                    // On success the order reloads while refresh events go out
                                    // with the same order id; the third event is posted only for
                                    // the buyer.
                                    loadOrderDetail();
                                    EventBus.getDefault().post(
                                            new EventMallOrderRefreshPart(
                                                    isBuyer,
                                                    0,
                                                    2,
                                                    product.getCoverUrl(),
                                                    7,
                                                    null));
                                    EventBus.getDefault().post(
                                            new EventMallOrderRefreshPart(
                                                    isBuyer,
                                                    2,
                                                    1,
                                                    product.getCoverUrl(),
                                                    0,
                                                    null));
                                    if (isBuyer) {
                                        EventBus.getDefault().post(
                                                new EventMallOrderRefreshPart(
                                                        isBuyer,
                                                        1,
                                                        1,
                                                        product.getCoverUrl(),
                                                        0,
                                                        null));
                                    }
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                // A failed cancel request only hides the loading indicator; the
                                // dialog is already closed and no message is shown.
                                LoadingHelper.dismissLoading();
                            }
                        });
            }
        });
        frame.show();
    }

    /**
     * Fetches pay info for the order's getCoverUrl value, then hands OrderPayHelper the
     * getCategory value (the one shown as the total), that pay info, and a sign built from the
     * order.
     */
    private void payOrder(ShopProduct product) {
        LoadingHelper.showLoading(context);
        Map<String, String> params = new HashMap<>();
        params.put("orderId", product.getCoverUrl());
        HttpClient.request().url(
                appConfig.getConfig().mallOrderPayInfo)
                .params(params)
                .build()
                .execute(new JsonCallback<OrderForPay>(OrderForPay.class) {
                    @Override
                    public void onResponse(ApiResponse<OrderForPay> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, response)) {
                            OrderPayHelper.pay(
                                    OrderDetailActivity.this,
                                    product.getCategory(),
                                    response.getData(),
                                    OrderPayHelper.buildSignFromOrder(product),
                                    new OrderPayHelper.PayCallback() {
                                        @Override
                                        public void onSuccess() {
                                            loadOrderDetail();
                                            // The last event carries a separate order object
                                            // marked as paid: its expireTime, which feeds the
                                            // pay-time line, is set to now in seconds and its rank
                                            // to 2, the rank shown as to be delivered.
                                            ShopProduct paidOrder = product.deepCopy();
                                            paidOrder.setExpireTime(TimeUtil.now());
                                            paidOrder.setRank(2);
                                            EventBus.getDefault().post(
                                                    new EventMallOrderRefreshPart(
                                                            isBuyer,
                                                            0,
                                                            2,
                                                            product.getCoverUrl(),
                                                            2,
                                                            null));
                                            EventBus.getDefault().post(
                                                    new EventMallOrderRefreshPart(
                                                            isBuyer,
                                                            1,
                                                            1,
                                                            product.getCoverUrl(),
                                                            0,
                                                            null));
                                            EventBus.getDefault().post(
                                                    new EventMallOrderRefreshPart(
                                                            isBuyer,
                                                            2,
                                                            0,
                                                            product.getCoverUrl(),
                                                            0,
                                                            paidOrder));
                                        }

                                        @Override
                                        public void onFailure() {
                                            // A failed payment is routed to handlePayFailure; the
                                            // server error code 600103 below goes to the same
                                            // place.
                                            handlePayFailure();
                                        }
                                    });
                        } else if (ResponseChecker.checkError(response, 600103)) {
                            handlePayFailure();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        // A request error shows a generic error toast, unlike the network toast
                        // used when loading the detail.
                        ToastUtil.showError(context);
                    }
                });
    }

    private void handlePayFailure() {

    }

    /**
     * Fetches shop info for shopId into an OrderDetail, then finds or creates the chat friend from
     * its getOrderId and getOrderNo values, with the same status-23 reset as onContactBuyerClick.
     * Chat opens with a ProductSummary JSON built from the item's unit, group and code and the
     * shop's goods image.
     */
    private void contactShop(String shopId, ProductAttribute product) {
        LoadingHelper.showLoading(context);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("shopId", shopId);
        HttpClient.request().url(
                appConfig.getConfig().mallShopInfo)
                .params(params)
                .build()
                .execute(new JsonCallback<OrderDetail>(OrderDetail.class) {
                    @Override
                    public void onResponse(ApiResponse<OrderDetail> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, response)) {
                            OrderDetail shop = response.getData();
                            Friend friend = FriendManager.getInstance()
                                    .getFriend(appConfig.getSelf().getUserId(),
                                            shop.getOrderId());
                            if (friend != null && friend.getStatus() == 23) {
                                FriendManager.getInstance().updateFriendStatus(
                                        friend.getOwnerId(),
                                        friend.getUserId(),
                                        0);
                            }
                            if (friend == null) {
                                friend = FriendManager.getInstance()
                                        .createFriend(shop.getOrderId(), shop.getOrderNo());
                            }
                            if (friend == null) {
                                ToastUtil.showToast(context, getString(R.string.unknown));
                            } else {
                                ChatActivity.start(context, friend,
                                        JSON.toJSONString(new ProductSummary(
                                                product.getUnit(),
                                                product.getGroup(),
                                                product.getCode(),
                                                shop.getGoodsImage())));
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Errors only dismiss the loading indicator; no chat opens and no message
                        // is shown.
                        LoadingHelper.dismissLoading();
                    }
                });
    }

    /**
     * Buyer confirm receipt at rank 3: sends the access token and the order id and, on success,
     * reloads and posts two refresh events for the same id.
     */
    private void confirmReceipt(ShopProduct product) {
        LoadingHelper.showLoading(context);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("orderId", product.getCoverUrl());
        HttpClient.request().url(
                appConfig.getConfig().mallOrderConfirmReceipt)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, response)) {
                            loadOrderDetail();
                            EventBus.getDefault().post(
                                    new EventMallOrderRefreshPart(
                                            isBuyer,
                                            0,
                                            2,
                                            product.getCoverUrl(),
                                            8,
                                            null));
                            EventBus.getDefault().post(
                                    new EventMallOrderRefreshPart(
                                            isBuyer,
                                            3,
                                            1,
                                            product.getCoverUrl(),
                                            0,
                                            null));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                    }
                });
    }

    /**
     * Confirming sends the delete request; on success one refresh event is posted and the screen
     * finishes, so no reload is made.
     */
    private void showDeleteDialog(ShopProduct product) {
        SelectionFrame frame = new SelectionFrame(context);
        frame.setContent(null, getString(R.string.mall_delete_order), new SelectionFrame.SelectionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                LoadingHelper.showLoading(context);
                Map<String, String> params = new HashMap<>();
                params.put("access_token", appConfig.getSelfStatus().accessToken);
                params.put("orderId", product.getCoverUrl());
                HttpClient.request().url(appConfig.getConfig().mallOrderDelete)
                        .params(params)
                        .build()
                        .execute(new JsonCallback<Void>(Void.class) {
                            @Override
                            public void onResponse(ApiResponse<Void> response) {
                                LoadingHelper.dismissLoading();
                                if (ResponseChecker.checkSuccess(context, response)) {
                                    EventBus.getDefault().post(
                                            new EventMallOrderRefreshPart(
                                                    isBuyer,
                                                    0,
                                                    1,
                                                    product.getCoverUrl(),
                                                    0,
                                                    null));
                                    // Closing here means the deleted order is never redrawn on
                                    // this screen.
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                LoadingHelper.dismissLoading();
                            }
                        });
            }
        });
        frame.show();
    }

    /**
     * Created with the activity instance so it already exists when onCreate registers it; on the
     * matching action it reloads the order rather than closing the screen.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.altarel.immall_order_detail_finish")) {
                loadOrderDetail();
            }
        }
    };

    /**
     * Binds goods items to rows of the order list; setGoods must run before the list queries it,
     * since goods is null until then, and refreshView calls it before setAdapter.
     */
    class GoodsAdapter extends BaseAdapter {
        private List<ProductAttribute> goods;

        public void setGoods(List<ProductAttribute> goods) {
            // A null list becomes an empty one, so getCount returns 0 instead of throwing.
            this.goods = goods == null ? new ArrayList<>() : goods;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, as the click handler indexes the list by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row view is inflated only when no recycled view is offered; the child views
                // are looked up again on every call.
                convertView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.mall_item_goods_order, parent, false);
            }

            ImageView image = ViewFinder.find(convertView, R.id.order_goods_image_iv);
            TextView title = ViewFinder.find(convertView, R.id.order_goods_title_tv);
            TextView num = ViewFinder.find(convertView, R.id.order_goods_num_tv);
            TextView content = ViewFinder.find(convertView, R.id.order_goods_size_tv);
            TextView price = ViewFinder.find(convertView, R.id.order_goods_single_price_tv);

            ProductAttribute product = goods.get(position);
            // Each row shows the image from getCode, the title from getGroup, the spec from
            // getValue and the unit price from getName; null entries are skipped.
            if (product != null) {
                ImageLoader.loadImage(context, product.getCode(), image);
                title.setText(product.getGroup());
                title.setText(product.getGroup());
                // The quantity is prefixed with "x", so a flag of 2 shows as "x2".
                num.setText("x" + product.getFlag());
                content.setText(product.getValue());
                price.setText(product.getName());
            }

            return convertView;
        }
    }
}
