/*
 * Turns a goods record into attribute blocks, each split into selectable values, plus a quantity
 * counter, and then sends the choice to the server. buildSpecBlocks creates SpecBlock and SpecItem
 * objects that SpecBlockAdapter, SpecBlockViewHolder and each nested SpecItemAdapter share. A tap
 * on a value changes that shared state, which warnIfUnselected and collectCheckedValues read
 * later. Adding to the cart posts to addCartUrl and closes on success. Buying posts to
 * confirmOrderUrl; a result without an address opens the address picker, and the picked address
 * comes back through onActivityResult into submitOrder.
 */
package com.altarel.im.mall.buyer.goods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.util.DensityUtil;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.Address;
import com.altarel.im.mall.bean.AttributesItem;
import com.altarel.im.mall.bean.ConfirmOrder;
import com.altarel.im.mall.bean.GoodsDetail;
import com.altarel.im.mall.buyer.address.UsuallyAddressActivity;
import com.altarel.im.mall.buyer.order.CreateOrderActivity;
import com.altarel.im.mall.view.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Bottom sheet for picking one value per product attribute and a quantity, then either adding to
 * the cart or starting an order. Only newInstance builds a new instance; the goods, mode and
 * forward info are also kept in the arguments, so a framework re-creation through the no-arg
 * constructor reads them back in onCreate.
 */
public class GoodsSpecificationSelectDialog  extends DialogFragment {

    /**
     * Request code for the address picker; onActivityResult passes every other code to the
     * superclass.
     */
    private static final int REQUEST_ADDRESS = 1;

    /**
     * After onCreate this holds an object parsed from the JSON text in the arguments, not the
     * instance the caller passed in.
     */
    private GoodsDetail goods;
    private Mode mode;
    private Activity activity;
    /**
     * Starts at 1 and is sent as productNum. It is not stored in the arguments, so a re-created
     * fragment starts again at 1.
     */
    private int quantity = 1;
    /**
     * Built in initWindow and returned from onCreateDialog.
     */
    private Dialog dialog;
    /**
     * Created in bindViews; addToCart and submitOrder read its selection state, so they need
     * onCreateDialog to have run first.
     */
    private SpecBlockAdapter blockAdapter;
    /**
     * Optional; it is sent to the server only when it is not empty.
     */
    private String forwardInfo;

    /**
     * No-arg constructor used when the framework re-creates the fragment; onCreate reads the goods
     * and mode back from the arguments.
     */
    public GoodsSpecificationSelectDialog(){
    }

    /**
     * Stores the values both in the fields and in the arguments, with mode as a Serializable enum
     * and goods as fastjson text. The context is cast to Activity, so any other kind of context
     * throws ClassCastException here.
     */
    @SuppressLint("ValidFragment")
    private GoodsSpecificationSelectDialog(@NonNull Context context, Mode mode, GoodsDetail goods, String forwardInfo) {
        this.mode = mode;
        this.goods = goods;
        this.forwardInfo = forwardInfo;
        this.activity = (Activity)context;
        Bundle args = new Bundle();
        args.putSerializable("mode", mode);
        args.putString("goods", JSON.toJSONString(goods));
        args.putString("forwardInfo", forwardInfo);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the fields the private constructor set, so a fresh instance and one
        // re-created by the framework both read the same values from the arguments.
        mode = (Mode) getArguments().getSerializable("mode");
        goods = JSON.parseObject(getArguments().getString("goods"), GoodsDetail.class);
        forwardInfo = getArguments().getString("forwardInfo");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because initWindow makes this view the dialog's content view.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.mall_dialog_select_specification, null, false);
        // initWindow creates the dialog field that is returned below; bindViews then fills in the
        // same root view.
        initWindow(root);
        this.bindViews(root);

        return dialog;
    }

    private void initWindow(View view) {
        Context context = view.getContext();
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        window.setDimAmount(0.2f);//使自己的dialog背景也变暗
        WindowManager.LayoutParams params = window.getAttributes();
        int height = context.getResources().getDisplayMetrics().heightPixels;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Divides before multiplying, so the height is rounded down to a multiple of 3. For
        // example, 1921 pixels gives 1921 / 4 = 480, and 480 * 3 = 1440.
        params.height = height / 4 * 3;
        params.width = width;
        params.gravity = Gravity.BOTTOM;
        // This later MATCH_PARENT assignment is the width that takes effect.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public Context getContext() {
        // Returns the host activity, which the toasts, the loading indicator and the requests
        // below use as their context.
        return getActivity();
    }

    /**
     * Builds the dialog and shows it at once through the activity's fragment manager under the tag
     * "select". A null goods returns null and shows nothing, so callers must check the result.
     */
    public static GoodsSpecificationSelectDialog newInstance(Activity activity, Mode type, GoodsDetail goods, @Nullable String forwardInfo) {
        if (null == goods) {
            return null;
        }
        GoodsSpecificationSelectDialog dialog = new GoodsSpecificationSelectDialog(activity, type, goods, forwardInfo);
        dialog.show(activity.getFragmentManager(), "select");
        return dialog;
    }

    private void bindViews(View root) {
        ImageView ivCover = root.findViewById(R.id.ivCover);
        TextView tvPrice = root.findViewById(R.id.tvPrice);

        // A goods without images shows the placeholder.
        ImageLoader.loadImage(getContext(), goods.getProductImg().isEmpty() ? null : goods.getProductImg().get(0).getUrl(), ivCover);
        tvPrice.setText(goods.getPrice());

        root.findViewById(R.id.ivClose).setOnClickListener(this::onCloseClick);

        View tvAddCart = root.findViewById(R.id.tvAddCart);
        tvAddCart.setOnClickListener(this::onAddCartClick);

        View tvBuy = root.findViewById(R.id.tvBuy);
        tvBuy.setOnClickListener(this::onBuyClick);

        View tvDetermine = root.findViewById(R.id.tvDetermine);
        tvDetermine.setOnClickListener(this::onConfirmClick);

        // ADD_CART and BUY show only the confirm button, whose action onConfirmClick picks by
        // mode. DEFAULT shows separate add-to-cart and buy buttons and hides the confirm button.
        switch (mode) {
            case ADD_CART: {
                tvAddCart.setVisibility(View.GONE);
                tvBuy.setVisibility(View.GONE);
                tvDetermine.setVisibility(View.VISIBLE);
                break;
            }
            case BUY: {
                tvAddCart.setVisibility(View.GONE);
                tvBuy.setVisibility(View.GONE);
                tvDetermine.setVisibility(View.VISIBLE);
                break;
            }
            case DEFAULT: {
                tvAddCart.setVisibility(View.VISIBLE);
                tvBuy.setVisibility(View.VISIBLE);
                tvDetermine.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }

        final TextView tvNumber = root.findViewById(R.id.tvNumber);
        View ivMinus = root.findViewById(R.id.ivMinus);
        View ivPlus = root.findViewById(R.id.ivPlus);

        tvNumber.setText(String.valueOf(quantity));

        // Both handlers change the shared quantity field and update the same text view passed in
        // here.
        ivMinus.setOnClickListener(v -> onMinusClick(tvNumber, v));
        ivPlus.setOnClickListener(v -> onPlusClick(tvNumber, v));

        RecyclerView rvSpecBlock = root.findViewById(R.id.rvBlock);
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getContext().getDrawable(R.drawable.full_divider));
        rvSpecBlock.addItemDecoration(divider);
        // These block objects are the ones the adapters change on selection and the request
        // methods read later.
        List<SpecBlock> specs = buildSpecBlocks();
        blockAdapter = new SpecBlockAdapter(specs);
        rvSpecBlock.setAdapter(blockAdapter);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onAddCartClick(View v) {
        addToCart();
    }

    private void onBuyClick(View v) {
        buyNow();
    }

    private void onConfirmClick(View v) {
        switch (mode) {
            case ADD_CART:
                addToCart();
                break;
            case BUY:
                buyNow();
                break;
            case DEFAULT:
                // In DEFAULT mode bindViews hides the confirm button, so this branch is not
                // expected to run.
                throw new IllegalStateException("unreachable");
            default:
                break;
        }
    }

    private void onMinusClick(TextView tvNumber, View v) {
        // At 1 a toast is shown and the count stays. For example, 2 then minus gives 1; minus
        // again shows the toast and the count is still 1.
        if (quantity <= 1) {
            ToastUtil.show(v.getContext(), R.string.mall_tip_can_not_minus);
            return;
        }
        quantity--;
        tvNumber.setText(String.valueOf(quantity));
    }

    private void onPlusClick(TextView tvNumber, View v) {
        // This code sets no upper limit on the quantity.
        quantity++;
        tvNumber.setText(String.valueOf(quantity));
    }

    private void buyNow() {
        // The first attempt sends no address; the server response decides whether the address
        // picker is needed.
        submitOrder(null);
    }

    /**
     * Joins the checked values as "title:value" pairs separated by ";", e.g. "Color:Red;Size:L".
     * This relies on warnIfUnselected having passed first.
     */
    private String getProductAttr() {
        return TextUtils.join(";", blockAdapter.collectCheckedValues());
    }

    /**
     * warnIfUnselected returns true when a block has no checked value, so a true result aborts
     * the request.
     */
    private void addToCart() {
        if (blockAdapter.warnIfUnselected(getContext())) {
            return;
        }

        LoadingHelper.showLoading(getContext());

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(forwardInfo)){
            params.put("forwardInfo", forwardInfo);
        }
        params.put("productAttr", getProductAttr());
        params.put("productId", goods.getId());
        params.put("productNum", String.valueOf(quantity));

        // On success a toast is shown and the dialog closes; otherwise the dialog stays open with
        // the current selection.
        HttpClient
                .request()
                .url(ApiConfig.getInstance(getContext()).getConfig().addCartUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(ApiResponse<Void> response) {
                        // The loading indicator is dismissed before the result is checked, so it
                        // closes on success and on failure alike.
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(getContext(), response)) {
                            ToastUtil.show(getContext(), R.string.mall_add_cart_success);
                            dismiss();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showError(getContext());
                    }
                });
    }

    /**
     * Runs first with null from buyNow, and again from onActivityResult with the picked address.
     * Each run re-checks the selection and resends the current attributes and quantity.
     */
    public void submitOrder(@Nullable Address address) {
        if (blockAdapter.warnIfUnselected(getContext())) {
            return;
        }

        LoadingHelper.showLoading(getContext());

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(forwardInfo)){
            params.put("forwardInfo", forwardInfo);
        }
        if (address != null && !TextUtils.isEmpty(address.getPhone())) {
            params.put("addressId", address.getPhone());
        }
        params.put("productAttr", getProductAttr());
        params.put("productId", goods.getId());
        params.put("productNum", String.valueOf(quantity));

        HttpClient
                .request()
                .url(ApiConfig.getInstance(getContext()).getConfig().confirmOrderUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<ConfirmOrder>(ConfirmOrder.class) {
                    @Override
                    public void onResponse(ApiResponse<ConfirmOrder> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(ApiResponse<ConfirmOrder> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(getContext(), response)) {

                            // A missing address, or one with an empty name, prompts the user and
                            // opens the picker for REQUEST_ADDRESS. The dialog stays open so
                            // onActivityResult can submit again.
                            Address address = response.getData().getAddress();
                            if (address == null || TextUtils.isEmpty(address.getName())) {
                                ToastUtil.show(getContext(), R.string.mall_tip_add_address_please);
                                UsuallyAddressActivity.startForSelect(GoodsSpecificationSelectDialog.this, REQUEST_ADDRESS);
                            } else {
                                // The order screen opens with the confirmed order, and the dialog
                                // closes, only when an address with a name came back.
                                CreateOrderActivity.start(getContext(), response.getData());
                                dismiss();
                            }
                        } else if (ResponseChecker.checkError(response, 600102)) {
                            UsuallyAddressActivity.startForSelect(GoodsSpecificationSelectDialog.this, REQUEST_ADDRESS);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showError(getContext());
                    }
                });

    }

    private List<SpecBlock> buildSpecBlocks() {
        List<SpecBlock> specs = new ArrayList<>();
        // Each attribute becomes one block, and its values string is split on commas, so
        // "Red,Blue" gives two items. A block with exactly one value is selected in advance. An
        // empty values string still splits into one empty item, which is therefore selected in
        // advance as well.
        for (AttributesItem attribute : goods.getAttributes()) {
            SpecBlock spec = new SpecBlock();
            spec.title = attribute.getName();
            String[] items = attribute.getValues().split(",");
            for (String itemValue : items) {
                SpecItem item = new SpecItem(itemValue);
                spec.items.add(item);
            }
            if (spec.items.size() == 1) {
                spec.checkedIndex = 0;
                spec.items.get(0).checked = true;
            }
            specs.add(spec);
        }

        return specs;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the address request is handled here; a cancelled pick leaves the dialog as it was
        // and sends nothing.
        if (requestCode != REQUEST_ADDRESS) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The parsed address goes straight into a new confirm-order request.
        Address address = UsuallyAddressActivity.parseAddress(data);
        submitOrder(address);
    }

    /**
     * Decides which buttons bindViews shows and which action the confirm button runs.
     */
    public static enum Mode {
        ADD_CART,
        BUY,
        DEFAULT
    }

    /**
     * Holds the list that buildSpecBlocks returned; the selection lives in those SpecBlock objects
     * rather than in the views, so it survives view recycling.
     */
    public static class SpecBlockAdapter extends RecyclerView.Adapter<SpecBlockViewHolder>{

        private final List<SpecBlock> blocks;

        public SpecBlockAdapter(List<SpecBlock> blocks){
            this.blocks = blocks;
        }

        @NonNull
        @Override
        public SpecBlockViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_block_select_specification, parent, false);
            return new SpecBlockViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull SpecBlockViewHolder holder,
                                     int position) {
            holder.bind(blocks.get(position));
        }

        @Override
        public int getItemCount() {
            return blocks.size();
        }

        /**
         * Gives one "title:value" entry per block, in block order. Every block must have a
         * checkedIndex of 0 or more, as warnIfUnselected ensures; otherwise get(-1) throws.
         */
        private List<String> collectCheckedValues() {
            List<String> values = new ArrayList<>(blocks.size());
            for (SpecBlock block : blocks) {
                values.add(block.title + ":" + block.items.get(block.checkedIndex).value);
            }
            return values;
        }

        /**
         * Stops at the first block with nothing checked and shows a single toast. Returns false
         * only when every block has a selection, which includes a goods with no attributes.
         */
        public boolean warnIfUnselected(Context context) {
            for (SpecBlock block : blocks) {
                if (block.checkedIndex < 0) {
                    ToastUtil.show(context, R.string.mall_tip_specification_select_empty);
                    return true;
                }
            }

            return false;
        }

    }

    public static class SpecBlockViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private RecyclerView itemsView;

        public SpecBlockViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            itemsView = itemView.findViewById(R.id.rvItem);
            // Each block's values wrap in a flow layout. With the item animator removed, a
            // selection change redraws the two changed items without a change animation.
            FlowLayoutManager manager = new FlowLayoutManager();
            manager.setAutoMeasureEnabled(true);
            itemsView.setLayoutManager(manager);
            itemsView.setHasFixedSize(true);
            itemsView.setItemAnimator(null);
        }

        public void bind(SpecBlock spec) {
            titleView.setText(spec.title);
            // A new SpecItemAdapter is created on every bind and shares the block's item list. The
            // listener captures this block, so taps update the right block even after the holder
            // is recycled.
            SpecItemAdapter adapter = new SpecItemAdapter(spec.items, new OnItemCheckedListener() {
                @Override
                public void onItemChecked(int position) {
                    onItemSelected(spec, position);
                }
            });
            itemsView.setAdapter(adapter);
        }

        private void onItemSelected(SpecBlock block, int position) {
            // Unchecks the old item, checks the new one and redraws both positions. For example,
            // with checkedIndex 1 and a tap on 3, item 1 is unchecked, item 3 is checked, and
            // positions 1 and 3 are refreshed. When nothing was checked, previousChecked is -1 and
            // no item is unchecked. Tapping the checked item again leaves it checked.
            int previousChecked = block.checkedIndex;
            block.checkedIndex = position;
            if (previousChecked >= 0) {
                block.items.get(previousChecked).checked = false;
            }
            block.items.get(position).checked = true;
            itemsView.getAdapter().notifyItemChanged(previousChecked);
            itemsView.getAdapter().notifyItemChanged(position);
        }
    }

    public static class SpecItemAdapter extends RecyclerView.Adapter<BaseSpecItemViewHolder> {

        private final List<SpecItem> items;
        private OnItemCheckedListener listener;

        public SpecItemAdapter(List<SpecItem> items, OnItemCheckedListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @NonNull
        @Override
        public BaseSpecItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Only SpecItemViewHolder is created, which is why the cast in onBindViewHolder holds.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_item_selecte_specification, parent, false);
            return new SpecItemViewHolder(itemView, listener);
        }

        @Override
        public void onBindViewHolder(@NonNull BaseSpecItemViewHolder holder, int position) {
            SpecItem item = items.get(position);
            ((SpecItemViewHolder)holder).bind(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public abstract static class BaseSpecItemViewHolder extends RecyclerView.ViewHolder{

        public BaseSpecItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class SpecItemViewHolder extends BaseSpecItemViewHolder{

        private CheckedTextView nameView;

        public SpecItemViewHolder(@NonNull View itemView, OnItemCheckedListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            // The checked and unchecked states get separate backgrounds and text colours. The
            // checked stroke, 1dp wide, and the checked text both use the theme colour, so
            // setChecked alone switches the look.
            StateListDrawable background = new StateListDrawable();
            GradientDrawable checkedBg = (GradientDrawable)itemView.getContext().getDrawable(R.drawable.mall_checkable_specification_bg_checked);
            Drawable uncheckedBg = itemView.getContext().getDrawable(R.drawable.mall_checkable_specification_bg_unchecked);
            checkedBg.setStroke(DensityUtil.dp2px(itemView.getContext(), 1.0f), ThemeManager.getInstance(itemView.getContext()).getThemeColor());
            background.addState(new int[]{android.R.attr.state_checked}, checkedBg);
            background.addState(new int[]{-android.R.attr.state_checked}, uncheckedBg);
            nameView.setBackground(background);
            int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
            int[] colors = new int[]{itemView.getContext().getResources().getColor(R.color.text_black), ThemeManager.getInstance(itemView.getContext()).getThemeColor()};
            nameView.setTextColor(new ColorStateList(states, colors));
            itemView.setOnClickListener(v -> onItemClicked(listener, v));
        }

        /**
         * Reports the holder's current layout position; the block's listener turns it into a
         * selection.
         */
        private void onItemClicked(OnItemCheckedListener listener, View v) {
            if (listener != null) {
                listener.onItemChecked(getLayoutPosition());
            }
        }

        /**
         * Only the text and the checked flag change per bind; the state lists set in the
         * constructor handle the look.
         */
        public void bind(SpecItem item) {
            nameView.setText(item.value);
            nameView.setChecked(item.checked);
        }
    }
    /**
     * A checkedIndex of -1 means nothing is selected; otherwise it is the index in items of the
     * one item whose checked flag is true. buildSpecBlocks does not set id.
     */
    public static class SpecBlock{
        public final List<SpecItem> items = new ArrayList<>();
        public String id;
        public String title;
        public int checkedIndex = -1;

        @Override
        public String toString() {
            return "Block{" +
                    "itemList=" + items +
                    ", id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", checkedIndex=" + checkedIndex +
                    '}';
        }
    }

    /**
     * value is the text shown and sent after the block title; checked follows the block's
     * checkedIndex and drives the CheckedTextView state.
     */
    public static class SpecItem{
        public String value;
        public boolean checked;

        public SpecItem(){

        }
        public SpecItem(String value){
            this.value = value;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "value='" + value + '\'' +
                    ", checked=" + checked +
                    '}';
        }
    }

    /**
     * Carries the tapped position from a value's view holder up to its block's view holder.
     */
    interface OnItemCheckedListener{
        void onItemChecked(int position);
    }
}
