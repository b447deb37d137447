/*
 * Shows the seller's own shop. The shop is fetched from myShopUrl; its avatar, name and notice
 * fill the header, and its reward strategy is recorded in BuyerState. Buttons link to the on-sale,
 * off-sale, publish and performance screens. Tapping the header opens ApplyShopActivity in edit
 * mode with the shop as JSON, and a RESULT_OK returned under request code 1 reloads the info.
 */
package com.altarel.im.mall.business.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.OrderDetail;
import com.altarel.im.mall.business.AchievementsActivity;
import com.altarel.im.mall.business.goods.OffSaleActivity;
import com.altarel.im.mall.business.goods.OnSaleActivity;
import com.altarel.im.mall.business.publish.PublishGoodsActivity;
import com.altarel.im.mall.buyer.BuyerState;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 我的店铺界面
 */
public class MyShop extends BaseActivity implements View.OnClickListener {

    /**
     * Equals the request code ApplyShopActivity.start uses (its CAMERA_REQUEST_CODE, 1), so a
     * successful edit arrives in onActivityResult under this value.
     */
    public static final int REQUEST_EDIT_SHOP = 1;

    private ImageView avatarImg;
    private TextView nameText;
    private TextView noticeText;

    /**
     * Null until loadShopInfo succeeds; the header click ignores taps until then.
     */
    private OrderDetail shopInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mall_shop_activity);
        // The toolbar and the info area both take the theme color from ThemeManager.
        applyThemeColor();
        initTitleBar();
        bindViews();
        loadShopInfo();
        bindClickListeners();
    }

    private void applyThemeColor() {
        getSupportActionBar().hide();
        setStatusBarLight(false);

        ThemeManager theme = ThemeManager.getInstance(context);
        findViewById(R.id.tool_bar).setBackgroundColor(theme.getThemeColor());
        findViewById(R.id.rlInfoBackground).setBackgroundColor(theme.getThemeColor());
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initTitleBar() {

        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.mall_my_shop));
    }

    private void bindViews() {
        avatarImg = findViewById(R.id.avatar_img);
        nameText = findViewById(R.id.name_tv);
        noticeText = findViewById(R.id.notice_tv);
    }

    private void bindClickListeners() {
        findViewById(R.id.rl).setOnClickListener(this::onEditShopClick);
        findViewById(R.id.mall_in_stock_ll).setOnClickListener(this);
        findViewById(R.id.mall_take_off_ll).setOnClickListener(this);
        findViewById(R.id.mall_publish_goods_ll).setOnClickListener(this);
        findViewById(R.id.mall_my_performance_ll).setOnClickListener(this);
    }

    private void onEditShopClick(View v) {
        if (shopInfo != null) {
            // The loaded shop is passed as JSON, which ApplyShopActivity parses back into an
            // OrderDetail for prefilling.
            ApplyShopActivity.start(this, true, JSON.toJSONString(shopInfo));
        }
    }

    /**
     * 加载店铺信息
     */
    private void loadShopInfo() {

        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);

        HttpClient.request()
                .url(appConfig.getConfig().myShopUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<OrderDetail>(OrderDetail.class) {
                    @Override
                    public void onResponse(ApiResponse<OrderDetail> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, response)) {

                            shopInfo = response.getData();
                            // A successful answer with no data means there is no shop, so the
                            // screen closes after a toast.
                            if (shopInfo == null) {
                                ToastUtil.show(context, R.string.mall_tip_shop_null);
                                finish();
                            } else {
                                // getStatus holds the reward strategy, the same field
                                // ApplyShopActivity reads when it prefills the strategy.
                                BuyerState.rewardStrategy = shopInfo.getStatus();
                                updateShopView();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The loading indicator is dismissed on network failure and the error
                        // is shown; the screen stays empty.
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    private void updateShopView() {
        if (shopInfo != null) {
            // The same getter mapping ApplyShopActivity uses: getGoodsName is the avatar URL,
            // getGoodsImage the name and getReceiverAddress the notice.
            ImageLoader.loadImage(context, shopInfo.getGoodsName(), avatarImg);
            nameText.setText(shopInfo.getGoodsImage());
            noticeText.setText(shopInfo.getReceiverAddress());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mall_in_stock_ll://在售
                OnSaleActivity.start(this);
              break;
            case R.id.mall_take_off_ll://下架
                OffSaleActivity.start(this);
                break;
            case R.id.mall_publish_goods_ll: //发布商品
                PublishGoodsActivity.start(context);
                break;
            case R.id.mall_my_performance_ll: //我的业绩
                AchievementsActivity.start(context);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_EDIT_SHOP && resultCode == RESULT_OK) {
            // Reloading shows the edited values and shows the loading indicator again until the
            // answer arrives.
            loadShopInfo();
        }
    }

}
