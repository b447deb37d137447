/*
 * Shows the resale goods of the shop whose id came in the intent, as a list of ProductSpec fetched
 * 20 per page. Pull-to-refresh and the list's load-more only adjust pageIndex and call loadGoods.
 * Its callback replaces the list for page 0, appends later pages, and ignores answers for pages
 * beyond the current index. Tapping an item opens GoodsDetailActivity with that item's getMaterial
 * value.
 */
package com.altarel.im.mall.business.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.ProductSpec;
import com.altarel.im.mall.buyer.goods.GoodsDetailActivity;
import com.altarel.im.mall.view.GoodsTransferListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * description：转售商品
 */
public class GoodsTransferActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private GoodsTransferListView goodsListView;

    /**
     * The same list object is passed to the view on every load, and onGoodsClick indexes it by the
     * position the view reports.
     */
    private List<ProductSpec> goodsList = new ArrayList<>();

    /**
     * pageIndex is zero-based. Refresh resets it to 0, load-more increments it before the request,
     * and a failure steps it back (a failed refresh back to refreshedPageIndex, as the old pages
     * stay).
     */
    private int pageIndex;
    /**
     * The pageIndex saved by onRefresh, which rollbackPageIndex restores when a page-0 request
     * fails.
     */
    private int refreshedPageIndex;

    private String shopId;

    /**
     * 转售商品
     * @param context
     * @param shopId
     */
    public static void start(Context context, String shopId) {

        Intent intent = new Intent(context, GoodsTransferActivity.class);
        intent.putExtra("shopId", shopId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mall_goods_transfer);

        shopId = getIntent().getStringExtra("shopId");
        initTitleBar();
        bindViews();
        setupListeners();
        // The first load requests page 0, with refreshedPageIndex still 0.
        loadGoods();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.mall_transfer_product));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void bindViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        goodsListView = findViewById(R.id.goods_lv);
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(this::onRefresh);
        goodsListView.setRefreshListener(this::onLoadMore);
        goodsListView.setClickListener(this::onGoodsClick);
    }

    private void onRefresh(RefreshLayout refresher) {
        refreshedPageIndex = pageIndex;
        pageIndex = 0;
        loadGoods();
    }

    private void onLoadMore() {
        pageIndex++;
        loadGoods();
    }

    private void onGoodsClick(int pos) {
        GoodsDetailActivity.start(context, goodsList.get(pos).getMaterial());
    }

    private void loadGoods() {

        // The requested page is snapshotted so the callback can compare it with pageIndex, which
        // may have moved by then.
        int page = pageIndex;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("shopId", shopId);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(20));

        HttpClient.request()
                .url(appConfig.getConfig().transferGoodsListUrl)
                .params(params)
                .build()
                .execute(new JsonListCallback<ProductSpec>(ProductSpec.class) {
                    @Override
                    public void onResponse(ListResponse<ProductSpec> response) {
                        // The refresh spinner stops for every answer, including stale ones. For
                        // example, with page 3 in flight, a refresh sets pageIndex to 0; when page
                        // 3 answers, 3 > 0 and the answer is dropped.
                        refreshLayout.finishRefresh();
                        // A later page asked for before a refresh no longer fits the list.
                        if (page > pageIndex) {
                            return;
                        }
                        if (ResponseChecker.checkSuccess(context, response)) {
                            // Page 0 clears the list, so a refresh replaces the old pages instead
                            // of appending to them.
                            if (page == 0) {
                                goodsList.clear();
                            }
                            List<ProductSpec> list = response.getData();
                            // A full page keeps load-more on and a shorter one turns it off. For
                            // example, 20 items allow another pull, while 13 mark the end.
                            goodsListView.setNeedPull(list.size() >= 20);
                            goodsList.addAll(list);
                            goodsListView.setData(goodsList);
                        } else {
                            // Undoes the increment from onLoadMore so the same page is requested
                            // again; a failed refresh or first load goes back to the pages shown.
                            rollbackPageIndex();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        refreshLayout.finishRefresh();
                        ToastUtil.showNetworkError(context);
                        // The network error toast still appears for a stale request, but the page
                        // index is only rolled back for a current one.
                        if (page > pageIndex) {
                            return;
                        }
                        rollbackPageIndex();
                    }
                });
    }

    /**
     * A failure on page 4 steps back to 3. A failure on page 0 drops to -1 and restores the index
     * saved by the refresh: with pages 0 to 2 shown, a failed refresh returns to 2, so the next
     * load-more asks for page 3.
     */
    private void rollbackPageIndex() {
        pageIndex--;
        if (pageIndex < 0) {
            pageIndex = refreshedPageIndex;
        }
    }

}
