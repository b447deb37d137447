/*
 * Shows a paged list of shops. page starts at 0, and each load requests up to 20 items for the
 * current page. The refresh listener advances page and loads again. A successful page is appended
 * to items, and a failed one moves page back. Tapping a row opens RelationChildActivity for that
 * row's item.
 */
package com.altarel.im.mall.buyer.relation;

import android.os.Bundle;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseFragment;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.OrderDetail;
import com.altarel.im.mall.view.ShopListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class RelationFragment extends BaseFragment {
    private ShopListView shopListView;
    /**
     * The zero-based page index sent to the server. It starts at 0 and only moves through
     * onRefresh and rollbackPage.
     */
    private int page;
    private List<OrderDetail> items = new ArrayList<>();

    @Override
    protected void onInit(final Bundle bundle, boolean isInit) {
        initViews();
        setListeners();
        loadShops();
    }

    private void initViews() {
        shopListView = findViewById(R.id.shop_lv);
    }

    private void setListeners() {
        shopListView.setRefreshListener(this::onRefresh);
        shopListView.setClickListener(this::onItemClick);
    }

    private void onRefresh() {
        // The page is advanced before the request, and rollbackPage undoes it on failure. For
        // example, page 2 becomes 3, and a failed load returns it to 2.
        page++;
        loadShops();
    }

    private void onItemClick(int position) {
        OrderDetail order = items.get(position);
        // The value of getCreateTime on the tapped item is passed on as the shopId extra.
        RelationChildActivity.start(requireContext(), order.getCreateTime());
    }

    private void loadShops() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // This limit must stay equal to the 20 used in the full-page check below, or pulling would
        // stop or continue at the wrong time.
        params.put("limit", String.valueOf(20));
        String url = appConfig.getConfig().shopListUrl;
        HttpClient.request()
                .url(url)
                .params(params)
                .build()
                .execute(new JsonListCallback<OrderDetail>(OrderDetail.class) {
                    @Override
                    public void onResponse(ListResponse<OrderDetail> obj) {
                        handleResponse(obj);
                    }

                    public void handleResponse(ListResponse<OrderDetail> resp) {
                        // Returns early because requireContext throws once the fragment is
                        // detached, and the response may arrive after the user has left.
                        if (!isAdded()) {
                            return;
                        }
                        if (ResponseChecker.checkSuccess(requireContext(), resp)) {
                            List<OrderDetail> shops = resp.getData();
                            // A full page means more may follow
                            shopListView.setNeedPull(shops.size() >= 20);
                            // New shops are appended, not swapped in. For example, pages of 20 and
                            // then 7 give 27 rows, and the short second page turns pulling off.
                            items.addAll(shops);
                            shopListView.setData(items);
                        } else {
                            rollbackPage();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtil.showError(requireContext());
                        rollbackPage();
                    }
                });
    }

    // Undoes the page advance after a failed load
    private void rollbackPage() {
        page--;
        // Clamps at 0. If the first load at page 0 fails, the decrement gives -1, which is reset
        // to 0.
        if (page < 0) {
            page = 0;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall_relation;
    }
}
