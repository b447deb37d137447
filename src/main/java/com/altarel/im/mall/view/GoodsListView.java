/*
 * Shows products as two-column cards in a vertical staggered grid, filled from a list that setData
 * replaces as a whole. Every constructor ends in init, which installs the grid manager, a scroll
 * listener and the adapter. When scrolling stops on the last item, the listener either asks the
 * RefreshListener for more through down() or, when paging is off or no listener is set, shows a
 * last-item toast. The adapter reads the outer data field on every bind, and card taps go through
 * ClickThrottle before the item's position reaches the ItemClickListener.
 */
package com.altarel.im.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.util.ClickThrottle;
import com.altarel.im.chat.util.DensityUtil;
import com.altarel.im.chat.util.MessageUtils;
import com.altarel.im.chat.util.ScreenUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.ProductSummary;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表控件
 */
public class GoodsListView extends SwipeRecyclerView {

    public static final int PAGE_SIZE = 20;

    private Context context;

    /**
     * Read directly by the adapter for count and binding; after setData it is never null, because
     * null is swapped for an empty list.
     */
    private List<ProductSummary> data = new ArrayList<>();

    private RefreshListener refreshListener; //上下拉刷新监听
    private ItemClickListener clickListener; //item 点击监听

    private GoodsAdapter adapter; //数据适配器

    /**
     * Allocated on the first idle scroll with one slot per span (two here) and reused after that,
     * so each stop fills the same array instead of allocating a new one.
     */
    private int[] lastVisiblePositions;

    /**
     * When false, reaching the end shows the last-item toast instead of calling down().
     */
    private boolean needPull = true; //需要上拉下拉更多，默认需要

    public GoodsListView(@NonNull Context context) {
        this(context, null);
    }

    public GoodsListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both end here with defStyleAttr 0, so init runs once
     * per view.
     */
    public GoodsListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Calling this again adds a second scroll listener and replaces the adapter, so it should run
     * only from the constructor.
     */
    public void init(Context context) {
        this.context = context;

        // Two columns that grow vertically; item positions alternate between the spans as the
        // layout fills them.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        //避免滑动过程中图片错位
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        //设置LayoutManager
        setLayoutManager(layoutManager);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only when scrolling settles, so a fling that reaches the end triggers
                // one load or toast rather than one per frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    StaggeredGridLayoutManager staggeredManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    if (staggeredManager != null) {
                        // Asks the manager to recompute span assignments and lay out again, which
                        // pairs with GAP_HANDLING_NONE above.
                        staggeredManager.invalidateSpanAssignments();

                        if (lastVisiblePositions == null) {
                            lastVisiblePositions = new int[staggeredManager.getSpanCount()];
                        }
                        // Each entry receives the last visible position in its own column, so with
                        // 20 items the two columns might report 18 and 19.
                        staggeredManager.findLastVisibleItemPositions(lastVisiblePositions);

                        // MessageUtils.getMax folds the per-column positions into one value for
                        // comparison with the final index.
                        int last = MessageUtils.getMax(lastVisiblePositions);
                        // The final index is itemCount - 1; for 20 items the end is reached when
                        // last equals 19.
                        if (last == recyclerView.getLayoutManager().getItemCount() - 1) {
                            if (needPull && refreshListener != null) {
                                refreshListener.down();
                            } else {
                                // Reached at the end whenever paging is switched off or no
                                // RefreshListener has been set.
                                ToastUtil.showToast(GoodsListView.this.context, GoodsListView.this.context.getString(R.string.tip_last_item));
                            }
                        }
                    }
                }
            }
        });
        adapter = new GoodsAdapter();
        setAdapter(adapter);
    }

    /**
     * The caller's list is held by reference rather than copied, and notifyDataSetChanged rebinds
     * every row, including the top margins and click positions.
     */
    public void setData(List<ProductSummary> data) {
        this.data = data;
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        adapter.notifyDataSetChanged();
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 是否需要上拉下拉更多
     */
    public void setNeedPull(boolean need) {
        this.needPull = need;
    }

    /**
     * down() is called on the UI thread after a scroll stops on the last item while needPull is
     * true.
     */
    public interface RefreshListener {
        void down();
    }

    /**
     * index is the adapter position captured when the tapped card was bound.
     */
    public interface ItemClickListener {
        void click(int index);
    }

    /**
     * 数据适配器
     */
    class GoodsAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((GoodsViewHolder) holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public GoodsViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            View view = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.mall_item_goods_list, parent, false);
            return new GoodsViewHolder(view);
        }

        public void bindHolder(@NonNull GoodsViewHolder holder, int position) {
            // Positions 0 and 1 form the top row of the two-column grid, so only they get the
            // extra top margin; a recycled holder bound further down gets it taken off.
            if (position == 0 || position == 1) {
                setMargin(holder.container);
            } else {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
                params.topMargin = 0;
                holder.container.setLayoutParams(params);
            }
            // For example, on a 1080 px wide screen at density 3, 33 dp is 99 px, so the image
            // height is (1080 - 99) / 2 = 490 px after integer division.
            setImageHeight(holder.image);

            ProductSummary item = data.get(position);
            // A null entry skips only the content; the margin, the image height and the click
            // handler are still set for that row.
            if (item != null) {
                ImageLoader.loadImage(context, item.getImageUrl(), holder.image);
                holder.title.setText(item.getTitle());
                holder.price.setText(item.getPrice());
                holder.saleCount.setText(context.getString(R.string.mall_sale_num, item.getSaleCount()));
            }

            // The lambda keeps the position from bind time, and setData rebinds every row, so the
            // position stays matched to the data.
            holder.container.setOnClickListener(view -> onItemClick(position, view));
        }

        private void onItemClick(int position, View view) {
            // Taps that ClickThrottle.canClick rejects return here and never reach the listener.
            if (!ClickThrottle.canClick()) {
                return;
            }
            if (clickListener != null) {
                clickListener.click(position);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * 设置上下间隔
     */
    private void setMargin(LinearLayout container) {
        // The cast requires the card's parent layout to give it MarginLayoutParams; other params
        // would throw ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // 12 dp becomes 36 px at density 3; reapplying the params is what makes the new margin
        // take effect.
        params.topMargin = DensityUtil.dp2px(context, 12.0F);
        container.setLayoutParams(params);
    }

    /**
     * 设置图片高度
     */
    private void setImageHeight(ImageView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Half the screen width minus 33 dp, so each image fills roughly one column.
        params.height = (ScreenUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 33)) / 2;
        view.setLayoutParams(params);
    }

    /**
     * 设置view的可见性， true 为 gone,false 为 visible
     */
    private void setViewVisibility(boolean gone, View view) {
        view.setVisibility(gone ? GONE : VISIBLE);
    }

    /**
     * ViewHolder 缓存和获取子View
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Root of the card; it takes both the top margin and the click listener.
         */
        private LinearLayout container;
        private ImageView image; //商品图片
        private TextView title; // 商品名称
        private TextView price; // 商品价格
        private TextView saleCount; //销售量

        public GoodsViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.goods_ll);
            image = itemView.findViewById(R.id.goods_main_image_iv);
            title = itemView.findViewById(R.id.goods_title_tv);
            price = itemView.findViewById(R.id.goods_price_tv);
            saleCount = itemView.findViewById(R.id.goods_many_people_tv);
        }
    }
}
