/*
 * Shows one shop's header and its paged goods, with share and chat actions. The activity is opened
 * through one of three starters. One gives a goods JSON that also supplies the shopId, one gives a
 * shopId and parentId, and one gives a shopId and an invite code. onCreate reads these extras and
 * then loads the shop info. Only a successful shop-info load fills shopInfo and starts the first
 * goods page. Refresh, load-more, share and chat all do nothing until shopInfo is set. The chat
 * button is shown only when the activity was opened with goods JSON.
 */
package com.altarel.im.mall.buyer;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.helper.LinkShareHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.message.ChatActivity;
import com.altarel.im.chat.util.MessageUtils;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.GoodsDetail;
import com.altarel.im.mall.bean.OrderDetail;
import com.altarel.im.mall.bean.ProductSummary;
import com.altarel.im.mall.buyer.goods.GoodsDetailActivity;
import com.altarel.im.mall.view.GoodsListView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ShopDetailActivity extends BaseActivity {

    private ImageView avatarImage;
    private TextView nameText;
    private TextView noticeText;
    private FloatingActionButton chatFab;
    private SmartRefreshLayout refreshLayout;
    private GoodsListView goodsList;
    private GoodsDetail goodsDetail;

    private String shopId;
    private String parentId;
    private String inviteCode;

    private int pageIndex;
    private List<ProductSummary> goodsItems = new ArrayList<>();

    private OrderDetail shopInfo;

    /**
     * 通过商品信息启动
     */
    public static void startByGoodsDetail(Context context, String goodsDetailJsonStr) {
        // The JSON is parsed back into GoodsDetail in onCreate, and its shopId replaces any shopId
        // extra.
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra("goodsDetail", goodsDetailJsonStr);
        context.startActivity(intent);
    }

    /**
     * 通过店铺信息启动
     */
    public static void startByShopId(Context context, String shopId, String parentId) {
        // parentId is sent with the shop-info and share requests only when it is non-empty.
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra("shopId", shopId);
        intent.putExtra("parentId", parentId);
        context.startActivity(intent);
    }

    /**
     * 通过店铺信息启动
     */
    public static void startByInviteCode(Context context, String shopId, String inviteCode) {
        // An empty invite code is dropped from the shop-info request, so callers may pass "" when
        // no code is needed.
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra("shopId", shopId);
        intent.putExtra("inviteCode", inviteCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_shop_detail);

        // 缓存参数
        shopId = getIntent().getStringExtra("shopId");
        parentId = getIntent().getStringExtra("parentId");
        inviteCode = getIntent().getStringExtra("inviteCode");
        String goodsDetailJson = getIntent().getStringExtra("goodsDetail");
        // A shopId extra is overridden here whenever goods JSON is present.
        if (!TextUtils.isEmpty(goodsDetailJson)) {
            goodsDetail = JSON.parseObject(goodsDetailJson, GoodsDetail.class);
            if (goodsDetail == null) {
                // Returning here skips all view setup and the shop-info load, so the screen keeps
                // only its inflated layout.
                ToastUtil.showToast(context, getString(R.string.unknown));
                return;
            }
            shopId = goodsDetail.getShopId();
        }

        // 初始化
        applyThemeColor();
        initTitleBar();
        initViews();
        bindListeners();

        loadShopInfo();
    }

    /**
     * The theme colour is applied to both the toolbar and the info background so the header
     * matches the rest of the app.
     */
    private void applyThemeColor() {
        setStatusBarLight(false);
        int theme = ThemeManager.getInstance(context).getThemeColor();
        findViewById(R.id.tool_bar).setBackgroundColor(theme);
        findViewById(R.id.rlInfoBackground).setBackgroundColor(theme);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.mall_shop_detail));
        findViewById(R.id.iv_title_right).setOnClickListener(this::onShareClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onShareClick(View view) {
        shareShop();
    }

    private void initViews() {
        avatarImage = findViewById(R.id.avatar_img);
        nameText = findViewById(R.id.name_tv);
        noticeText = findViewById(R.id.notice_tv);
        chatFab = findViewById(R.id.car_fab);
        chatFab.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getInstance(MyApplication.getInstance()).getThemeColor()));
        refreshLayout = findViewById(R.id.refreshLayout);
        goodsList = findViewById(R.id.goods_lv);
        // startChat reads goodsDetail without a null check, so the chat button is hidden whenever
        // goodsDetail is missing.
        if (goodsDetail == null) {
            chatFab.setVisibility(View.INVISIBLE);
        }
    }

    private void onChatClick(View view) {
        startChat();
    }

    private void bindListeners() {
        chatFab.setOnClickListener(this::onChatClick);

        refreshLayout.setOnRefreshListener(this::onRefresh);
        goodsList.setRefreshListener(this::loadMore);
        goodsList.setClickListener(this::onGoodsClick);
    }

    /**
     * Goods are only requested after the shop info has loaded. Without shopInfo the spinner is
     * stopped at once so it does not stay visible.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        if (shopInfo == null) {
            this.refreshLayout.finishRefresh();
            return;
        }
        // Returning to page 0 makes the next successful loadGoods clear goodsItems, so the refresh
        // replaces the list instead of appending to it.
        pageIndex = 0;
        loadGoods();
    }

    /**
     * Like onRefresh, this waits for shopInfo. The page is raised before the request and lowered
     * by rollbackPage on failure.
     */
    private void loadMore() {
        if (shopInfo == null) {
            return;
        }
        pageIndex++;
        loadGoods();
    }

    /**
     * The position indexes goodsItems, the same list given to goodsList.setData.
     */
    private void onGoodsClick(int position) {
        GoodsDetailActivity.start(context, goodsItems.get(position).getProductId());
    }

    /**
     * The loading dialog is dismissed in both callbacks. On success the shop is stored, the header
     * is filled and the first goods page is requested, with pageIndex still 0 from construction.
     */
    private void loadShopInfo() {
        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        // 令牌
        params.put("access_token", this.appConfig.getSelfStatus().accessToken);
        // 店铺标识
        params.put("shopId", shopId);
        // Optional parameters are added only when non-empty, so an empty invite code from
        // ShopListFragment is not sent.
        if (!TextUtils.isEmpty(parentId)) {
            params.put("parentId", parentId);
        }
        if (!TextUtils.isEmpty(inviteCode)) {
            params.put("inviteCode", inviteCode);
        }

        String url = this.appConfig.getConfig().shopInfoUrl;
        HttpClient.request().url(url).params(params).build().execute(new JsonCallback<OrderDetail>(OrderDetail.class) {
            @Override
            public void onResponse(ApiResponse<OrderDetail> response) {
                LoadingHelper.dismissLoading();
                // On failure shopInfo stays null, which keeps refresh, load-more, share and chat
                // inactive.
                if (ResponseChecker.checkSuccess(context, response)) {
                    shopInfo = response.getData();
                    showShopInfo();
                    loadGoods();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingHelper.dismissLoading();
                ToastUtil.showNetworkError(context);
            }
        });
    }

    private void loadGoods() {
        Map<String, String> params = new HashMap<>();
        // 令牌
        params.put("access_token", this.appConfig.getSelfStatus().accessToken);
        // 店铺标识
        params.put("shopId", shopId);
        // 页面索引
        params.put("pageIndex", String.valueOf(pageIndex));
        // 页面大小
        params.put("pageSize", String.valueOf(20));

        String url = this.appConfig.getConfig().shopGoodsListUrl;
        HttpClient.request().url(url).params(params).build().execute(new JsonListCallback<ProductSummary>(ProductSummary.class) {
            @Override
            public void onResponse(ListResponse<ProductSummary> response) {
                // The refresh indicator is stopped on every outcome, because the same request
                // serves pull-to-refresh, load-more and the first load.
                refreshLayout.finishRefresh();
                if (ResponseChecker.checkSuccess(context, response)) {
                    // Only page 0 clears the list, so a refresh replaces it and later pages append
                    // to it.
                    if (pageIndex == 0) {
                        goodsItems.clear();
                    }
                    List<ProductSummary> items = response.getData();
                    // A full page of 20 keeps loading enabled, while a shorter page, such as 12
                    // items, ends it. The 20 must match the pageSize above.
                    goodsList.setNeedPull(items.size() >= 20);
                    goodsItems.addAll(items);
                    goodsList.setData(goodsItems);
                } else {
                    rollbackPage();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                refreshLayout.finishRefresh();
                ToastUtil.showNetworkError(context);
                rollbackPage();
            }
        });
    }

    /**
     * Sends shopId and an optional parentId to the share endpoint. The returned string is combined
     * with shopId into a share URL, which is then shared with the loaded shop's image and name.
     */
    private void shareShop() {
        // 店铺信息未加载时无法分享
        if (shopInfo == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("shopId", shopId);
        if (!TextUtils.isEmpty(parentId)) {
            params.put("parentId", parentId);
        }
        String url = this.appConfig.getConfig().shopShareUrl;
        HttpClient.request().url(url).params(params).build().execute(new JsonCallback<String>(String.class) {
            @Override
            public void onResponse(ApiResponse<String> response) {
                if (ResponseChecker.checkSuccess(context, response)) {
                    String url = MessageUtils.buildShopShareUrl(shopId, response.getData());
                    LinkShareHelper.share(context, appConfig, url, shopInfo.getGoodsImage(), shopInfo.getGoodsName());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showError(context);
            }
        });
    }

    private void startChat() {
        // 店铺信息未加载时无法判断店主
        if (shopInfo == null) {
            return;
        }
        // The current user is compared with shopInfo.getOrderId(), and a match stops the chat with
        // a toast.
        if (TextUtils.equals(appConfig.getSelf().getUserId(), shopInfo.getOrderId())) {
            ToastUtil.showToast(context, getString(R.string.mall_cannot_talk_self));
            return;
        }

        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        // 令牌
        params.put("access_token", this.appConfig.getSelfStatus().accessToken);
        // shopId
        params.put("shopId", shopId);

        String url = this.appConfig.getConfig().shopInfoUrl;
        // The shop info is fetched again here, without parentId or inviteCode, and the chat peer
        // is taken from this fresh response.
        HttpClient.request().url(url).params(params).build().execute(new JsonCallback<OrderDetail>(OrderDetail.class) {
            @Override
            public void onResponse(ApiResponse<OrderDetail> response) {
                LoadingHelper.dismissLoading();
                if (ResponseChecker.checkSuccess(context, response)) {
                    OrderDetail shop = response.getData();
                    Friend friend = FriendManager.getInstance().getFriend(appConfig.getSelf().getUserId(), shop.getOrderId());
                    // A friend record with status 23 is set to status 0 before the chat opens. A
                    // missing record is created from the shop's orderId and orderNo.
                    if (friend != null && friend.getStatus() == 23) {
                        FriendManager.getInstance().updateFriendStatus(friend.getOwnerId(), friend.getUserId(), 0);
                    }
                    if (friend == null) {
                        friend = FriendManager.getInstance().createFriend(shop.getOrderId(), shop.getOrderNo());
                    }
                    // A null result means neither the lookup nor createFriend produced a record,
                    // so the chat cannot open.
                    if (friend == null) {
                        ToastUtil.showToast(context, getString(R.string.unknown));
                        return;
                    }
                    // Requires goodsDetail, which holds because the chat button is visible only
                    // when goodsDetail is set; its first product image, if any, is the card's.
                    ChatActivity.start(context, friend, JSON.toJSONString(new ProductSummary(goodsDetail.getId(), goodsDetail.getProductName(),
                            goodsDetail.getProductImg().isEmpty() ? null : goodsDetail.getProductImg().get(0).getUrl(), shop.getGoodsImage())));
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
     * Fills the header from shopInfo. The avatar uses the image and name getters, and the notice
     * uses the receiver-address getter.
     */
    private void showShopInfo() {
        if (shopInfo == null) {
            return;
        }
        AvatarLoader.getInstance().displayAvatar(shopInfo.getGoodsImage(), shopInfo.getGoodsName(), avatarImage, true);
        nameText.setText(shopInfo.getGoodsImage());
        noticeText.setText(shopInfo.getReceiverAddress());
    }

    /**
     * Clamping keeps pageIndex at zero after a failed page-0 load, whether from the first load or
     * a refresh.
     */
    private void rollbackPage() {
        pageIndex--;
        if (pageIndex < 0) {
            pageIndex = 0;
        }
    }
}
