/*
 * Shows an order confirmation screen and submits the order for payment. start passes the order as
 * JSON and onCreate parses it back. bindOrder then turns each order group into an OrderBlock of
 * GoodsItems and hands these, with the address, to ConfirmOrderAdapter, which puts the address in
 * row 0 and one block in each following row, each with its own nested goods list. Tapping the
 * address row opens the address picker, and a picked address is shown only after the server
 * accepts it. Checkout sends the order id and passes the returned payment data to OrderPayHelper.
 */
package com.altarel.im.mall.buyer.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.util.filter.MaxLengthFilter;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.Address;
import com.altarel.im.mall.bean.ConfirmOrder;
import com.altarel.im.mall.bean.OrderForPay;
import com.altarel.im.mall.bean.OrderListItem;
import com.altarel.im.mall.bean.ProductListItem;
import com.altarel.im.mall.buyer.address.UsuallyAddressActivity;
import com.altarel.im.mall.pay.OrderPayHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class CreateOrderActivity extends BaseActivity {

    /**
     * start and onCreate share this intent extra key; its value is the order as a JSON string.
     */
    private static final String ORDER_KEY = "KEY_ORDER";
    /**
     * onActivityResult matches this request code to route the picker's result to changeAddress.
     */
    private static final int REQUEST_ADDRESS = 100;

    private TextView totalPriceView;
    private RecyclerView blockList;
    private View checkOutButton;
    /**
     * Parsed once in onCreate. changeAddress replaces its address after a successful server
     * update, and submitOrder reads its id and total price.
     */
    private ConfirmOrder order;
    private ConfirmOrderAdapter adapter;

    public static void start(Context context, ConfirmOrder order) {
        Intent intent = new Intent(context, CreateOrderActivity.class);
        // The order travels as JSON text, so each ConfirmOrder field the screen needs must survive
        // fastjson writing and parsing it.
        intent.putExtra(ORDER_KEY, JSON.toJSONString(order));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_order);

        String data = getIntent().getStringExtra(ORDER_KEY);
        order = JSON.parseObject(data, ConfirmOrder.class);

        initTitleBar();
        totalPriceView = findViewById(R.id.tvTotalPrice);
        blockList = findViewById(R.id.rvBlock);
        checkOutButton = findViewById(R.id.btnCheckOut);
        ButtonStyler.apply(context, checkOutButton);
        checkOutButton.setOnClickListener(this::onCheckOutClick);

        // The adapter holds this callback, so a tap on its address row ends up in
        // openAddressPicker.
        adapter = new ConfirmOrderAdapter(this::openAddressPicker);

        blockList.setAdapter(adapter);
        bindOrder(order);
    }

    private void onCheckOutClick(View view) {
        submitOrder();
    }

    private void openAddressPicker() {
        // The chosen address comes back through onActivityResult with REQUEST_ADDRESS.
        UsuallyAddressActivity.startForSelect(this, REQUEST_ADDRESS);
    }

    private void bindOrder(ConfirmOrder order) {
        // The total is shown as the string the order carries; goods and freight are not summed
        // locally.
        totalPriceView.setText(order.getTotalPrice());

        // There is one block per order group: its freight comes from the group's fare and its
        // goods from the group's product list, kept in the same order.
        List<OrderBlock> blocks = new ArrayList<>(order.getProducts().size());
        for (OrderListItem orderItem : order.getProducts()) {
            OrderBlock block = new OrderBlock();
            block.freight = orderItem.getFare();

            for (ProductListItem item : orderItem.getProductList()) {
                GoodsItem goodsItem = new GoodsItem();
                goodsItem.price = item.getPrice();
                goodsItem.count = item.getCartNum();
                goodsItem.title = item.getProductName();
                goodsItem.cover = item.getProductPic();
                goodsItem.specification = item.getProductAttr();

                block.items.add(goodsItem);
            }
            blocks.add(block);
        }

        // The address is set before the blocks, and both calls refresh the whole list.
        updateAddressBlock(order.getAddress());
        adapter.setBlocks(blocks);
    }

    private void updateAddressBlock(Address address) {
        AddressInfo info = new AddressInfo();
        info.areaCode = address.getDetail();
        info.address = address.getName();
        info.phone = address.getProvince();
        adapter.setAddress(info);
    }

    private void changeAddress(Address address) {
        // Both callbacks dismiss the loading dialog, so every way out of the request clears it.
        LoadingHelper.showLoading(context);
        Map<String, String> params = new HashMap<>();
        params.put("areaCode", address.getDetail());
        params.put("detail", address.getName());
        params.put("id", address.getPhone());
        // The boolean default flag is sent as the text 1 or 0.
        params.put("isDefault", address.isDefault() ? "1" : "0");
        // settlementId ties the new address to this order's id.
        params.put("settlementId", order.getOrderId());
        params.put("telephone", address.getProvince());
        params.put("userName", address.getCity());

        String url = appConfig.getConfig().changeOrderAddressUrl;
        HttpClient.request()
                .url(url)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> res) {
                        // The dialog is dismissed first, so it closes whether or not the response
                        // is a success.
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, res)) {
                            ToastUtil.show(context, R.string.mall_tip_order_address_change_success);
                            // The local order and the address row change only after the server
                            // confirms, so a failed request leaves the old address on screen.
                            order.setAddress(address);
                            updateAddressBlock(address);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showError(context);
                    }
                });

    }

    private void submitOrder() {
        // Checkout sends only the order id.
        LoadingHelper.showLoading(context);
        Map<String, String> params = new HashMap<>();
        params.put("id", order.getOrderId());

        String url = appConfig.getConfig().checkOutUrl;
        HttpClient.request()
                .url(url)
                .params(params)
                .build()
                .execute(new JsonCallback<OrderForPay>(OrderForPay.class) {
                    @Override
                    public void onResponse(ApiResponse<OrderForPay> res) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, res)) {
                            // Payment uses the locally held total and a sign built from the order,
                            // together with the payment data the server returned.
                            OrderPayHelper.pay(CreateOrderActivity.this, order.getTotalPrice(),
                                    res.getData(), OrderPayHelper.buildOrderSign(order), new OrderPayHelper.PayCallback() {
                                // A successful payment just closes this screen; a failed payment
                                // opens the order list instead, which also closes it.
                                @Override
                                public void onSuccess() {
                                    finish();
                                }

                                @Override
                                public void onFailure() {
                                    openOrderList();
                                }
                            });

                        } else if (ResponseChecker.checkError(res, 600103)) {
                            // Only this one error code from checkout leads to the order list; any
                            // other failure keeps the buyer on this screen.
                            openOrderList();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showError(context);
                    }
                });
    }

    private void openOrderList() {
        // The screen is finished after opening the list, so back does not return to this
        // confirmation.
        BuyerOrderActivity.start(context);
        finish();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.mall_title_confirm_order));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the address picker's result is handled here; other request codes go to the base
        // class.
        switch (requestCode) {
            case REQUEST_ADDRESS:
                // A cancelled pick leaves the address unchanged and sends nothing to the server.
                if (resultCode == RESULT_OK) {
                    changeAddress(UsuallyAddressActivity.parseAddress(data));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Row 0 is always the address and rows 1 to n are the order blocks, so the item count is the
     * block count plus one. For example, two blocks give three rows, and row 2 binds
     * blocks.get(1).
     */
    public static class ConfirmOrderAdapter extends RecyclerView.Adapter<BlockViewHolder> {

        private static final int TYPE_ORDER_BLOCK = 1;
        private static final int TYPE_ADDRESS = 2;

        private final List<OrderBlock> blocks = new ArrayList<>();
        /**
         * Starts as an empty AddressInfo so row 0 can bind before setAddress is called.
         */
        private @NonNull AddressInfo address = new AddressInfo();
        private @Nullable final AddressClickListener addressListener;

        public ConfirmOrderAdapter(@Nullable AddressClickListener addressListener) {
            this.addressListener = addressListener;
        }

        public void setAddress(AddressInfo address) {
            this.address = address;
            notifyDataSetChanged();
        }

        public void setBlocks(List<OrderBlock> blocks) {
            // Copies into the adapter's own list, so later changes to the caller's list don't show
            // until setBlocks is called again.
            this.blocks.clear();
            this.blocks.addAll(blocks);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public BlockViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_ADDRESS: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_block_order_address, parent, false);
                    return new AddressViewHolder(view, addressListener);
                }
                case TYPE_ORDER_BLOCK: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_block_create_order, parent, false);
                    return new FreightViewHolder(view);
                }
            }

            // Only the two view types returned by getItemViewType reach the switch; any other
            // value throws.
            throw new IllegalStateException("unreachable");
        }

        @Override
        public void onBindViewHolder(@NonNull BlockViewHolder holder, int position) {
            // The type is decided by position alone, so the casts below match what
            // onCreateViewHolder built for that type.
            if (getItemViewType(position) == TYPE_ADDRESS) {
                ((AddressViewHolder) holder).bind(address);
            } else {
                // The index is shifted down by one because row 0 holds the address.
                OrderBlock block = blocks.get(position - 1);
                ((FreightViewHolder) holder).bind(block);
            }
        }

        @Override
        public int getItemCount() {
            return blocks.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_ADDRESS;
            }
            return TYPE_ORDER_BLOCK;
        }
    }

    public static class GoodsAdapter extends RecyclerView.Adapter<GoodsViewHolder> {

        /**
         * The list is kept by reference; here it is the block's own items list.
         */
        private final List<GoodsItem> goods;

        public GoodsAdapter(List<GoodsItem> goods) {
            this.goods = goods;
        }

        @NonNull
        @Override
        public GoodsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_item_order_goods, parent, false);
            return new GoodsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GoodsViewHolder holder, int position) {
            GoodsItem item = goods.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return goods.size();
        }
    }

    public static class GoodsViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView titleView;
        private TextView priceView;
        private TextView numberView;
        private TextView specView;

        public GoodsViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.ivCover);
            titleView = itemView.findViewById(R.id.tvTitle);
            priceView = itemView.findViewById(R.id.tvPrice);
            numberView = itemView.findViewById(R.id.tvNumber);
            specView = itemView.findViewById(R.id.tvSpecifications);

            numberView.setFilters(new InputFilter[]{new MaxLengthFilter("X")});
        }

        public void bind(GoodsItem item) {
            ImageLoader.loadImage(
                    itemView.getContext(),
                    item.cover,
                    coverView);

            titleView.setText(item.title);
            // price is already a String, and String.valueOf turns a null into the text null. count
            // is an int, so it is made into text; otherwise setText would treat it as a resource
            // id.
            priceView.setText(String.valueOf(item.price));
            numberView.setText(String.valueOf(item.count));
            specView.setText(item.specification);
        }
    }

    public static class FreightViewHolder extends BlockViewHolder {
        private TextView freightView;
        private RecyclerView goodsList;

        public FreightViewHolder(@NonNull View itemView) {
            super(itemView);
            freightView = itemView.findViewById(R.id.tvFreight);
            goodsList = itemView.findViewById(R.id.rvItem);
        }

        public void bind(OrderBlock block) {
            // Each bind creates a new goods adapter, because a recycled holder may still be
            // showing another block's goods.
            goodsList.setAdapter(new GoodsAdapter(block.items));
            freightView.setText(block.freight);
        }
    }

    public static class AddressViewHolder extends BlockViewHolder {

        private ImageView editIcon;
        private TextView addressView;
        private TextView phoneView;

        public AddressViewHolder(@NonNull View itemView, AddressClickListener listener) {
            super(itemView);

            // The whole row is the click target, not just the edit icon.
            itemView.setOnClickListener(v -> onItemClick(listener, v));

            editIcon = itemView.findViewById(R.id.ivAddressEdit);
            addressView = itemView.findViewById(R.id.tvAddress);
            phoneView = itemView.findViewById(R.id.tvTelephone);

            // The edit icon takes the current theme colour once, when the holder is created, not
            // on each bind.
            ImageViewCompat.setImageTintList(
                    editIcon,
                    ColorStateList.valueOf(
                            ThemeManager.getInstance(itemView.getContext()).getThemeColor()));
        }

        private static void onItemClick(AddressClickListener listener, View v) {
            listener.onAddressClick();
        }

        @SuppressLint("SetTextI18n")
        public void bind(AddressInfo address) {
            addressView.setText(address.address);
            // With areaCode 44 and phone 1234, for example, this shows "+44 1234".
            phoneView.setText("+" + address.areaCode + " " + address.phone);
        }
    }

    /**
     * Both row kinds share this base type, so ConfirmOrderAdapter can use one holder type and cast
     * by view type on bind.
     */
    public static abstract class BlockViewHolder extends RecyclerView.ViewHolder {

        public BlockViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * freight holds text taken as is from the order group's fare.
     */
    public static class OrderBlock {
        public final List<GoodsItem> items = new ArrayList<>();
        public String freight;

        @Override
        public String toString() {
            return "Block{" +
                    "itemList=" + items +
                    ", fright='" + freight + '\'' +
                    '}';
        }
    }

    /**
     * Plain view data that bindOrder fills from one ProductListItem.
     */
    public static class GoodsItem {
        public String cover;
        public String title;
        public String price;
        public String specification;
        public int count;

        @Override
        public String toString() {
            return "Item{" +
                    "cover='" + cover + '\'' +
                    ", title='" + title + '\'' +
                    ", price='" + price + '\'' +
                    ", specification='" + specification + '\'' +
                    ", number=" + count +
                    '}';
        }
    }

    /**
     * Plain view data for the address row; updateAddressBlock fills it.
     */
    public static class AddressInfo {
        public String areaCode;
        public String address;
        public String phone;

        @Override
        public String toString() {
            return "AddressBlock{" +
                    "areaCode='" + areaCode + '\'' +
                    ", address='" + address + '\'' +
                    ", phone='" + phone + '\'' +
                    '}';
        }
    }

    /**
     * The activity passes openAddressPicker as this listener.
     */
    public interface AddressClickListener {
        void onAddressClick();
    }

}
