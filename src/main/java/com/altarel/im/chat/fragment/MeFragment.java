/*
 * Builds the "me" tab: the signed-in user's avatar, nickname and phone number, buyer and seller
 * counters for the mall, and a set of rows that each open another screen. The first onInit reads
 * the popularApp config, tints the header, caches views, registers syncReceiver, fills the profile
 * and counters, and wires the click handlers. onResume re-reads popularApp and refreshes the
 * profile, and broadcasts refresh the profile or counters or flip the shop entrance. The shop
 * entrance flips businessMode between buyer and seller sections. Several seller rows go through
 * fetchAndNavigate, which asks the server for shop data before opening their screen.
 */
package com.altarel.im.chat.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.bean.ConfigBean;
import com.altarel.im.chat.bean.event.MessageEventHongdian;
import com.altarel.im.chat.course.LocalCourseActivity;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.ui.Trill.TrillActivity;
import com.altarel.im.chat.ui.base.BaseFragment;
import com.altarel.im.chat.ui.base.PageVisibility;
import com.altarel.im.chat.ui.circle.BusinessCircleActivity;
import com.altarel.im.chat.ui.circle.CircleMenuPopup;
import com.altarel.im.chat.ui.circle.range.NewZanActivity;
import com.altarel.im.chat.ui.circle.range.SendAudioActivity;
import com.altarel.im.chat.ui.circle.range.SendFileActivity;
import com.altarel.im.chat.ui.circle.range.SendShuoshuoActivity;
import com.altarel.im.chat.ui.circle.range.SendVideoActivity;
import com.altarel.im.chat.ui.groupchat.SelectContactsActivity;
import com.altarel.im.chat.ui.live.LiveActivity;
import com.altarel.im.chat.ui.me.BasicInfoEditActivity;
import com.altarel.im.chat.ui.me.SettingActivity;
import com.altarel.im.chat.ui.me.collection.MyCollection;
import com.altarel.im.chat.ui.me.redpacket.MyWalletActivity;
import com.altarel.im.chat.ui.tool.SingleImagePreviewActivity;
import com.altarel.im.chat.util.ClickThrottle;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.SelectionFrame;
import com.altarel.im.mall.bean.OrderDetail;
import com.altarel.im.mall.business.order.BusinessOrderActivity;
import com.altarel.im.mall.business.shop.ApplyShopActivity;
import com.altarel.im.mall.business.shop.GoodsTransferActivity;
import com.altarel.im.mall.business.shop.MyShop;
import com.altarel.im.mall.buyer.BuyerState;
import com.altarel.im.mall.buyer.GoodsCollectionListActivity;
import com.altarel.im.mall.buyer.cart.MyCartActivity;
import com.altarel.im.mall.buyer.invite.InviteActivity;
import com.altarel.im.mall.buyer.order.BuyerOrderActivity;
import com.altarel.im.mall.buyer.relation.RelationActivity;
import com.altarel.im.mall.buyer.relation.RelationChildActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * "我"界面
 *
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /** 视图 ---- 其他view */
    private ImageView avatarImage;
    /**
     * The counter views below are cached in initViews and stay null until then, which is why
     * refreshUserInfo and refreshOrderCounts check them.
     */
    private TextView nickNameText;
    private TextView phoneNumberText;
    private TextView entranceText;
    /**
     * Counter TextViews filled by refreshOrderCounts from the static counters in BuyerState.
     */
    private TextView cartCountText; //购物车数量
    private TextView collectedCountText; //收藏数量
    private TextView shipCountText; //待发货
    private TextView shipedCountText; //已发货数量
    private TextView refundCountText;  //退款数量


    /** 成员变量 */
    private boolean businessMode; //是否是商家模式
    /**
     * A new popup is created on every tap of the add icon; the field keeps the latest one so
     * popupClickListener can dismiss it.
     */
    private CircleMenuPopup addMenuPopup;
    /**
     * Must be set before refreshUserInfo runs, since refreshUserInfo reads its mall flag without a
     * null check; onInit and onResume both assign it first.
     */
    private ConfigBean.PopularApp popularApp;


    /**
     * One-time setup: when isInit is false the views, receiver and listeners are already in place,
     * so nothing is repeated.
     */
    @Override
    protected void onInit(Bundle savedInstanceState, boolean isInit) {
        if (!isInit)
            return;

        /** 数据初始化 */
        popularApp = appConfig.getConfig().popularApp;

        /** 视图 */
        applyTheme();
        // Runs after popularApp is assigned because initViews ends by calling refreshUserInfo,
        // which reads popularApp.mall.
        initViews();
        bindListeners();
    }
    /** 界面状态变化监听开始 */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager shows this page through the visible hint; onHiddenChanged and onResume cover
        // show/hide transactions and returning to the foreground, so all three report it to
        // PageVisibility.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            PageVisibility.onShown();
        }
    }

    /**
     * Only the shown direction is reported; hiding does nothing here beyond the super call.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            PageVisibility.onShown();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * The config is read again here so a changed mall flag hides the mall sections when the page
     * returns. The profile is redrawn, but the order counters are not; they change only through
     * the count broadcast.
     */
    @Override
    public void onResume() {
        super.onResume();

        this.popularApp = appConfig.getConfig().popularApp;

        refreshUserInfo();

        PageVisibility.onShown();
    }

    /** 生命周期 */

    @Override
    public void onDestroy() {
        // Undoes the registration made in initViews; the receiver must be removed from the same
        // activity that registered it.
        super.onDestroy();

        // 注销广播
        getActivity().unregisterReceiver(syncReceiver);
    }

    /** 视图 */

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    /**
     * The toolbar and the profile header both take the current theme color.
     */
    private void applyTheme() {
        ThemeManager theme = ThemeManager.getInstance(requireContext());
        findViewById(R.id.tool_bar).setBackgroundColor(theme.getThemeColor());
        findViewById(R.id.rlInfoBackground).setBackgroundColor(theme.getThemeColor());
    }

    /**
     * Hides the wallet row when payment is disabled and the "more" block when the config asks,
     * then caches the views that later refreshes write to.
     */
    private void initViews() {
        if (!appConfig.getConfig().enablePay) {
            findViewById(R.id.my_monry).setVisibility(View.GONE);
        }

        if (appConfig.getConfig().hideMore) {
            findViewById(R.id.ll_more).setVisibility(View.GONE);
        }

        // 缓存控件
        avatarImage = findViewById(R.id.avatar_img);
        nickNameText = findViewById(R.id.nick_name_tv);
        phoneNumberText = findViewById(R.id.phone_number_tv);
        entranceText = findViewById(R.id.entrance_tv);
        cartCountText = findViewById(R.id.buyer_shop_car_tv);
        collectedCountText = findViewById(R.id.buyer_collected_tv);
        shipCountText = findViewById(R.id.business_order_ship_tv);
        shipedCountText = findViewById(R.id.business_order_shiped_tv);
        refundCountText = findViewById(R.id.business_order_refund_tv);

        // 动态设置广播属性值
        IntentFilter intentFilter = new IntentFilter();
        // Three actions share one receiver; onReceive routes each to its own handler.
        intentFilter.addAction("com.altarel.imsync_self_data_notify");
        intentFilter.addAction("com.altarel.immall_me_fragment_num_notify");
        intentFilter.addAction("com.altarel.immall_me_fragment_shop_notify");

        // 注册广播
        if (Build.VERSION.SDK_INT >= 26) getActivity().registerReceiver(syncReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else getActivity().registerReceiver(syncReceiver, intentFilter);

        // The profile and the counters are filled once here so the page is populated before any
        // broadcast arrives.
        refreshUserInfo();

        refreshOrderCounts();
    }

    /**
     * The add icon and the avatar get their own handlers; every other row goes to onClick, which
     * switches on the view id.
     */
    private void bindListeners() {
        findViewById(R.id.iv_title_add).setOnClickListener((v) -> showPopup(v));
        avatarImage.setOnClickListener((v) -> openAvatarPreview(v));
        findViewById(R.id.info_rl).setOnClickListener(this);
        findViewById(R.id.my_monry).setOnClickListener(this);
        findViewById(R.id.my_space_rl).setOnClickListener(this);
        findViewById(R.id.my_collection_rl).setOnClickListener(this);
        findViewById(R.id.local_course_rl).setOnClickListener(this);
        findViewById(R.id.rlRelation).setOnClickListener(this);
        findViewById(R.id.rlInvite).setOnClickListener(this);
        findViewById(R.id.entrance_ll).setOnClickListener(this);
        findViewById(R.id.buyer_shop_car_ll).setOnClickListener(this);
        findViewById(R.id.buyer_collected_ll).setOnClickListener(this);
        findViewById(R.id.order_buyer_rl).setOnClickListener(this);
        findViewById(R.id.business_order_ship_ll).setOnClickListener(this);
        findViewById(R.id.business_order_shiped_ll).setOnClickListener(this);
        findViewById(R.id.business_order_refund_ll).setOnClickListener(this);
        findViewById(R.id.shop_rl).setOnClickListener(this);
        findViewById(R.id.order_business_rl).setOnClickListener(this);
        findViewById(R.id.transfer_product_rl).setOnClickListener(this);
        findViewById(R.id.meeting_rl).setOnClickListener(this);
        findViewById(R.id.live_rl).setOnClickListener(this);
        findViewById(R.id.douyin_rl).setOnClickListener(this);
        findViewById(R.id.setting_rl).setOnClickListener(this);
    }

    /**
     * Measuring the content first gives a real width before the popup has been laid out, which the
     * offset below needs.
     */
    private void showPopup(View v) {
        addMenuPopup = new CircleMenuPopup(getActivity(), popupClickListener);
        addMenuPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The x offset moves the popup left by its width minus half the anchor width minus 40 px,
        // so its right edge ends 40 px right of the anchor's center. With a 300 px popup and a 60
        // px anchor the offset is -(300 - 30 - 40) = -230, and the right edge lands at anchor left
        // + 70, which is 30 + 40.
        addMenuPopup.showAsDropDown(v, -(addMenuPopup.getContentView().getMeasuredWidth() - v.getWidth() / 2 - 40), 0);
    }

    private void openAvatarPreview(View v) {
        Intent intent = new Intent(getActivity(), SingleImagePreviewActivity.class);
        // The preview screen gets the user id under the "image_uri" key, not a URI.
        intent.putExtra("image_uri", appConfig.getSelf().getUserId());
        startActivity(intent);
    }

    /**
     * Routes every row tap except the add icon and the avatar. Rows tied to the seller side call
     * fetchAndNavigate with a type and a tab.
     */
    @Override
    public void onClick(View view) {
        // 防连点
        if (!ClickThrottle.canClick()) {
            // A throttled tap is dropped entirely, so no screen opens twice from a quick double
            // tap.
            return;
        }

        // One empty Intent is shared by the cases that only need setClass; cases that use a static
        // start method ignore it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.info_rl:
                intent.setClass(getActivity(), BasicInfoEditActivity.class);
                // Request code 1 is matched in onActivityResult to redraw the profile after
                // editing.
                startActivityForResult(intent, 1);
                break;
            case R.id.my_monry:
                MyWalletActivity.start(requireContext());
                break;
            case R.id.my_space_rl:
                intent.setClass(getActivity(), BusinessCircleActivity.class);
                intent.putExtra("circle_type", 1);
                startActivity(intent);
                break;
            case R.id.my_collection_rl:
                intent.setClass(getActivity(), MyCollection.class);
                startActivity(intent);
                break;
            case R.id.local_course_rl:
                intent.setClass(getActivity(), LocalCourseActivity.class);
                startActivity(intent);
                break;
            case R.id.rlRelation: //我的粉丝
                if (this.businessMode) {
                    // In business mode the fans row needs shop data first (type 3); in buyer mode
                    // it opens RelationActivity directly.
                    fetchAndNavigate(3, 0);
                } else {
                    RelationActivity.start(requireContext());
                }
                break;

            case R.id.rlInvite: //邀请好友
                InviteActivity.start(requireContext(), appConfig.getSelf().getUserId(), appConfig.getSelf().getNickName());
                break;
            case R.id.entrance_ll://商城入口
                handleShopEntrance();
                break;
            case R.id.buyer_shop_car_ll: //购物车
                MyCartActivity.start(requireContext());
                break;
            case R.id.buyer_collected_ll://我的收藏
                GoodsCollectionListActivity.start(getActivity());
                break;
            case R.id.order_buyer_rl://买家订单
                BuyerOrderActivity.start(getActivity());
                break;
            case R.id.business_order_ship_ll://待发货
                // Type 1 opens the seller order list; the second argument picks the tab: 2 to
                // ship, 3 shipped, 4 refunds, and 0 for the plain orders row below.
                fetchAndNavigate(1, 2);
                break;
            case R.id.business_order_shiped_ll://已发货
                fetchAndNavigate(1, 3);
                break;
            case R.id.business_order_refund_ll://退款
                fetchAndNavigate(1, 4);
                break;
            case R.id.shop_rl://我的店铺
                intent.setClass(getActivity(), MyShop.class);
                startActivity(intent);
                break;
            case R.id.order_business_rl://商家订单
                fetchAndNavigate(1, 0);
                break;
            case R.id.transfer_product_rl: //转移产品所有权
                // Type 2 falls through to the else branch in fetchAndNavigate, which opens the
                // goods transfer screen.
                fetchAndNavigate(2, 0);
                break;
            case R.id.meeting_rl://我的会议
                SelectContactsActivity.start(requireContext());
                break;
            case R.id.live_rl://我的直播
                intent.setClass(getActivity(), LiveActivity.class);
                startActivity(intent);
                break;
            case R.id.douyin_rl://我的抖音
                intent.setClass(getActivity(), TrillActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_rl://Setting
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile is redrawn when request 1 returns with any result, or when any request
        // returns RESULT_OK.
        if (requestCode == 1 || resultCode == Activity.RESULT_OK) {
            // 设置姓名
            refreshUserInfo();
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // Fills the profile header from appConfig's self record. The avatar call takes both
        // nickname and user id.
        if (avatarImage != null) {
            AvatarLoader.getInstance().displayAvatar(appConfig.getSelf().getNickName(), appConfig.getSelf().getUserId(), avatarImage, true);
        }

        if (nickNameText != null) {
            nickNameText.setText(appConfig.getSelf().getNickName());
        }

        if (phoneNumberText != null) {
            phoneNumberText.setText(appConfig.getSelf().getTelephoneNoAreaCode());
        }

        // A mall flag of 0 hides every buyer and seller section plus the shop entrance, fans and
        // invite rows. A nonzero value leaves visibility alone here; handleShopEntrance sets the
        // buyer and seller sections.
        if (popularApp.mall == 0) {
            findViewById(R.id.buyer_ll).setVisibility(View.GONE);
            findViewById(R.id.ll_buyer_mall).setVisibility(View.GONE);
            findViewById(R.id.business_ll).setVisibility(View.GONE);
            findViewById(R.id.ll_business_mall).setVisibility(View.GONE);
            findViewById(R.id.entrance_ll).setVisibility(View.GONE);
            findViewById(R.id.rlRelation).setVisibility(View.GONE);
            findViewById(R.id.rlInvite).setVisibility(View.GONE);
        }
    }

    /**
     * 刷新订单数量
     */
    private void refreshOrderCounts() {
        // Each counter is a static value in BuyerState turned into text, so 0 shows as "0" and is
        // not hidden.
        if (cartCountText != null) {
            cartCountText.setText(String.valueOf(BuyerState.cartCount));
        }
        if (collectedCountText != null) {
            collectedCountText.setText(String.valueOf(BuyerState.collectionCount));
        }
        if (shipCountText != null) {
            shipCountText.setText(String.valueOf(BuyerState.toShipCount));
        }
        if (shipedCountText != null) {
            shipedCountText.setText(String.valueOf(BuyerState.shippedCount));
        }
        if (refundCountText != null) {
            refundCountText.setText(String.valueOf(BuyerState.refundingCount));
        }
    }

    /**
     * 点击商城入口，检查是否有店铺
     */
    private void handleShopEntrance() {
        // Without a shop, a confirm dialog offers to apply for one; cancel does nothing, and the
        // mode does not flip.
        if (!BuyerState.hasShop) {
            SelectionFrame selectionFrame = new SelectionFrame(getActivity());
            selectionFrame.setContent(null, getString(R.string.mall_apply_shop_tip), new SelectionFrame.SelectionListener() {
                @Override
                public void onConfirm() {
                    ApplyShopActivity.start(getActivity(), false, null);
                }

                @Override
                public void onCancel() {

                }
            });
            selectionFrame.show();
            return;
        }

        String tip = null;
        // Only status 1 lets the mode flip. Status 0, -1 and -2 each get their own message, and
        // any other value gets the generic invalid-status message.
        if (BuyerState.shopStatus != 1) {// 不可用
            if (BuyerState.shopStatus == 0) {
                tip = getString(R.string.mall_tip_shop_under_review);
            } else if (BuyerState.shopStatus == -1) {
                tip = getString(R.string.mall_tip_shop_reject);
            } else if (BuyerState.shopStatus == -2) {
                tip = getString(R.string.mall_tip_shop_ban);
            } else {
                tip = getString(R.string.mall_tip_shop_illegal_status);
            }
            ToastUtil.showToast(requireContext(), tip);
            return;
        }

        // Each call flips the mode, so two calls in a row return to the buyer view. Buyer and
        // seller sections are shown the opposite way, and the entrance label names the mode the
        // next tap switches to.
        this.businessMode = !this.businessMode;
        findViewById(R.id.buyer_ll).setVisibility(this.businessMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_buyer_mall).setVisibility(this.businessMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.business_ll).setVisibility(this.businessMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_business_mall).setVisibility(this.businessMode ? View.VISIBLE : View.GONE);
        entranceText.setText(getString(this.businessMode ? R.string.mall_buyer_entrance : R.string.mall_business_entrance));
    }

    /**
     * 商家订单、转移所有权、我的粉丝跳转
     *
     * @param type 1:商家订单 3:我的粉丝 其他:转移所有权
     */
    private void fetchAndNavigate(int type, int curTab) {
        // The shop request sends only the access token; myShopUrl comes from the app config.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("access_token", appConfig.getSelfStatus().accessToken);
        HttpClient.request()
                .url(appConfig.getConfig().myShopUrl)
                .params(paramMap)
                .build()
                .execute(new JsonCallback<OrderDetail>(OrderDetail.class) {
                    @Override
                    public void onResponse(ApiResponse<OrderDetail> response) {
                        // The callback can arrive after the fragment has left its activity: then
                        // there is no screen to open.
                        if (!isAdded()) {
                            return;
                        }
                        // The failure case is left to ResponseChecker, which gets the activity;
                        // nothing else runs here on failure.
                        if (ResponseChecker.checkSuccess(getActivity(), response)) {
                            OrderDetail orderDetail = response.getData();
                            if (orderDetail != null) {
                                // The returned status is stored in BuyerState.rewardStrategy
                                // before the next screen opens, so that screen can read it.
                                BuyerState.rewardStrategy = orderDetail.getStatus();
                                if (type == 1) {
                                    // Each target screen gets the response's createTime value;
                                    // curTab is passed only to the order screen.
                                    BusinessOrderActivity.start(getActivity(), orderDetail.getCreateTime(), curTab);
                                } else if (type == 3) {
                                    RelationChildActivity.start(requireContext(), orderDetail.getCreateTime());
                                } else {
                                    GoodsTransferActivity.start(getActivity(), orderDetail.getCreateTime());
                                }
                            } else {
                                // A success response with no data shows this toast instead of
                                // opening a screen.
                                Toast.makeText(getActivity(), "服务端没有返回shopId", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (!isAdded()) {
                            return;
                        }
                        // Transport failures show the shared network-error toast; no retry is
                        // made.
                        ToastUtil.showNetworkError(requireContext());
                    }
                });
    }

    /**
     * popWindow的点击事件
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {

        // Dismisses the menu before acting, so it does not stay open over the screen that opens
        // next.
        @Override
        public void onClick(View v) {
            if (addMenuPopup != null) {
                addMenuPopup.dismiss();
            }

            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.new_comment:
                    // This case builds a new Intent with the class and the "OpenALL" flag instead
                    // of reusing the shared one.
                    intent = new Intent(getActivity(), NewZanActivity.class);
                    intent.putExtra("OpenALL", true);
                    startActivity(intent);
                    // After opening the screen, a MessageEventHongdian with value 0 is posted on
                    // the default EventBus for any subscribers.
                    EventBus.getDefault().post(new MessageEventHongdian(0));
                    break;
                case R.id.btn_send_picture:
                    intent.setClass(getActivity(), SendShuoshuoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_send_file:
                    intent.setClass(getActivity(), SendFileActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_send_voice:
                    intent.setClass(getActivity(), SendAudioActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_send_video:
                    intent.setClass(getActivity(), SendVideoActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * 接收同步通知广播（个人资料、数量、店铺）
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        // Registered in initViews with the three actions below; any other action is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            // TextUtils.equals is used because it accepts a null action without throwing.
            String action = intent.getAction();

            if (TextUtils.equals(action, "com.altarel.imsync_self_data_notify")) {
                refreshUserInfo();
            } else if (TextUtils.equals(action, "com.altarel.immall_me_fragment_num_notify")) {
                refreshOrderCounts();
            } else if (TextUtils.equals(action, "com.altarel.immall_me_fragment_shop_notify")) {
                // The shop broadcast runs the same logic as tapping the entrance, so with a usable
                // shop each broadcast flips the mode; otherwise it shows the dialog or the status
                // toast.
                handleShopEntrance();
            }
        }
    };
}
