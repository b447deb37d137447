/*
 * Shows a paged list of shops matching a search keyword read from the fragment arguments. The
 * first page is requested in onInit, and each load-more raises the page, which rollbackPage lowers
 * again on failure. Results are appended to shops, which item clicks index into. A click opens
 * ShopDetailActivity through its invite-code starter, and some shops first ask for a code in a
 * dialog.
 */
package com.altarel.im.mall.buyer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseFragment;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.VerifyDialog;
import com.altarel.im.mall.bean.OrderDetail;
import com.altarel.im.mall.view.ShopListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ShopListFragment extends BaseFragment {

    private ShopListView shopList;

    private String keyword;
    private int pageIndex;
    private List<OrderDetail> shops = new ArrayList<>();

    /**
     * The name is stored under the "name" argument key and read back in onInit as the search
     * keyword.
     */
    public static ShopListFragment newInstance(Context context, String name) {
        Bundle args = new Bundle();
        args.putString("name", name);
        ShopListFragment fragment = new ShopListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onInit(Bundle bundle, boolean createView) {
        keyword = getArguments().getString("name");
        initViews();
        bindListeners();
        loadShops();
    }

    private void initViews() {
        shopList = findViewById(R.id.shop_lv);
    }

    private void bindListeners() {
        shopList.setRefreshListener(this::loadNextPage);
        shopList.setClickListener(this::onShopClick);
    }

    /**
     * The page is raised before the request. A failure lowers it again, so page 1 failing returns
     * to 0.
     */
    private void loadNextPage() {
        pageIndex++;
        loadShops();
    }

    private void onShopClick(int position) {
        // final lets the dialog listener below use the clicked shop.
        final OrderDetail shop = shops.get(position);
        // A code is requested only when status is 2, quantity is 1 and totalPrice is not 1. Every
        // other shop opens straight away with an empty code, which ShopDetailActivity leaves out
        // of its request.
        if (shop.getStatus() == 2 && shop.getQuantity() == 1 && shop.getTotalPrice() != 1) {
            VerifyDialog dia = new VerifyDialog(getActivity());
            dia.setVerifyClickListener(getString(R.string.mall_search_input_invited_code_title), getString(R.string.mall_search_input_invited_code), "", new VerifyDialog.VerifyListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm(String text) {
                    // An empty entry shows a toast and opens nothing.
                    if (TextUtils.isEmpty(text)) {
                        ToastUtil.showToast(requireContext(), getString(R.string.please_input_auth_code));
                        return;
                    }

                    // shop.getCreateTime() is passed as the shopId argument, both here and below.
                    ShopDetailActivity.startByInviteCode(getActivity(), shop.getCreateTime(), text);
                }
            });
            dia.show();
        } else {
            ShopDetailActivity.startByInviteCode(getActivity(), shop.getCreateTime(), "");
        }
    }

    /**
     * Unlike the goods search, this request uses "page" and "limit" and sends no access token.
     */
    private void loadShops() {
        Map<String, String> params = new HashMap<>();
        // 搜索关键字
        params.put("keyword", keyword);
        // 页面索引
        params.put("page", String.valueOf(pageIndex));
        // 页面大小
        params.put("limit", String.valueOf(20));

        String url = this.appConfig.getConfig().shopSearchUrl;
        HttpClient.request().url(url).params(params).build().execute(new JsonListCallback<OrderDetail>(OrderDetail.class) {
            @Override
            public void onResponse(ListResponse<OrderDetail> response) {
                // A late response after detach is ignored, because requireContext would throw.
                if (!isAdded()) {
                    return;
                }
                if (ResponseChecker.checkSuccess(requireContext(), response)) {
                    List<OrderDetail> items = response.getData();
                    // A full page of 20 keeps loading enabled and a shorter one ends it. This
                    // threshold must match the limit above.
                    shopList.setNeedPull(items.size() >= 20);
                    shops.addAll(items);
                    shopList.setData(shops);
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
     * Clamping keeps pageIndex at zero when the first request fails, so 0 - 1 = -1 becomes 0.
     */
    private void rollbackPage() {
        pageIndex--;
        if (pageIndex < 0) {
            pageIndex = 0;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall_shop_list;
    }
}
