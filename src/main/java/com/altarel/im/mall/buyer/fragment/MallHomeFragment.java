/*
 * Shows a mall home screen: an optional grid of category shortcuts above a paged list of goods,
 * each loaded for the current group id. The grid is built once from the local category store and
 * added as the list's header view only when a group id is present. Goods come from the server 20
 * per page. The shared pageIndex is reset by pull-to-refresh, advanced by load-more and stepped
 * back when a request fails. Each response either replaces goodsList (page 0) or appends to it
 * before the whole list is handed to the view.
 */
package com.altarel.im.mall.buyer.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.bean.category.Category;
import com.altarel.im.chat.data.db.dao.CategoryDao;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.ui.base.BaseFragment;
import com.altarel.im.chat.util.ClickThrottle;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.ProductSummary;
import com.altarel.im.mall.buyer.GoodsListActivity;
import com.altarel.im.mall.buyer.classification.ClassificationActivity;
import com.altarel.im.mall.buyer.goods.GoodsDetailActivity;
import com.altarel.im.mall.view.GoodsListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MallHomeFragment extends BaseFragment {

    private RecyclerView headerRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private GoodsListView goodsListView;
    private CategoryAdapter headerAdapter;

    /**
     * Zero-based page for the next loadGoods call; onRefresh sets it to 0, loadMoreGoods raises
     * it, rollbackPageIndex lowers it after a failure.
     */
    private int pageIndex;
    /**
     * Holds every page loaded since the last page-0 response; positions reported by goods clicks
     * index into it.
     */
    private List<ProductSummary> goodsList = new ArrayList<>();

    /**
     * Backs the header grid; filled once in initViews and read by position in both CategoryAdapter
     * and openCategory.
     */
    private List<Category> categories = new ArrayList<>();

    private String groupId;

    /**
     * Empty constructor used when the fragment is recreated; groupId is then read back from the
     * arguments in onInit.
     */
    public MallHomeFragment() {
    }

    /** The group id is kept in the arguments too, so a fragment the system recreates keeps it. */
    public MallHomeFragment(String groupId) {
        this.groupId = groupId;
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall_home;
    }

    @Override
    protected void onInit(Bundle savedInstanceState, boolean isFirstCreate) {
        // Only the first creation builds the views, binds listeners and starts loading.
        if (!isFirstCreate) {
            return;
        }
        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
        }
        // Views must exist before bindListeners runs, because it sets listeners on them directly.
        initViews();
        bindListeners();
        loadGoods();
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        goodsListView = findViewById(R.id.goods_lv);
        // With no group id no header is built and headerAdapter stays null, which bindListeners
        // checks for.
        if (!TextUtils.isEmpty(groupId)) {
            List<Category> groupCategories = CategoryDao.getDefault().getCategories(groupId);
            // At most nine categories are shown; the tenth cell becomes a "more" entry
            if(groupCategories.size() >= 10) {
                // Example: with 12 categories, indices 0–8 are copied and an empty Category is
                // added at 9, so the rest are dropped. With exactly 10, the tenth real category
                // gives way to the placeholder. With 9 or fewer, all are kept and there is no
                // position 9.
                for (int i = 0; i < groupCategories.size(); i++) {
                    if(i < 9) {
                        categories.add(groupCategories.get(i));
                    } else if(i == 9) {
                        categories.add(new Category());
                    }
                }
            }else {
                categories.addAll(groupCategories);
            }
            // Inflated with attachToRoot false so that addHeaderView, not the inflater, puts the
            // header into the list.
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_home_header, goodsListView, false);
            headerRecyclerView = headerView.findViewById(R.id.header_gd);
            headerAdapter = new CategoryAdapter();
            headerRecyclerView.setAdapter(headerAdapter);
            goodsListView.addHeaderView(headerView);
        }
    }

    private void bindListeners() {
        if (headerAdapter != null) {
            headerAdapter.setOnItemClickListener(position -> openCategory(position));
        }
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        goodsListView.setRefreshListener(() -> loadMoreGoods());
        goodsListView.setClickListener(position -> openGoodsDetail(position));
    }
    private void openCategory(int position) {
        // Position 9 holds only the placeholder added in initViews, so it opens the full
        // classification screen instead of one category's goods. The type value 1 and the id and
        // name go to GoodsListActivity for other cells.
        if (position == 9) {
            ClassificationActivity.startWithDefault(getActivity(), groupId);
        } else {
            GoodsListActivity.startByCategory(getActivity(), 1, categories.get(position).getId(), categories.get(position).getName());
        }
    }

    private void onRefresh(RefreshLayout layout) {
        // Starting again at page 0 makes the response handler clear goodsList before adding the
        // new page.
        pageIndex = 0;
        loadGoods();
    }

    private void openGoodsDetail(int position) {
        GoodsDetailActivity.start(getActivity(), goodsList.get(position).getProductId());
    }

    private void loadMoreGoods() {
        // Raised before the request is sent; rollbackPageIndex undoes this if the request fails.
        pageIndex++;
        loadGoods();
    }

    private void loadGoods() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        params.put("pageIndex", String.valueOf(pageIndex));
        // The page size of 20 must match the size check in handleResponse that decides whether
        // more pages may follow.
        params.put("pageSize", String.valueOf(20));

        HttpClient.request()
                .url(appConfig.getConfig().mallHomeGoodsList)
                .params(params)
                .build()
                .execute(new JsonListCallback<ProductSummary>(ProductSummary.class) {
                    @Override
                    public void onResponse(ListResponse<ProductSummary> result) {
                        handleResponse(result);
                    }

                    public void handleResponse(ListResponse<ProductSummary> response) {
                        // The pull spinner is stopped on every server response, whether or not it
                        // reports success.
                        refreshLayout.finishRefresh();

                        if (ResponseChecker.checkSuccess(getActivity(), response)) {
                            // A page-0 response replaces the list; later pages are added to the
                            // end.
                            if (pageIndex == 0) {
                                goodsList.clear();
                            }

                            List<ProductSummary> currGoods = response.getData();
                            // Only a full page allows further pulling: 20 items keep load-more on,
                            // 13 items turn it off.
                            goodsListView.setNeedPull(currGoods.size() >= 20);
                            goodsList.addAll(currGoods);
                            goodsListView.setData(goodsList);
                        } else {
                            rollbackPageIndex();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        refreshLayout.finishRefresh();
                        ToastUtil.showNetworkError(getActivity());
                        rollbackPageIndex();
                    }
                });
    }

    /**
     * Undoes the increment from a failed load, with a floor of 0. A failed page-3 load leaves 2,
     * so the next load-more asks for page 3 again; a failed page-0 refresh stays at 0.
     */
    private void rollbackPageIndex() {
        pageIndex--;
        if (pageIndex < 0) {
            pageIndex = 0;
        }
    }

    /**
     * Reads the fragment's categories list directly and passes clicked positions to one listener
     * after click throttling.
     */
    class CategoryAdapter extends RecyclerView.Adapter {

        private OnCategoryClickListener itemClickListener;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((CategoryViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @NonNull
        public CategoryViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.mall_item_home_header, parent, false);
            return new CategoryViewHolder(itemView);
        }

        public void bindHolder(@NonNull CategoryViewHolder holder, int position) {
            ImageView iconView = holder.iconView;
            TextView titleView = holder.titleView;
            Category category = categories.get(position);
            // The placeholder cell shows a fixed icon and text, and the empty Category at this
            // index is never read.
            if (position == 9) {
                iconView.setImageResource(R.mipmap.see_more_icon);
                titleView.setText(getString(R.string.search_result_more_place_holder, ""));
            } else {
                // Icon URL is the configured category image prefix, then the icon name stored for
                // the category id, then ".jpg".
                ImageLoader.loadImage(getActivity(),
                        ApiConfig.getInstance(MyApplication.getInstance()).getConfig().categoryImagePrefix + CategoryDao.getDefault().getIconName(category.getId()) + ".jpg",
                        iconView);
                titleView.setText(category.getName());
            }
            // The click listener is set again on every bind, so a reused holder reports the
            // position it now shows.
            holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
        }

        private void onItemClicked(int position, View v) {
            // Clicks that ClickThrottle refuses are dropped before they reach the listener.
            if (!ClickThrottle.canClick()) {
                return;
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply positions.
            return position;
        }

        public void setOnItemClickListener(OnCategoryClickListener listener) {
            this.itemClickListener = listener;
        }
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;

        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.category_iv);
            titleView = itemView.findViewById(R.id.category_tv);
        }
    }

    interface OnCategoryClickListener {
        void onItemClick(int position);
    }
}
