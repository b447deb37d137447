/*
 * Runs checkout for a mall order. pay asks the server for the allowed payment channels, then
 * either starts the only channel or lets the user pick one in PayTypeDialog. Alipay and WeChat
 * fetch prepay data from payPrepayUrl and hand it to their SDKs; balance payment asks for the
 * wallet password, submits it through SecureInputHelper and posts to payExecuteUrl. Each path
 * reports its result through the optional PayCallback, and a null callback is skipped. WeChat
 * results arrive later as EventBus events, which a one-shot PaySubscriber catches.
 */
package com.altarel.im.mall.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.bean.event.EventPayFalied;
import com.altarel.im.chat.bean.event.EventPaySuccess;
import com.altarel.im.chat.bean.redpacket.Balance;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.helper.SecureInputHelper;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.ui.me.redpacket.ChangePayPasswordActivity;
import com.altarel.im.chat.ui.me.redpacket.alipay.AlipayHelper;
import com.altarel.im.chat.ui.me.redpacket.alipay.SignResult;
import com.altarel.im.chat.util.ActivityThreadUtil;
import com.altarel.im.chat.util.PreferenceUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.util.price.PriceFormatter;
import com.altarel.im.mall.bean.ConfirmOrder;
import com.altarel.im.mall.bean.MallPayType;
import com.altarel.im.mall.bean.OrderForPay;
import com.altarel.im.mall.bean.OrderListItem;
import com.altarel.im.mall.bean.ShopProduct;
import com.altarel.im.mall.dialog.PayTypeDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class OrderPayHelper {

    public static final String PAY_TYPE_ALIPAY = "ALIPAY";
    public static final String PAY_TYPE_WXPAY = "WXPAY";
    public static final String PAY_TYPE_BALANCE = "BALANCE";

    private static final String TAG = "OrderPayHelper";

    /**
     * Maps channel ids to string resource ids for display; a channel the server sends that is
     * missing here gets the unknown-type toast in pay.
     */
    private static final Map<String, Integer> PAY_TYPE_NAMES;

    static {
        PAY_TYPE_NAMES = new HashMap<>();

        PAY_TYPE_NAMES.put(PAY_TYPE_WXPAY, R.string.wechat_pay);
        PAY_TYPE_NAMES.put(PAY_TYPE_ALIPAY, R.string.mall_pay_type_alipay);
        PAY_TYPE_NAMES.put(PAY_TYPE_BALANCE, R.string.mall_pay_type_balance);
    }

    /**
     * Concatenates, with no separators, the formatted total price, receiver name, address detail,
     * province and each product's shop id in product order. For example, price "10.00", name "A",
     * detail "B", province "C" and shops "s1", "s1" give "10.00ABCs1s1"; duplicate shop ids are
     * kept.
     */
    public static String buildOrderSign(ConfirmOrder order) {
        String result = PriceFormatter.format(order.getTotalPrice());

        List<String> shopIds = new ArrayList<>(order.getProducts().size());
        for (OrderListItem item: order.getProducts()) {
            shopIds.add(item.getShopId());
        }

        result += order.getAddress().getName();
        result += order.getAddress().getDetail();
        result += order.getAddress().getProvince();
        result += TextUtils.join("", shopIds);
        return result;
    }

    /**
     * Uses the same no-separator scheme for a product: the category run through PriceFormatter,
     * then the stats brand, code and name, then the description.
     */
    public static String buildSignFromOrder(ShopProduct order) {
        String result = PriceFormatter.format(order.getCategory());

        result += order.getStats().getBrand();
        result += order.getStats().getCode();
        result += order.getStats().getName();
        result += order.getDescription();
        return result;
    }

    /**
     * 商城订单支付
     * @param activity Activity 支付源Activity
     * @param amount String 支付金额
     * @param order OrderForPay 支付订单数据
     * @param sign String 安全校验串
     * @param callback PayCallback 支付结果回调函数
     */
    public static void pay(final Activity activity, String amount, final OrderForPay order,
                           final String sign, @Nullable final PayCallback callback) {
        final ApiConfig apiConfig = ApiConfig.getInstance(activity);
        // Clears the cart as soon as payment starts, before any channel or result is known;
        // submitPay clears it again after a balance payment succeeds.
        ApiConfig.clearCart();
        // This loading indicator is dismissed in onResponse or onError of the channel request
        // below.
        LoadingHelper.showLoading(activity);

        final String payUrl = apiConfig.getConfig().payChannelsUrl;
        final String payOrderId = order.getPayOrderId();
        // Joins payOrderId, orderId and the caller's sign with no separators; it is used only on
        // the balance path, as the signing input for SecureInputHelper.
        final String signSrc = order.getPayOrderId() + order.getOrderId() + sign;

        Map<String, String> params = new HashMap<>();
        params.put("payOrderId", payOrderId);

        // Asks which channels this payOrderId may use; the response also carries the balance
        // stored just below.
        HttpClient.request().url(payUrl).params(params).build().execute(new JsonCallback<MallPayType>(MallPayType.class) {
            @Override
            public void onResponse(ApiResponse<MallPayType> response) {
                LoadingHelper.dismissLoading();
                if (ResponseChecker.checkSuccess(activity, response)) {
                    List<String> types = response.getData().getPayChannelList();
                    // The pay dialog shows the balance as the server tells it now.
                    apiConfig.getSelf().setBalance(response.getData().getBalance());
                    // An empty channel list ends the flow with a toast and a failure callback,
                    // before any dialog appears.
                    if (types.isEmpty()) {
                        ToastUtil.show(activity, R.string.mall_tip_pay_type_empty);
                        notifyFailure(callback);
                        return;
                    }

                    String[] items = new String[types.size()];
                    for (int i=0; i < types.size(); i++) {
                        String type = types.get(i);

                        // An unknown channel only produces a toast here. It stays in types, so it
                        // still reaches the dialog or payByType.
                        Integer res = PAY_TYPE_NAMES.get(type);
                        if (res == null) {
                            ToastUtil.showToast(activity, activity.getString(R.string.mall_pay_type_unknown, type));
                        } else {
                            items[i] = activity.getString(res);
                        }
                    }

                    // With exactly one channel, payment starts at once with no choice dialog, even
                    // if that channel is unknown, which payByType reports as a failure.
                    if (types.size() == 1) {
                        payByType(types.get(0));
                    } else {
                        // The dialog receives the raw channel ids, and a cancel reports failure.
                        PayTypeDialog.showDialog(activity, types, this::onPayTypeSelected, () -> onCancel(callback));  // 多种支付方式, 选择其中一种
                    }
                } else {
                    notifyFailure(callback);
                }
            }

            private void onPayTypeSelected(String type) {
                payByType(type);
            }

            private void onCancel(PayCallback callback) {
                notifyFailure(callback);
            }

            // Sends the chosen channel id to one of three payment paths, matching the exact
            // constant strings, so case or spacing differences fall to the default.
            private void payByType(String type) {
                switch (type) {
                    case PAY_TYPE_ALIPAY:
                        payWithAlipay();
                        break;
                    case PAY_TYPE_WXPAY:
                        payWithWechat();
                        break;
                    case PAY_TYPE_BALANCE:
                        payWithBalance();
                        break;
                    default:
                        // Any channel string other than the three constants ends here, including
                        // one the server returned but PAY_TYPE_NAMES lacks (its toast was shown).
                        notifyFailure(callback);
                        break;
                }
            }

            // Requests a signed Alipay order string for this payOrderId and passes it to
            // AlipayHelper, whose success and failure lambdas map onto the callback.
            private void payWithAlipay() {
                LoadingHelper.showLoading(activity);

                // This local payUrl hides the channel-list URL; prepay requests go to a separate
                // endpoint, with channelId telling the server which SDK format to return.
                final String payUrl = apiConfig.getConfig().payPrepayUrl;
                Map<String, String> params = new HashMap<>();
                params.put("payOrderId", payOrderId);
                params.put("channelId", PAY_TYPE_ALIPAY);

                HttpClient.request().url(payUrl)
                        .params(params)     // 支付请求参数
                        .build().execute(new JsonCallback<SignResult>(SignResult.class) {
                    @Override
                    public void onResponse(ApiResponse<SignResult> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(activity, response)) {
                            String signedOrderInfo = response.getData().getOrderInfo();
                            Log.i(TAG, "onResponse: orderInfo = " + signedOrderInfo);

                            // This request's loading indicator was already dismissed, so the
                            // Alipay SDK runs with no indicator on screen.
                            AlipayHelper.mallCallAlipay(activity, signedOrderInfo, () -> succeed(callback), () -> fail(callback));
                        } else {
                            notifyFailure(callback);
                        }
                    }

                    private void succeed(PayCallback callback) {
                        notifySuccess(callback);
                    }

                    private void fail(PayCallback callback) {
                        notifyFailure(callback);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(activity);

                        notifyFailure(callback);
                    }
                });
            }

            // Requests WeChat prepay fields for this payOrderId and turns them into a PayReq for
            // the WeChat SDK. The result does not come back here; it arrives later as an EventBus
            // event.
            private void payWithWechat() {
                LoadingHelper.showLoading(activity);

                final String payUrl = apiConfig.getConfig().payPrepayUrl;
                Map<String, String> params = new HashMap<>();
                params.put("payOrderId", payOrderId);
                params.put("channelId", PAY_TYPE_WXPAY);

                HttpClient.request().url(payUrl).params(params).build().execute(new JsonCallback<Balance>(Balance.class) {
                    @Override
                    public void onResponse(ApiResponse<Balance> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(activity, response)) {
                            PayReq req = new PayReq();

                            req.appId = response.getData().getAppId();
                            req.partnerId = response.getData().getPartnerId();
                            req.prepayId = response.getData().getPrepayId();
                            // Fixed package value; every other signed field is copied from the
                            // server response.
                            req.packageValue = "Sign=WXPay";
                            req.nonceStr = response.getData().getNonceStr();
                            req.timeStamp = response.getData().getTimeStamp();
                            req.sign = response.getData().getSign();
                            req.extData = "mallBuy";

                            IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
                            api.registerApp("YOUR_WECHAT_APP_ID");
                            // sendReq returns whether the request was handed to WeChat; false
                            // triggers the immediate failure below.
                            boolean sent = api.sendReq(req);

                            // A new subscriber is registered after each request; it unregisters
                            // itself on the first success or failure event, so each payment gets
                            // one callback. A request WeChat does not take fails at once.
                            EventBus.getDefault().register(new PaySubscriber(callback));
                            // Posting after register is what lets this new subscriber receive the
                            // failure; in the reverse order the callback would never be told.
                            if (!sent) EventBus.getDefault().post(new EventPayFalied());
                        } else {
                            notifyFailure(callback);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(activity);

                        notifyFailure(callback);
                    }
                });
            }

            // The flag is stored per user id and defaults to true, so a user with no stored flag
            // goes straight to the password prompt.
            private void payWithBalance() {
                boolean isPayPasswordSet = PreferenceUtil.getBoolean(activity, "isPayPasswordSet" + apiConfig.getSelf().getUserId(), true);
                if (!isPayPasswordSet) {
                    // Failure is reported before the toast, and the screen for setting the pay
                    // password opens 1000 ms later.
                    notifyFailure(callback);
                    ToastUtil.show(activity, R.string.tip_no_pay_password);
                    // 未设置过支付密码, 去设置支付密码
                    ActivityThreadUtil.postDelayed(this, o -> openChangePassword(activity, o), 1000L);
                } else {
                    // amount is the display string given to pay; the server charge is tied to
                    // payOrderId, not to this text.
                    showPayConfirm(activity, apiConfig, amount, payOrderId, signSrc, callback);
                }
            }

            private void openChangePassword(Activity activity, Object o) throws Exception {
                activity.startActivity(new Intent(activity, ChangePayPasswordActivity.class));
            }

            // A network failure on the channel request dismisses the loading shown in pay and
            // reports failure.
            @Override
            public void onError(Call call, Exception e) {
                LoadingHelper.dismissLoading();
                ToastUtil.showNetworkError(activity);

                notifyFailure(callback);
            }
        });
    }

    /**
     * 输入钱包密码后完成支付.
     * @param context Context 安全输入框的上下文
     * @param apiConfig ApiConfig Api配置接口
     * @param amount String 显示的支付金额
     * @param payOrderId String 支付订单号
     * @param signSrc String 签名参数
     * @param callback PayCallback 支付回调函数
     */
    private static void showPayConfirm(Context context, ApiConfig apiConfig, String amount,
                                       String payOrderId, final String signSrc, @Nullable PayCallback callback) {
        // Shows the password prompt titled with mall_pay_order and the amount. A confirmed
        // password goes to payWithSecureInput, and cancelling reports failure through
        // onPayDialogCancel.
        SecureInputHelper.showConfirm(context, context.getString(R.string.mall_pay_order), amount, str -> payWithSecureInput(payOrderId, context, signSrc, callback, apiConfig, str))
                .setOnCancelListener(di -> onPayDialogCancel(callback, di));
    }

    /**
     * Only payOrderId is placed in the request map. SecureInputHelper.submit takes the password
     * and signSrc, then either calls the error handler or passes the final params and a challenge
     * on to submitPay.
     */
    private static void payWithSecureInput(final String payOrderId, final Context context, final String signSrc,
                                           final PayCallback callback, final ApiConfig apiConfig, final String securePassword) {
        Map map = new HashMap<>();
        map.put("payOrderId", payOrderId);


        // 加密安全校验框
        LoadingHelper.showLoading(context);
        SecureInputHelper.submit(context, securePassword, map, signSrc,
                error -> onSecureInputError(context, callback, error),
                (params, challenge) -> submitPay(apiConfig, context, callback, params, challenge));
    }

    private static void onSecureInputError(Context context, PayCallback callback, Throwable error) {
        LoadingHelper.dismissLoading();
        // The error's message is inserted into the placeholder string, so a null message shows as
        // "null".
        ToastUtil.showToast(context, context.getString(R.string.tip_pay_secure_place_holder, error.getMessage()));
        notifyFailure(callback);
    }

    /**
     * Posts the params built by SecureInputHelper to payExecuteUrl. This server call is the only
     * place the balance path learns whether the charge went through.
     */
    private static void submitPay(ApiConfig apiConfig, final Context context, final PayCallback callback, Map params, byte[] challenge) {
        final String payExecuteUrl = apiConfig.getConfig().payExecuteUrl;
        HttpClient.request().url(payExecuteUrl).params(params).build().execute(new JsonCallback<Void>(Void.class) {
            @Override
            public void onResponse(ApiResponse<Void> response) {
                LoadingHelper.dismissLoading();
                if (ResponseChecker.checkSuccess(context, response)) {
                    // On success it shows a toast, clears the cart and notifies the callback, in
                    // that order.
                    ToastUtil.show(context, R.string.mall_tip_order_pay_success);
                    ApiConfig.clearCart();
                    notifySuccess(callback);
                } else {
                    notifyFailure(callback);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingHelper.dismissLoading();
                ToastUtil.showNetworkError(context);
                notifyFailure(callback);
            }
        });
    }

    private static void onPayDialogCancel(PayCallback callback, DialogInterface dialog) {
        notifyFailure(callback);
    }

    /**
     * Every failure path goes through here, so callers may pass a null callback anywhere in the
     * flow.
     */
    private static void notifyFailure(@Nullable PayCallback callback) {
        if (callback != null) callback.onFailure();
    }

    private static void notifySuccess(@Nullable PayCallback callback) {
        if (callback != null) callback.onSuccess();
    }

    public interface PayCallback {
        /**
         * 支付成功
         */
        void onSuccess();

        /**
         * 支付失败
         */
        void onFailure();
    }

    /**
     * One-shot EventBus listener for a WeChat payment result. Both handlers run on the main
     * thread, notify the callback and then unregister, so this instance reacts to at most one
     * event of either kind.
     */
    public static class PaySubscriber {
        @Nullable private PayCallback callback;

        public PaySubscriber(@Nullable PayCallback callback) {
            this.callback = callback;
        }

        @Subscribe(threadMode = ThreadMode.MainThread)
        public void onPaySuccess(EventPaySuccess success) {
            notifySuccess(callback);
            // Unregistering after notifying keeps a later payment's events from reaching this
            // payment's callback.
            EventBus.getDefault().unregister(this);
        }

        @Subscribe(threadMode = ThreadMode.MainThread)
        public void onPayFailed(EventPayFalied event) {
            notifyFailure(callback);
            EventBus.getDefault().unregister(this);
        }
    }
}
