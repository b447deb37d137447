/*
 * Shows goods rows, each with a checkbox, in a swipe-capable list that loads more pages through a
 * footer. It acts as the paging view that PagingHelper fills through setData, addBlocks and
 * setNoMore. Selection lives on each GoodsItem's selected flag, which the checkbox writes
 * directly, so getSelectedItemList, isAllSelected and getTotalPrice simply scan the adapter's
 * items. The adapter holds one shared GoodsListeners object that bound rows read at click time, so
 * listeners set after binding still take effect. Whether rows show an edit button comes from the
 * goodsEditable XML attribute and is fixed at construction.
 */
package com.altarel.im.mall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.im.R;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.helper.PagingHelper;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.chat.util.price.PriceFormatter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 带复选框的商品列表，支持分页加载。
 * 在 XML 中可通过自定义属性设置是否显示编辑按钮。
 */
public class CheckableGoodsList extends SwipeRecyclerView implements PagingHelper.PagingView<CheckableGoodsList.GoodsItem> {

    /**
     * Created in initAttributes; all list data and listener registrations go through this
     * reference.
     */
    private GoodsAdapter adapter;

    public CheckableGoodsList(@NonNull Context context) {
        super(context);
        // With no attributes, the edit button stays off.
        initAttributes(null);
    }

    public CheckableGoodsList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public CheckableGoodsList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(@Nullable AttributeSet attrs) {
        boolean editable = false;
        if (attrs != null) {
            // Reads goodsEditable, defaulting to false, and recycles the TypedArray once the value
            // is read.
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CheckableGoodsList);
            editable = array.getBoolean(R.styleable.CheckableGoodsList_goodsEditable, false);
            array.recycle();
        }

        setLayoutManager(new LinearLayoutManager(getContext()));
        // The editable flag goes to the adapter, which passes it to each view holder at creation,
        // so changing it later would need a new adapter.
        adapter = new GoodsAdapter(editable);
        setAdapter(adapter);
        setAnimation(null);

        // The same view is added as a footer and registered as the load-more view, so the list
        // library can update it while pages load.
        MallLoadMoreView loadMoreView = new MallLoadMoreView(getContext());
        addFooterView(loadMoreView);
        setLoadMoreView(loadMoreView);
    }

    @NonNull
    public GoodsAdapter getRealAdapter() {
        return adapter;
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public void notifyItemChanged(int position, @Nullable Object payload) {
        // Forwards to the inner adapter with the payload, so a single row can be refreshed.
        adapter.notifyItemChanged(position, payload);
    }

    @Override
    public void setData(List<GoodsItem> data) {
        getRealAdapter().setItems(data);
    }

    @Override
    public void addBlocks(List<GoodsItem> data) {
        getRealAdapter().addItems(data);
    }

    @Override
    public void setNoMore(boolean noMore) {
        // The second argument says whether more data exists, so it is the inverse of noMore; the
        // first says the loaded data is not empty.
        loadMoreFinish(false, !noMore);
    }


    /**
     * 获取当前列表中被选中的项目列表
     *
     * @return 被选中项目的列表，若无则返回空列表。
     */
    public List<GoodsItem> getSelectedItemList() {
        List<GoodsItem> list = new ArrayList<>();
        // A new list is built on each call, but the items in it are the same objects the adapter
        // holds.
        for (GoodsItem item : getRealAdapter().items) {
            if (item.selected) list.add(item);
        }
        return list;
    }

    /**
     * 勾选列表中所有项，并更新界面显示
     */
    public void selectAll() {
        for (GoodsItem item : getRealAdapter().items) {
            item.selected = true;
        }
        // A full refresh is used because any row's checkbox may change. bind clears each checkbox
        // listener before setting its state, so this does not fire the checked-change listener.
        getRealAdapter().notifyDataSetChanged();
    }

    /**
     * 取消勾选列表中所有项，并更新界面显示
     */
    public void deselectAll() {
        for (GoodsItem item : getRealAdapter().items) {
            item.selected = false;
        }
        getRealAdapter().notifyDataSetChanged();
    }

    /**
     * 检查是否所有的项目都已经被选中
     *
     * @return 如果所有项目都被选中则返回 true，否则返回 false.
     */
    public boolean isAllSelected() {
        // An empty list counts as not all selected, so a select-all control stays unchecked when
        // there is nothing to select.
        if (getRealAdapter().items.isEmpty()) return false;

        for (GoodsItem item : getRealAdapter().items) {
            if (!item.selected) return false;
        }
        return true;
    }


    /**
     * 合计计算所有被选中项目的总价格。
     *
     * @return 格式化后的总价格
     */
    public String getTotalPrice() {
        List<GoodsItem> list = getSelectedItemList();
        BigDecimal total = BigDecimal.ZERO;
        for (GoodsItem item : list) {
            // Each selected item adds price times quantity in BigDecimal; e.g. "12.50" x 2 plus
            // "3" x 1 gives 28.00. The price must be a decimal string, or the BigDecimal
            // constructor throws.
            total = total.add(new BigDecimal(item.price).multiply(new BigDecimal(item.quantity)));
        }
        return PriceFormatter.toPlainString(total);
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        getRealAdapter().setItemClickListener(listener);
    }
    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener listener) {
        getRealAdapter().setItemCheckedListener(listener);
    }
    public void setOnItemEditClickListener(OnItemEditClickListener listener) {
        getRealAdapter().setItemEditListener(listener);
    }

    public static class GoodsItem {
        public String itemId;
        public String coverUrl;
        public String title;
        public String price;
        public long quantity;
        public boolean selected;

        @Override
        public String toString() {
            return "Item{" +
                    "id='" + itemId + '\'' +
                    ", cover='" + coverUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", price='" + price + '\'' +
                    ", number=" + quantity +
                    ", selected=" + selected +
                    '}';
        }
    }


    private static class GoodsListeners {
        @Nullable
        OnItemClickListener clickListener;
        @Nullable
        OnItemCheckedChangeListener checkedListener;
        @Nullable
        OnItemEditClickListener editListener;
    }


    public static class GoodsAdapter extends RecyclerView.Adapter<GoodsViewHolder> {

        /**
         * One instance is shared by all rows; the setters change its fields in place.
         */
        private GoodsListeners listeners = new GoodsListeners();
        private List<GoodsItem> items;
        private boolean editable;

        public GoodsAdapter(boolean editable) {
            this.items = new ArrayList<>();
            this.editable = editable;
        }

        @NonNull
        @Override
        public GoodsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_item_checkable_goods_list, parent, false);
            return new GoodsViewHolder(v, editable);
        }

        @Override
        public void onBindViewHolder(@NonNull GoodsViewHolder holder, int position) {
            holder.bind(items.get(position), listeners);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<GoodsItem> list) {
            // Copies the list, so later changes to the caller's list do not affect the adapter,
            // and addItems can append to it.
            items = new ArrayList<>(list);
            notifyDataSetChanged();
        }

        public void addItems(List<GoodsItem> list) {
            int before = items.size();
            items.addAll(list);
            // Only the new range is announced: with 20 items and 10 added, rows 20 to 29 are
            // reported as inserted.
            notifyItemRangeInserted(before, list.size());
        }

        void setItemClickListener(OnItemClickListener listener) {
            this.listeners.clickListener = listener;
        }
        void setItemCheckedListener(OnItemCheckedChangeListener listener) {
            this.listeners.checkedListener = listener;
        }
        void setItemEditListener(OnItemEditClickListener listener) {
            this.listeners.editListener = listener;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(GoodsItem item);
    }
    public interface OnItemCheckedChangeListener {
        void onCheckedChanged(GoodsItem item);
    }
    public interface OnItemEditClickListener {
        void onItemEditClick(GoodsItem item, int position);
    }

    public static class GoodsViewHolder extends RecyclerView.ViewHolder {

        private View divider;
        private CheckBox checkBox;
        private ImageView cover;
        private TextView titleView, priceView, numberView;
        private View editButton;
        private View detailLayout;

        public GoodsViewHolder(@NonNull View itemView, boolean editable) {
            super(itemView);

            divider = itemView.findViewById(R.id.divider);
            checkBox = itemView.findViewById(R.id.cbSelected);
            cover = itemView.findViewById(R.id.ivCover);
            titleView = itemView.findViewById(R.id.tvTitle);
            priceView = itemView.findViewById(R.id.tvPrice);
            numberView = itemView.findViewById(R.id.tvNumber);
            editButton = itemView.findViewById(R.id.btnEdit);
            detailLayout = itemView.findViewById(R.id.llDetail);

            checkBox.setButtonTintList(ThemeManager.getInstance(itemView.getContext()).getTintList());
            // Edit button visibility and tint are decided once per holder, at creation.
            if (editable) {
                editButton.setVisibility(View.VISIBLE);
                ViewCompat.setBackgroundTintList(editButton, ThemeManager.getInstance(itemView.getContext()).getTintList());
            } else {
                editButton.setVisibility(View.GONE);
            }
        }

        public void bind(GoodsItem item, GoodsListeners listeners) {

            // The first row hides its divider, so no line appears above the list.
            if (getLayoutPosition() == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            // Listeners are bound again on every bind; otherwise a recycled holder would report
            // the item it showed earlier.
            detailLayout.setOnClickListener(v -> {
                onDetailClick(listeners, item, v);
            });
            editButton.setOnClickListener(v -> {
                onEditClick(listeners, item, v);
            });
            // Clearing the listener first stops setChecked from firing the old callback, which
            // would overwrite the previous item's selected flag.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(item.selected);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onCheckChanged(item, listeners, buttonView, isChecked);
            });
            ImageLoader.loadImage(itemView.getContext(), item.coverUrl, cover);
            titleView.setText(item.title);
            priceView.setText(String.valueOf(item.price));
            numberView.setText(String.valueOf(item.quantity));
        }

        private static void onDetailClick(GoodsListeners listeners, GoodsItem item, View v) {
            if (listeners.clickListener != null) {
                listeners.clickListener.onItemClick(item);
            }
        }
        private void onEditClick(GoodsListeners listeners, GoodsItem item, View v) {
            if (listeners.editListener != null) {
                // The position is read at click time, so it is the holder's current layout
                // position rather than the one at bind.
                listeners.editListener.onItemEditClick(item, getLayoutPosition());
            }
        }
        private static void onCheckChanged(GoodsItem item, GoodsListeners listeners, CompoundButton buttonView, boolean isChecked) {
            // The item is updated before the listener runs, so the listener can call getTotalPrice
            // or isAllSelected and see the new state.
            item.selected = isChecked;
            if (listeners.checkedListener != null) {
                listeners.checkedListener.onCheckedChanged(item);
            }
        }
    }

}
