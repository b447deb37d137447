/*
 * Shows a paged list of goods matching a search keyword, with a floating button that opens the
 * cart. The keyword comes from the fragment arguments. onInit binds the views and then requests
 * page 0. Each scroll-to-load request raises pageIndex first and lowers it again through
 * rollbackPage if the request fails. Results are appended to goodsItems, which is also the list
 * that item clicks index into.
 */
package com.altarel.im.mall.buyer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseFragment;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.ProductSummary;
import com.altarel.im.mall.buyer.cart.MyCartActivity;
import com.altarel.im.mall.buyer.goods.GoodsDetailActivity;
import com.altarel.im.mall.view.GoodsListView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class GoodsListFragment extends BaseFragment {

    private FloatingActionButton cartFab;
    private GoodsListView goodsList;

    private String keyword;
    private int pageIndex;
    private List<ProductSummary> goodsItems = new ArrayList<>();

    /**
     * The name is stored under the "name" argument key, which onInit reads back as the search
     * keyword.
     */
    public static GoodsListFragment newInstance(Context context, String name) {
        Bundle args = new Bundle();
        args.putString("name", name);
        GoodsListFragment fragment = new GoodsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onInit(Bundle bundle, boolean createView) {
        // Views must be found before listeners are bound and before loadGoods runs, because its
        // callback writes into goodsList.
        keyword = getArguments().getString("name");
        initViews();
        bindListeners();
        loadGoods();
    }

    private void initViews() {
        cartFab = findViewById(R.id.car_fab);
        cartFab.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getInstance(MyApplication.getInstance()).getThemeColor()));
        goodsList = findViewById(R.id.goods_lv);
    }

    private void onCartClick(View view) {
        MyCartActivity.start(requireContext());
    }

    private void bindListeners() {
        cartFab.setOnClickListener(this::onCartClick);

        goodsList.setRefreshListener(this::loadNextPage);
        goodsList.setClickListener(this::onGoodsClick);
    }

    /**
     * The page is advanced before the request is made. A failed request undoes the step, so with
     * pageIndex 2 a failure moves it to 3 and back to 2.
     */
    private void loadNextPage() {
        pageIndex++;
        loadGoods();
    }

    /**
     * The position indexes goodsItems, which is the same list handed to goodsList.setData, so
     * positions line up.
     */
    private void onGoodsClick(int position) {
        GoodsDetailActivity.start(requireContext(), goodsItems.get(position).getProductId());
    }

    /**
     * Nothing here clears goodsItems, so every page is appended after the earlier ones.
     */
    private void loadGoods() {
        Map<String, String> params = new HashMap<>();
        // 令牌
        params.put("access_token", this.appConfig.getSelfStatus().accessToken);
        // 搜索关键字
        params.put("keyword", keyword);
        // 页面索引
        params.put("pageIndex", String.valueOf(pageIndex));
        // 页面大小
        params.put("pageSize", String.valueOf(20));

        String url = this.appConfig.getConfig().goodsSearchUrl;
        HttpClient.request().url(url).params(params).build().execute(new JsonListCallback<ProductSummary>(ProductSummary.class) {
            @Override
            public void onResponse(ListResponse<ProductSummary> response) {
                // The response may arrive after the fragment is detached, and requireContext would
                // then throw, so the callback does nothing in that case.
                if (!isAdded()) {
                    return;
                }
                if (ResponseChecker.checkSuccess(requireContext(), response)) {
                    List<ProductSummary> items = response.getData();
                    // A full page of 20 means more may follow, so pulling stays on; 7 items turns
                    // it off. The 20 must match the pageSize sent above.
                    goodsList.setNeedPull(items.size() >= 20);
                    goodsItems.addAll(items);
                    goodsList.setData(goodsItems);
                } else {
                    rollbackPage();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (!isAdded()) {
                    return;
                }
                ToastUtil.showNetworkError(requireContext());
                rollbackPage();
            }
        });
    }

    /**
     * Clamping keeps the index at zero when the first request at page 0 fails, since 0 - 1 = -1
     * becomes 0 again.
     */
    private void rollbackPage() {
        pageIndex--;
        if (pageIndex < 0) {
            pageIndex = 0;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall_goods_list;
    }
}
