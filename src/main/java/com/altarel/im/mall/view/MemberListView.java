/*
 * Shows ProductOption entries in a vertical list, one row per entry with an avatar and a label
 * taken from the entry's code. The first row hides its divider. setData replaces the backing list
 * and reloads all rows. When scrolling stops on the last row while needPull is true and a
 * LoadMoreListener is set, loadMore() is called. Row taps pass through ClickThrottle before the
 * position reaches the ItemClickListener.
 */
package com.altarel.im.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.util.ClickThrottle;
import com.altarel.im.mall.bean.ProductOption;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关系人列表控件
 */
public class MemberListView extends SwipeRecyclerView {

    private Context context;

    /**
     * Indexed directly during binding; after setData it is never null.
     */
    private List<ProductOption> data = new ArrayList<>();

    /**
     * Receives loadMore() when a scroll settles on the final row while needPull is true.
     */
    private LoadMoreListener refreshListener; //上下拉刷新监听
    private ItemClickListener clickListener; //item 点击监听

    private MemberAdapter adapter; //数据适配器

    private boolean needPull = true; //需要上拉下拉更多，默认需要

    /**
     * Each constructor calls its own super and then init, so init runs once per view; attrs is
     * passed through but not read by init.
     */
    public MemberListView(@NonNull Context context) {
        super(context);

        init(context, null);
    }

    public MemberListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public MemberListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        this.context = context;

        // A vertical LinearLayoutManager, which the scroll listener below depends on.
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // The cast requires the manager set in init; replacing it with one that is not
                    // a LinearLayoutManager would throw ClassCastException here.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int last = linearLayoutManager.findLastVisibleItemPosition();
                    // For 20 rows the match is position 19. With no rows both sides are -1, so a
                    // settled scroll still calls loadMore().
                    if (last == layoutManager.getItemCount() - 1) {
                        if (needPull && refreshListener != null) {
                            refreshListener.loadMore();
                        }
                    }
                }
            }
        });
        adapter = new MemberAdapter();
        setAdapter(adapter);
    }

    /**
     * Holds the caller's list by reference and rebinds every row, which also refreshes the
     * first-row divider rule and the captured click positions.
     */
    public void setData(List<ProductOption> data) {
        this.data = data;
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        adapter.notifyDataSetChanged();
    }

    public void setRefreshListener(LoadMoreListener listener) {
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

    public interface LoadMoreListener {
        void loadMore();
    }

    public interface ItemClickListener {
        void click(int index);
    }

    /**
     * 数据适配器
     */
    class MemberAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((MemberViewHolder) holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public MemberViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.mall_item_relation_member, parent, false);
            return new MemberViewHolder(view);
        }

        public void bindHolder(@NonNull MemberViewHolder holder, int position) {

            // There is no null check here, so every entry must be non-null or binding throws
            // NullPointerException.
            ProductOption item = data.get(position);

            // Passes the code and name in that order, with true as the last argument, to
            // AvatarLoader.
            AvatarLoader.getInstance().displayAvatar(item.getCode(), item.getName(), holder.avatar, true);
            holder.name.setText(item.getCode());

            // The whole row is the click target, and the position is captured at bind time.
            holder.itemView.setOnClickListener(view -> onItemClick(position, view));
            // The divider is hidden only on the first row, so lines appear only between rows;
            // recycled holders are reset both ways.
            if (position == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        private void onItemClick(int position, View view) {
            // Taps rejected by ClickThrottle.canClick stop here.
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
     * 设置view的可见性， true 为 gone,false 为 visible
     */
    private void setViewVisibility(boolean gone, View view) {
        view.setVisibility(gone ? GONE : VISIBLE);
    }

    /**
     * ViewHolder 缓存和获取子View
     */
    static class MemberViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar; //关系人头像
        private TextView name; //关系人姓名
        private View divider;

        public MemberViewHolder(View view) {
            super(view);

            avatar = view.findViewById(R.id.ivHead);
            name = view.findViewById(R.id.tvName);
            divider = view.findViewById(R.id.vDivider);
        }
    }
}
