/*
 * Shows trade entries as a vertical list separated by a drawable divider, each row showing a
 * trade's avatar and name above a main product image and title. setData replaces the backing list
 * and reloads every row, and the adapter reads that list on each bind. When a scroll stops on the
 * last row while needPull is true and a RefreshListener is set, down() asks for the next page;
 * otherwise nothing happens. Row taps pass their bound position straight to the ItemClickListener
 * with no click throttling.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.view.DividerItemDecoration2;
import com.altarel.im.mall.bean.ProductSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * 贸易商品列表控件
 */
public class GoodsTransferListView extends RecyclerView {

    public static final int PAGE_SIZE = 20;

    private Context context;

    /**
     * Never null after setData; the adapter indexes it directly by position.
     */
    private List<ProductSpec> data = new ArrayList<>();

    private RefreshListener refreshListener; //上下拉刷新监听
    private ItemClickListener clickListener; //item 点击监听

    private TransferAdapter adapter; //数据适配器

    /**
     * When false, reaching the end does nothing, because this list has no toast fallback.
     */
    private boolean needPull = true; //需要上拉下拉更多，默认需要

    public GoodsTransferListView(@NonNull Context context) {
        this(context, null);
    }

    public GoodsTransferListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsTransferListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs exactly once, since both shorter constructors chain here.
        init(context);
    }

    public void init(Context context) {
        this.context = context;

        // Uses the view's own context for the manager and the divider; items are laid out
        // vertically by default.
        setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration2 decoration = new DividerItemDecoration2(getContext(), RecyclerView.VERTICAL);
        // The divider drawable sets the line drawn between rows by DividerItemDecoration2.
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider_mall_checkable_goods_list));
        addItemDecoration(decoration);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Evaluated only when scrolling settles, so one stop at the end produces at most
                // one down() call.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager == null) {
                        return;
                    }

                    // Starts at -1, which is the same value findLastVisibleItemPosition returns
                    // when there are no children. With an empty list both sides of the check below
                    // are -1, so stopping a scroll still calls down().
                    int last = -1;
                    // GridLayoutManager extends LinearLayoutManager, so both branches make the
                    // same call; any other manager leaves last at -1.
                    if (layoutManager instanceof GridLayoutManager) {
                        last = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    // For 20 rows, down() fires when the last visible position is 19.
                    if (last == layoutManager.getItemCount() - 1) {
                        if (needPull && refreshListener != null) {
                            refreshListener.down();
                        }
                    }
                }
            }
        });
        adapter = new TransferAdapter();
        setAdapter(adapter);
    }

    /**
     * The list is kept by reference, not copied; null becomes an empty list so getItemCount
     * returns 0 instead of throwing.
     */
    public void setData(List<ProductSpec> data) {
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
     * down() is called after a scroll stops on the final row while paging is enabled.
     */
    public interface RefreshListener {
        void down();
    }

    public interface ItemClickListener {
        void click(int index);
    }

    /**
     * 数据适配器
     */
    class TransferAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((TransferViewHolder) holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public TransferViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View view = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.mall_item_goods_transfer_list, parent, false);
            return new TransferViewHolder(view);
        }

        public void bindHolder(@NonNull TransferViewHolder holder, int position) {
            // A null entry leaves the row's views unset but still installs the click handler.
            ProductSpec item = data.get(position);
            if (item != null) {
                // The trade's name and image are handed to AvatarLoader, which fills the small
                // trade avatar.
                AvatarLoader.getInstance().displayAvatar(item.getTransferName(), item.getTransferImage(), holder.transferImage, false);
                holder.transferTitle.setText(item.getTransferName());

                ImageLoader.loadImage(context, item.getMainImage(), holder.mainImage);
                holder.title.setText(item.getMainTitle());
            }

            // The position is captured at bind time; setData rebinds all rows, so the position
            // stays aligned with data.
            holder.container.setOnClickListener(view -> onItemClick(position, view));
        }

        private void onItemClick(int position, View view) {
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
     * ViewHolder 缓存和获取子View
     */
    class TransferViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row root that receives the click listener.
         */
        private LinearLayout container;
        private ImageView transferImage; // 贸易图片
        private TextView transferTitle; // 贸易名称
        private ImageView mainImage; // 主商品图片
        private TextView title; // 主商品名称


        public TransferViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.goods_ll);
            transferImage = itemView.findViewById(R.id.goods_transfer_image_iv);
            transferTitle = itemView.findViewById(R.id.goods_transfer_title_tv);
            mainImage = itemView.findViewById(R.id.goods_main_image_iv);
            title = itemView.findViewById(R.id.goods_title_tv);
        }
    }
}
