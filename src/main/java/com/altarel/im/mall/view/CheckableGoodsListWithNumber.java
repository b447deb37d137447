/*
 * Lists goods rows, each with a checkbox, cover, title, specification, price, and minus and plus
 * buttons that change the item's quantity in place. All data arrives at once through setData.
 * Selection and quantity are stored on each NumberItem, so getSelectedItemList and isAllSelected
 * read straight from the adapter's items. Checkbox and quantity changes update the item first,
 * then call the matching listener held in one NumberListeners object shared by all rows. Tapping
 * the cover or the title opens GoodsDetailActivity for the item's productId.
 */
package com.altarel.im.mall.view;

import android.content.Context;
import android.content.res.ColorStateList;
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
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.im.R;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.buyer.goods.GoodsDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 带复选框的商品列表，可以调整数量。
 */
public class CheckableGoodsListWithNumber extends RecyclerView {


    public CheckableGoodsListWithNumber(@NonNull Context context) {
        super(context);
        // Every constructor installs the adapter, which getAdapter relies on.
        init();
    }

    public CheckableGoodsListWithNumber(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckableGoodsListWithNumber(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(new NumberAdapter());
    }


    @NonNull
    @Override
    public NumberAdapter getAdapter() {
        // The cast holds while the adapter set in init is in place; requireNonNull throws if the
        // adapter has been set to null.
        return (NumberAdapter) Objects.requireNonNull(super.getAdapter());
    }

    public void setData(List<NumberItem> list) {
        // Replaces the whole list; this view has no paging append.
        getAdapter().setItems(list);
    }

    /**
     * 获取当前列表中被选中的项目列表
     *
     * @return 被选中项目的列表，若无则返回空列表。
     */
    public List<NumberItem> getSelectedItemList() {
        List<NumberItem> list = new ArrayList<>();
        for (NumberItem item : getAdapter().items) {
            if (item.selected) list.add(item);
        }
        return list;
    }

    public boolean isAllSelected() {
        // An empty list counts as not all selected.
        if (getAdapter().items.isEmpty()) return false;

        for (NumberItem item : getAdapter().items) {
            if (!item.selected) return false;
        }
        return true;
    }


    public void setOnItemCheckedChangeListener(OnNumberCheckedChangeListener listener) {
        getAdapter().setCheckedListener(listener);
    }

    public void setOnItemNumberChangeListener(OnNumberChangeListener listener) {
        getAdapter().setNumberListener(listener);
    }


    public static class NumberItem {
        public String itemId;
        public String productId;
        public String coverUrl;
        public String title;
        public String specification;
        public String price;
        public int quantity;
        public boolean selected;

        @Override
        public String toString() {
            return "Item{" +
                    "id='" + itemId + '\'' +
                    ", productId='" + productId + '\'' +
                    ", cover='" + coverUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", specification='" + specification + '\'' +
                    ", price='" + price + '\'' +
                    ", number=" + quantity +
                    ", selected=" + selected +
                    '}';
        }
    }


    private static class NumberListeners {
        @Nullable
        OnNumberCheckedChangeListener checkedListener;
        @Nullable
        OnNumberChangeListener numberListener;
    }


    public static class NumberAdapter extends RecyclerView.Adapter<NumberViewHolder> {

        /**
         * Shared by every bound row; the setters change its fields, and rows read them at click
         * time.
         */
        private NumberListeners listeners = new NumberListeners();
        private List<NumberItem> items;

        public NumberAdapter() {
            this.items = new ArrayList<>();
        }

        @NonNull
        @Override
        public NumberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_item_checkable_goods_list_with_number, parent, false);
            return new NumberViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull NumberViewHolder holder, int position) {
            holder.bind(items.get(position), listeners);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<NumberItem> list) {
            // Copies the incoming list, so outside changes to it do not alter the adapter's items.
            items = new ArrayList<>(list);
            notifyDataSetChanged();
        }

        void setCheckedListener(OnNumberCheckedChangeListener listener) {
            this.listeners.checkedListener = listener;
        }

        void setNumberListener(OnNumberChangeListener listener) {
            this.listeners.numberListener = listener;
        }
    }

    public interface OnNumberCheckedChangeListener {
        void onCheckedChanged(NumberItem item);
    }
    public interface OnNumberChangeListener {
        void onNumberChanged(NumberItem item);
    }

    public static class NumberViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private ImageView cover, minusButton, plusButton;
        private TextView titleView, specificationView, priceView, numberView;

        public NumberViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbSelected);
            cover = itemView.findViewById(R.id.ivCover);
            minusButton = itemView.findViewById(R.id.ivMinus);
            plusButton = itemView.findViewById(R.id.ivPlus);
            titleView = itemView.findViewById(R.id.tvTitle);
            specificationView = itemView.findViewById(R.id.tvSpecifications);
            priceView = itemView.findViewById(R.id.tvPrice);
            numberView = itemView.findViewById(R.id.tvNumber);

            checkBox.setButtonTintList(ThemeManager.getInstance(itemView.getContext()).getTintList());
            // Both quantity buttons are tinted with the theme color once, when the holder is
            // created.
            ImageViewCompat.setImageTintList(minusButton, ColorStateList.valueOf(ThemeManager.getInstance(itemView.getContext()).getThemeColor()));
            ImageViewCompat.setImageTintList(plusButton, ColorStateList.valueOf(ThemeManager.getInstance(itemView.getContext()).getThemeColor()));
        }

        public void bind(NumberItem item, NumberListeners listeners) {


            // Click listeners are set again on each bind, so a recycled holder acts on its current
            // item.
            cover.setOnClickListener(v -> {
                onCoverClick(item, v);
            });
            titleView.setOnClickListener(v -> {
                onTitleClick(item, v);
            });
            // Removing the listener before setChecked keeps recycling from flipping the selected
            // flag of the previous item.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(item.selected);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onCheckChanged(item, listeners, buttonView, isChecked);
            });

            ImageLoader.loadImage(itemView.getContext(), item.coverUrl, cover);
            titleView.setText(item.title);
            specificationView.setText(item.specification);
            priceView.setText(String.valueOf(item.price));
            numberView.setText(String.valueOf(item.quantity));

            minusButton.setOnClickListener(v -> onMinusClick(item, listeners, v));
            plusButton.setOnClickListener(v -> onPlusClick(item, listeners, v));
        }

        private static void onTitleClick(NumberItem item, View v) {
            // productId, not itemId, identifies the goods shown in the detail screen; the cover
            // click below does the same.
            GoodsDetailActivity.start(v.getContext(), item.productId);
        }
        private static void onCoverClick(NumberItem item, View v) {
            GoodsDetailActivity.start(v.getContext(), item.productId);
        }

        private static void onCheckChanged(NumberItem item, NumberListeners listeners, CompoundButton buttonView, boolean isChecked) {
            item.selected = isChecked;
            if (listeners.checkedListener != null) {
                listeners.checkedListener.onCheckedChanged(item);
            }
        }

        private void onMinusClick(NumberItem item, NumberListeners listeners, View v) {
            // The minus button never takes quantity below 1: at 2 it goes to 1, and at 1 it only
            // shows a toast without calling the listener.
            if (item.quantity <= 1) {
                ToastUtil.show(v.getContext(), R.string.mall_tip_can_not_minus);
                return;
            }
            item.quantity--;
            // The text is set directly instead of notifying the adapter, so the row updates
            // without a rebind; the item already holds the new number.
            numberView.setText(String.valueOf(item.quantity));
            if (listeners.numberListener != null) {
                listeners.numberListener.onNumberChanged(item);
            }
        }

        private void onPlusClick(NumberItem item, NumberListeners listeners, View v) {
            // No upper limit is checked in this method.
            item.quantity++;
            numberView.setText(String.valueOf(item.quantity));
            if (listeners.numberListener != null) {
                listeners.numberListener.onNumberChanged(item);
            }
        }
    }

}
