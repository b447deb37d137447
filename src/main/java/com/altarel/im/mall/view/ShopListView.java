/*
 * Shows a vertical list of order entries on a SwipeRecyclerView, with each row filled from one
 * OrderDetail held in a list that the inner adapter reads directly. setData swaps in that list and
 * refreshes every row. When a scroll comes to rest with the last item visible and pulling is on,
 * the load-more listener's down() is called. Row taps pass through a click throttle and then reach
 * the item-click listener with the row position. The showEnterButton XML attribute is read once in
 * init and decides for every row whether its enter button is shown.
 */
package com.altarel.im.mall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.util.ClickThrottle;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.mall.bean.OrderDetail;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ShopListView extends SwipeRecyclerView {
    /**
     * Read by the adapter on every bind and count. setData replaces this reference and never
     * leaves it null.
     */
    private List<OrderDetail> items = new ArrayList<>();
    private Context context;
    private OnLoadMoreListener refreshListener;
    public final static int PAGE_SIZE=20;
    private OnItemClickListener clickListener;
    private ShopAdapter adapter;
    /**
     * Gates the load-more callback. It starts true, so loading is on until setNeedPull(false).
     */
    private boolean needPull=true;

    public ShopListView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ShopListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ShopListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Called once by each constructor. It must run before setData, because it creates the adapter
     * that setData notifies.
     */
    public void init(Context context, AttributeSet attrs) {
        this.context = context;
        boolean showEnterButton=false;
        // The code-only constructor passes null attrs, so showEnterButton stays false in that
        // case.
        if (attrs!=null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ShopListView);
            showEnterButton = typedArray.getBoolean(R.styleable.ShopListView_showEnterButton, false);
            typedArray.recycle();
        }
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checking only the idle state gives at most one load-more call per scroll,
                // instead of one for every scrolled pixel.
                if (newState==RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // This cast relies on the LinearLayoutManager set in init. Replacing the
                    // layout manager with one of another type would throw here.
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // With 20 items and index 19 visible, 19 equals 20 minus 1, so the bottom is
                    // reached. With no items, the last visible position is NO_POSITION, which is
                    // -1, and the item count minus 1 is also -1, so down() still fires.
                    if (lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                        //滑动到底部了
                        if (needPull) {
                            if (refreshListener != null) {
                                refreshListener.down();
                            }
                        }
                    }
                }
            }
        });
        adapter=new ShopAdapter(showEnterButton);
        setAdapter(adapter);
    }

    /**
     * The given list is stored as it is, not copied, so later changes by the caller show after the
     * next notify. Passing null shows an empty list.
     */
    public void setData(List<OrderDetail> data) {
        items =data;
        if (items ==null){
            items =new ArrayList<>();
        }
        adapter.notifyDataSetChanged();
    }

    public void setRefreshListener(OnLoadMoreListener listener) {
        refreshListener = listener;
    }

    public void setClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setNeedPull(boolean need) {
        needPull=need;
    }

    /**
     * A non-static inner class, so it reads the outer items list and clickListener as they are at
     * each call.
     */
    class ShopAdapter extends RecyclerView.Adapter {
        private boolean showEnterButton;
        public ShopAdapter(boolean show){
            showEnterButton=show;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @NonNull
        public ShopViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType){
            // Passing parent with attachToRoot false gives the row correct layout params and
            // leaves adding it to the RecyclerView.
            View view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.mall_item_shop_list, parent, false);
            return new ShopViewHolder(view, showEnterButton);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((ShopViewHolder) holder, position);
        }

        /**
         * The click lambda keeps the position from this bind, so the listener gets the index the
         * row had when it was last bound.
         */
        public void bindHolder(@NonNull ShopViewHolder holder, int position){
            OrderDetail shop=items.get(position);
            AvatarLoader.getInstance().displayAvatar(shop.getGoodsImage(), shop.getGoodsName(), holder.avatarView, true);
            holder.nameView.setText(shop.getGoodsImage());
            holder.noticeView.setText(shop.getReceiverAddress());
            holder.itemView.setOnClickListener(v -> handleItemClick(position, v));
        }

        private void handleItemClick(int position, View v) {
            // A tap the throttle rejects is dropped silently, and the listener never sees it.
            if (!ClickThrottle.canClick()) {
                return;
            }
            if (clickListener != null) {
                clickListener.click(position);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * The enter button's tint and visibility are fixed when the holder is created, so they do not
     * change on rebind.
     */
    static class ShopViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView noticeView;
        private View enterButton;

        public ShopViewHolder(View itemView, boolean showEnterButton) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.ivHead);
            nameView = itemView.findViewById(R.id.tvName);
            noticeView = itemView.findViewById(R.id.tvNotice);
            enterButton = itemView.findViewById(R.id.btnEnter);
            // The button is tinted from the theme whether it ends up visible or gone.
            ViewCompat.setBackgroundTintList(enterButton, ThemeManager.getInstance(itemView.getContext()).getTintList());
            if(showEnterButton){
                enterButton.setVisibility(VISIBLE);
            }else{
                enterButton.setVisibility(GONE);
            }
        }
    }

    private void setViewGone(boolean gone, View view) {
        view.setVisibility(gone ? GONE : VISIBLE);
    }

    /**
     * Called with no arguments when an idle scroll stops at the last item while pulling is on.
     */
    public interface OnLoadMoreListener {
        void down();
    }

    /**
     * Receives the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void click(int position);
    }

}
