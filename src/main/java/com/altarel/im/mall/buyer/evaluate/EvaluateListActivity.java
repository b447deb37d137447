/*
 * Shows a paged list of reviews for one product of one shop, loading 50 at a time as the user
 * scrolls. onCreate reads the shop and product ids and stops before building the list if either is
 * empty; otherwise it requests page 0. A scroll listener asks for the next page when scrolling
 * settles on the last item and hasMore allows it. Results are appended to evaluations, and a
 * failed request rolls pageIndex back through rollbackPage. Each row is drawn from fields of a
 * Coupon bean and has a nested image grid that opens a preview when tapped.
 */
package com.altarel.im.mall.buyer.evaluate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.tool.MultiImagePreviewActivity;
import com.altarel.im.chat.util.DensityUtil;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.FoldTextView;
import com.altarel.im.mall.bean.Coupon;
import com.altarel.im.mall.buyer.goods.CommentImageAdapter;
import com.altarel.im.mall.view.GridSpacingDecoration;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class EvaluateListActivity extends BaseActivity {
    private String shopId;
    private String productId;
    /**
     * Every loaded page appended in order; the adapter reads this list directly.
     */
    private List<Coupon> evaluations = new ArrayList<>();
    /**
     * Zero-based page number sent with each request.
     */
    private int pageIndex = 0;
    private RecyclerView listView;
    private EvaluateListAdapter listAdapter;
    /**
     * True only when the last page came back full, meaning another page may follow; false while
     * the next page is on its way.
     */
    private boolean hasMore;

    /**
     * 评价列表Activity的入口方法
     *
     * @param context 应用上下文对象
     * @param shopId 店铺id
     * @param productId 商品id
     */
    public static void start(Context context, String shopId, String productId) {
        Intent intent = new Intent(context, EvaluateListActivity.class);
        intent.putExtra("shopId", shopId);
        intent.putExtra("productId", productId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_list);
        shopId = getIntent().getStringExtra("shopId");
        productId = getIntent().getStringExtra("productId");
        // With a missing id, the layout is shown but no title bar, list or request is set up.
        if (TextUtils.isEmpty(shopId) || TextUtils.isEmpty(productId)) {
            return;
        }
        initTitleBar();
        initList();
        loadEvaluations();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        getSupportActionBar().hide();
        ImageView titleLeft = findViewById(R.id.iv_title_left);
        titleLeft.setOnClickListener(v -> onBackClick(v));
        TextView title = findViewById(R.id.tv_title_center);
        title.setText(getString(R.string.mall_order_status_reviews));
    }

    /**
     * 返回
     *
     * @param view view
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 初始化列表
     */
    private void initList() {
        listView = findViewById(R.id.rv_evaluate_list);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listAdapter = new EvaluateListAdapter();
        listView.setAdapter(listAdapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only when scrolling has stopped, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int lastVisibleItemPosition = RecyclerView.NO_POSITION;
                        // Grid is tested first because GridLayoutManager extends
                        // LinearLayoutManager; both branches call the same method.
                        if (layoutManager instanceof GridLayoutManager) {
                            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                        } else if (layoutManager instanceof LinearLayoutManager) {
                            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        }
                        // Example: 50 items loaded and the last visible index is 49 = 50 - 1, so
                        // page 1 is requested.
                        if (hasMore && lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                            // Cleared before the request so that another idle event cannot start a
                            // duplicate load; the response or rollbackPage sets it again.
                            hasMore = false;
                            pageIndex++;
                            loadEvaluations();
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载评价信息列表
     */
    private void loadEvaluations() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("pageIndex", String.valueOf(pageIndex));
        // Also the threshold for deciding whether another page may follow.
        final int pageSize = 50;
        params.put("pageSize", String.valueOf(pageSize));
        params.put("shopId", shopId);
        params.put("productId", productId);
        HttpClient.request()
                .url(appConfig.getConfig().evaluateListUrl)
                .params(params)
                .build()
                .execute(new JsonListCallback<Coupon>(Coupon.class) {
                    @Override
                    public void onResponse(ListResponse<Coupon> result) {
                        handleResponse(result);
                    }

                    public void handleResponse(ListResponse<Coupon> response) {
                        if (ResponseChecker.checkSuccess(context, response)) {
                            List<Coupon> reviews = response.getData();
                            // Example: 50 results mean more may follow; 37 mean this was the last
                            // page.
                            hasMore = reviews.size() == pageSize;
                            // Pages accumulate; nothing is cleared between loads.
                            evaluations.addAll(reviews);
                            listAdapter.notifyDataSetChanged();
                        } else {
                            // A response rejected by the checker is treated like a network error.
                            rollbackPage();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showError(context);
                        rollbackPage();
                    }
                });
    }

    /**
     * 页面回退
     */
    private void rollbackPage() {
        // A failed later page may still be asked for again; the clamp keeps a failed first page
        // at 0 instead of -1.
        hasMore = pageIndex > 0;
        // Example: if page 2 fails, hasMore becomes true and pageIndex goes back to 1, so
        // scrolling to the end again requests page 2.
        pageIndex--;
        if (pageIndex < 0) {
            pageIndex = 0;
        }
    }

    /**
     * 自定义列表Adapter类
     */
    class EvaluateListAdapter extends RecyclerView.Adapter<EvaluateListAdapter.EvaluateListHolder> {

        @NonNull
        @Override
        public EvaluateListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull EvaluateListHolder holder, int position) {
            bindHolder(holder, position);
        }

        /**
         * 绑定View
         */
        public void bindHolder(@NonNull EvaluateListHolder holder, int position) {
            holder.bind(position);
        }

        /**
         * 创建View
         */
        @NonNull
        public EvaluateListHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
            return new EvaluateListHolder(LayoutInflater.from(context).inflate(R.layout.evaluate_list, parent, false));
        }

        @Override
        public int getItemCount() {
            // One row per loaded review.
            return evaluations.size();
        }

        /**
         * 自定义ViewHolder类
         */
        public class EvaluateListHolder extends RecyclerView.ViewHolder {
            private RoundedImageView avatarImage;
            private TextView userName;
            private TextView timeText;
            private TextView attributeText;
            private FoldTextView contentText;
            private RecyclerView imageGrid;
            private View divider;

            /**
             * 自定义ViewHolder的构造方法
             *
             * @param itemView 列表项View
             */
            public EvaluateListHolder(@NonNull View itemView) {
                super(itemView);
                avatarImage = itemView.findViewById(R.id.avatar_img);
                userName = itemView.findViewById(R.id.tv_user_name);
                timeText = itemView.findViewById(R.id.tv_goods_time);
                attributeText = itemView.findViewById(R.id.tv_goods_attribute);
                contentText = itemView.findViewById(R.id.tv_goods_evaluate);
                // The spacing decoration is added once here, not in bind, so recycled holders do
                // not pile up extra spacing.
                imageGrid = itemView.findViewById(R.id.mgv_evaluate);
                // 网格与网格之间的间距为6dp(例如项之间的间距)设置GridSpacingDecoration
                imageGrid.addItemDecoration(new GridSpacingDecoration(3, DensityUtil.dp2px(itemView.getContext(), 6.0F), false));
                divider = itemView.findViewById(R.id.view);
            }

            /**
             * 绑定数据
             *
             * @param position 位置
             */
            public void bind(int position) {
                // The divider is hidden only under the last loaded item.
                divider.setVisibility(evaluations.size() - 1 == position ? View.GONE :View.VISIBLE);
                // The status and code values go to the avatar loader; the same status is shown as
                // the user name below.
                AvatarLoader.getInstance().displayAvatar(evaluations.get(position).getStatus(), evaluations.get(position).getCode(), avatarImage, true);
                userName.setText(evaluations.get(position).getStatus());
                // The stored time is multiplied by 1000 before formatting, so it is treated as
                // seconds. Example: 60 becomes 60000 ms.
                timeText.setText(TimeUtil.formatDateTime(evaluations.get(position).getExpireTime() * 1000L));
                attributeText.setText(evaluations.get(position).getRemark());
                // Rows with an empty title hide the text view.
                contentText.setVisibility(!TextUtils.isEmpty(evaluations.get(position).getTitle()) ? View.VISIBLE : View.GONE);
                // Reset on every bind so that a recycled holder does not stay expanded from
                // another row.
                contentText.setExpanded(false);
                contentText.setText(evaluations.get(position).getTitle());
                // A new image adapter is made per bind, holding this review's tags.
                CommentImageAdapter adapter = new CommentImageAdapter();
                adapter.setImages(evaluations.get(position).getTags());
                imageGrid.setAdapter(adapter);
                // The listener captures the review position; the grid supplies the tapped image
                // index.
                adapter.setListener(index -> onImageClick(position, index));
            }

            /**
             * 图片点击事件
             *
             * @param position 评价位置
             * @param index 图片位置
             */
            private void onImageClick(int position, int index) {
                // Opens the preview with all of the review's images, starting at the tapped one.
                MultiImagePreviewActivity.start(context, evaluations.get(position).getTags(), index);
            }
        }
    }
}
