/*
 * Shows the buyer's shopping cart, grouped by shop, and handles selecting items, changing
 * quantities, deleting and checking out. The pager calls loadPage, which turns each server Cart
 * into a Block of NumberItems and hands the blocks to the adapter. Selection flags live on the
 * shared Block and NumberItem objects, so holders and the adapter see the same state. Holder
 * events reach the activity through one CartListeners object, which refreshes the bottom bar,
 * total and checkout label. Checkout sends the selected cart item ids to the confirm-order
 * endpoint and may detour through an address picker, whose result retries the checkout.
 */
package com.altarel.im.mall.buyer.cart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.helper.PagingHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.util.price.PriceFormatter;
import com.altarel.im.mall.bean.Address;
import com.altarel.im.mall.bean.Cart;
import com.altarel.im.mall.bean.ConfirmOrder;
import com.altarel.im.mall.bean.ProductListItem;
import com.altarel.im.mall.buyer.ShopDetailActivity;
import com.altarel.im.mall.buyer.address.UsuallyAddressActivity;
import com.altarel.im.mall.buyer.order.CreateOrderActivity;
import com.altarel.im.mall.view.CheckableGoodsListWithNumber;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Implements PageLoader so the pager can ask this activity for each page through loadPage.
 */
public class MyCartActivity extends BaseActivity implements PagingHelper.PageLoader<MyCartActivity.Block> {

    /**
     * Request code for the address picker; onActivityResult matches on it to retry checkout with
     * the chosen address.
     */
    private static final int REQUEST_ADDRESS = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyCartActivity.class));
    }

    /**
     * Drives loading: it calls loadPage and passes the loaded blocks to the adapter, which acts as
     * its PagingView.
     */
    private PagingHelper<Block> pager = new PagingHelper<>();

    private BlockAdapter adapter;

    private SmartRefreshLayout refreshLayout;

    private CheckBox selectAllBox;
    private TextView totalPriceView;

    private View priceLayout;//价格布局
    /**
     * Shown only in edit mode, in place of the checkout button and price row.
     */
    private View deleteLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cart);

        initTitleBar();

        refreshLayout = findViewById(R.id.refreshLayout);
        priceLayout = findViewById(R.id.llPrice);
        deleteLayout = findViewById(R.id.llDelete);
        totalPriceView = findViewById(R.id.tvTotalPrice);
        selectAllBox = findViewById(R.id.cbSelectAll);

        RecyclerView recyclerView = findViewById(R.id.rvBlock);

        // One listener set is shared by every view holder. Block check changes go to
        // refreshBottomBar, possible price changes go to updateTotalPrice, and quantity changes go
        // to onGoodsItemChanged.
        adapter = new BlockAdapter(new CartListeners(this::refreshBottomBar, this::updateTotalPrice,
                this::onGoodsItemChanged));
        recyclerView.setAdapter(adapter);

        ColorStateList tint = ThemeManager.getInstance(context).getTintList();
        selectAllBox.setButtonTintList(tint);
        selectAllBox.setOnClickListener(this::onSelectAllClick);

        totalPriceView.setText(PriceFormatter.toDisplayPrice("0"));

        checkoutButton = findViewById(R.id.btnCheckOut);
        ButtonStyler.apply(context, checkoutButton);
        checkoutButton.setOnClickListener(this::onCheckoutClick);

        deleteLayout.setOnClickListener(this::onDeleteClick);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        // Must run after checkoutButton and initTitleBar's rightTitleView are assigned, because
        // setEditMode writes to both.
        setEditMode(false);

        pager.setLoader(this);
        pager.setPagingView(adapter);
        pager.attachRecyclerView(recyclerView);
        // Loader and paging view are set first so this initial refresh has somewhere to fetch from
        // and to deliver to.
        pager.refresh();
    }

    /**
     * The select-all box is checked only if the changed block is selected and every block is. The
     * delete bar is enabled if this block or any block or item is selected.
     */
    private void refreshBottomBar(Block block) {
        selectAllBox.setChecked(block.selected && adapter.isAllSelected());
        deleteLayout.setEnabled(block.selected || adapter.hasAnySelected());
    }

    private void onGoodsItemChanged(CheckableGoodsListWithNumber.NumberItem item) {
        // itemId holds the cart entry id, set from ProductListItem.getId in loadPage, so it is
        // sent as cartProductId.
        changeGoodsNumber(item.itemId, item.quantity);
    }

    /**
     * By the time the click listener runs, the checkbox has already toggled, so isChecked gives
     * the new state.
     */
    private void onSelectAllClick(View view) {
        if (selectAllBox.isChecked()) {
            adapter.selectAll();
        } else {
            adapter.deselectAll();
        }
        deleteLayout.setEnabled(selectAllBox.isChecked());
        updateTotalPrice();
    }

    private void onCheckoutClick(View view) {
        checkout();
    }

    private void onDeleteClick(View view) {
        removeSelected();
    }

    private void onRefresh(RefreshLayout layout) {
        pager.refresh();
    }

    /**
     * Set after opening the create-order screen so that the cart list is fetched again when the
     * user comes back to this screen.
     */
    private boolean reloadOnRestart;

    @Override
    protected void onRestart() {
        super.onRestart();

        if (reloadOnRestart) {
            // Cleared before refreshing so that one visit to the order screen causes only one
            // reload.
            reloadOnRestart = false;
            pager.refresh();
        }
    }

    /**
     * 修改购物车条目的商品数量
     */

    private void changeGoodsNumber(String cartProductId, int quantity) {
        LoadingHelper.showLoading(context);
        Map<String, String> params = new HashMap<>();
        params.put("cartProductId", cartProductId);
        params.put("num", String.valueOf(quantity));
        HttpClient.request().url(appConfig.getConfig().cartUpdateNumUrl)
                .params(params).build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> o) {
                        handleResponse(o);
                    }

                    public void handleResponse(ApiResponse<Void> response) {
                        LoadingHelper.dismissLoading();
                        ResponseChecker.checkSuccess(context, response);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    /**
     * Returns true when nothing is selected and shows a tip in that case. Callers return early on
     * true.
     */
    private boolean checkSelectedNotEmpty() {
        boolean empty = !adapter.hasAnySelected();
        if (empty) {
            ToastUtil.show(context, R.string.mall_tip_goods_selecte_empty);
        }

        return empty;
    }

    /**
     * 点击结算进入创建订单界面
     */
    private void checkout() {
        checkoutWithAddress(null);
    }

    /**
     * Called with null from checkout and with the picked address from onActivityResult. With null
     * or an address without an id, no addressId parameter is sent.
     */
    private void checkoutWithAddress(@Nullable Address address) {
        if (checkSelectedNotEmpty()) {
            return;
        }

        // getSelectedBlocks keeps only shops that have at least one selected item. For example,
        // one item picked in each of two shops gives size 2 and stops here.
        if (adapter.getSelectedBlocks().size() > 1) {
            ToastUtil.show(context, R.string.mall_tip_checkout_multi_shop_not_supported);
            return;
        }
        LoadingHelper.showLoading(context);
        Map<String, String> params = new HashMap<>();

        if (address != null && !TextUtils.isEmpty(address.getAddressId())) {
            params.put("addressId", address.getAddressId());
        }
        // Comma-joined cart entry ids of every selected item, for example "a,b,c".
        params.put("cartProductIds", getSelectedIdsString());
        HttpClient.request().url(appConfig.getConfig().cartConfirmOrderUrl).params(params).build()
                .execute(new JsonCallback<ConfirmOrder>(ConfirmOrder.class) {
                    @Override
                    public void onResponse(ApiResponse<ConfirmOrder> o) {
                        handleResponse(o);
                    }

                    public void handleResponse(ApiResponse<ConfirmOrder> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, response)) {
                            // A confirmed order without an address, or with an address lacking a
                            // name, sends the user to pick one. The picked address comes back
                            // through onActivityResult.
                            Address address = response.getData().getAddress();
                            if (address == null || TextUtils.isEmpty(address.getName())) {
                                ToastUtil.show(context, R.string.mall_tip_add_address_please);
                                UsuallyAddressActivity.startForSelect(MyCartActivity.this,
                                        REQUEST_ADDRESS);
                            } else {
                                //这里将预创建的订单数据传递进进行的创建订单界面
                                CreateOrderActivity.start(context, response.getData());
                                // The order screen is open, so the cart is reloaded on return.
                                reloadOnRestart = true;
                            }
                        } else {
                            // A failure with error code 500103 also opens the address picker; any
                            // other failure takes no further step here.
                            if (ResponseChecker.checkError(response, 500103)) {
                                UsuallyAddressActivity.startForSelect(MyCartActivity.this,
                                        REQUEST_ADDRESS);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a RESULT_OK from the address picker retries checkout; a cancelled picker leaves the
        // cart as it is.
        switch (requestCode) {
            case REQUEST_ADDRESS: {
                if (resultCode == RESULT_OK) {
                    Address address = UsuallyAddressActivity.parseAddress(data);
                    checkoutWithAddress(address);
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Walks only the selected items of the selected blocks. If shop 1 has "a" and "b" selected and
     * shop 2 has "c", the result is "a,b,c". Callers check for an empty selection first, so an
     * empty string is not sent from the shown paths.
     */
    private String getSelectedIdsString() {
        List<Block> selectedBlockList = adapter.getSelectedBlocks();
        Log.i(TAG, "selectedGoodsIdString: selectedBlockList: " + selectedBlockList);

        List<String> idList = new ArrayList<>();

        for (Block block : selectedBlockList) {
            for (CheckableGoodsListWithNumber.NumberItem item : block.goodsList) {
                idList.add(item.itemId);
            }
        }

        return TextUtils.join(",", idList);
    }

    private TextView checkoutButton;

    @SuppressLint("SetTextI18n")
    private void updateCheckoutButton() {
        // Counts selected lines, not units. Two units of one product add 1, so three selected
        // lines show the label followed by " (3)".
        int count = adapter.getSelectedCount();
        if (count == 0) {
            checkoutButton.setText(R.string.mall_btn_check_out);
        } else {
            checkoutButton.setText(getString(R.string.mall_btn_check_out) + " (" + count + ")");
        }
    }

    /**
     * The checkout label is refreshed here too, so every path that changes the total also keeps
     * the count in step. This runs on the price listener, on select-all, after a page loads and on
     * leaving edit mode.
     */
    private void updateTotalPrice() {
        updateCheckoutButton();
        totalPriceView.setText(PriceFormatter.toDisplayPrice(adapter.getTotalPriceText()));
    }

    @Override
    public void loadPage(int pageIndex, int pageSize, PagingHelper.PageCallback<Block> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        HttpClient.request().url(appConfig.getConfig().cartListUrl).params(params).build()
                .execute(new JsonListCallback<Cart>(Cart.class) {
                    @Override
                    public void onResponse(ListResponse<Cart> o) {
                        handleResponse(o);
                    }

                    public void handleResponse(ListResponse<Cart> response) {
                        LoadingHelper.dismissLoading();
                        // On failure no page is delivered to the pager, and the current blocks
                        // stay on screen.
                        if (ResponseChecker.checkSuccess(context, response)) {

                            List<Block> blockList = new ArrayList<>();
                            for (Cart cart : response.getData()) {
                                Block block = new Block();
                                block.shopId = cart.getShopId();
                                block.shopName = cart.getShopName();
                                for (ProductListItem item : cart.getProductList()) {
                                    CheckableGoodsListWithNumber.NumberItem numberItem
                                            = new CheckableGoodsListWithNumber.NumberItem();
                                    numberItem.itemId = item.getId();
                                    numberItem.productId = item.getProductId();
                                    numberItem.price = item.getPrice();
                                    numberItem.quantity = item.getCartNum();
                                    numberItem.title = item.getProductName();
                                    numberItem.coverUrl = item.getProductPic();
                                    numberItem.specification = item.getProductAttr();

                                    block.goodsList.add(numberItem);
                                }
                                blockList.add(block);
                            }

                            callback.onPageLoaded(blockList);
                            // The total and the select-all box are recomputed from the adapter
                            // after the page is handed over.
                            updateTotalPrice();

                            selectAllBox.setChecked(adapter.isAllSelected());
                        }
                        // Runs on both the failure and error paths, so the pull-to-refresh spinner
                        // always stops.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(context);
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * Deletes every selected cart entry in one request. On success the list is reloaded through
     * the pager instead of removing rows locally.
     */
    private void removeSelected() {
        if (checkSelectedNotEmpty()) {
            return;
        }
        LoadingHelper.showLoading(context);
        Map<String, String> params = new HashMap<>();
        params.put("cartProductIds", getSelectedIdsString());
        HttpClient.request().url(appConfig.getConfig().cartDeleteUrl).params(params).build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> o) {
                        handleResponse(o);
                    }

                    public void handleResponse(ApiResponse<Void> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, response)) {
                            ToastUtil.show(context, R.string.mall_tip_remove_cart_success);
                            pager.refresh();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    private TextView rightTitleView;
    /**
     * Toggled by the title bar's right button. Edit mode swaps the price row and checkout button
     * for the delete bar.
     */
    private boolean editing;

    private void initTitleBar() {
        // The layout supplies its own title bar with back, title and edit views, so the action bar
        // is hidden.
        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.mall_title_cart));

        rightTitleView = findViewById(R.id.tv_title_right);

        rightTitleView.setOnClickListener(this::onEditClick);
    }

    private void onEditClick(View view) {
        setEditMode(!editing);
    }

    /**
     * 跟进编辑模式来改变页面内容
     */
    private void setEditMode(boolean editMode) {
        // Both branches clear the select-all box but leave block and item selection as they are.
        // Entering edit mode enables delete only when something is selected; leaving it recomputes
        // the total and the checkout label.
        editing = editMode;
        if (editing) {
            rightTitleView.setText(getString(R.string.mall_edit_carry_out));
            checkoutButton.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.GONE);
            selectAllBox.setChecked(false);
            deleteLayout.setEnabled(adapter.hasAnySelected());
        } else {
            rightTitleView.setText(getString(R.string.edit));
            checkoutButton.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            priceLayout.setVisibility(View.VISIBLE);
            selectAllBox.setChecked(false);
            updateTotalPrice();
        }
    }


    /**
     * Bundles the three callbacks that travel from the activity through the adapter into each view
     * holder.
     */
    public static class CartListeners {
        @NonNull
        public BlockCheckedListener blockListener;
        @NonNull
        public PriceChangeListener priceListener;
        @NonNull
        public CheckableGoodsListWithNumber.OnNumberChangeListener numberListener;


        public CartListeners(@NonNull BlockCheckedListener blockListener,
                             @NonNull PriceChangeListener priceListener,
                             @NonNull CheckableGoodsListWithNumber.OnNumberChangeListener
                                     numberListener) {
            this.blockListener = blockListener;
            this.priceListener = priceListener;
            this.numberListener = numberListener;
        }
    }

    /**
     * Fired whenever the sum of selected items may have changed, so the total can be recomputed.
     */
    public interface PriceChangeListener {
        void onSelectedPriceChange();
    }

    /**
     * 选中购物车条目的block层监听器
     */
    public interface BlockCheckedListener {
        /**
         * Receives the block whose selection was just handled, after its selected flag has been
         * updated.
         */
        void onBlockCheckedChanged(Block block);
    }

    /**
     * Binds one shop's block: the shop checkbox, the shop name that opens the shop, and a nested
     * checkable goods list with quantity controls.
     */
    public static class BlockViewHolder extends RecyclerView.ViewHolder {

        private CheckableGoodsListWithNumber goodsList;
        private TextView shopNameView;
        private CheckBox selectBox;

        @NonNull
        private CartListeners listeners;

        public BlockViewHolder(@NonNull View itemView, @NonNull CartListeners listeners) {
            super(itemView);
            goodsList = itemView.findViewById(R.id.rvItem);
            shopNameView = itemView.findViewById(R.id.tvShopName);
            selectBox = itemView.findViewById(R.id.cbSelected);

            this.listeners = listeners;

            ColorStateList tint = ThemeManager.getInstance(itemView.getContext()).getTintList();
            selectBox.setButtonTintList(tint);
        }

        /**
         * Listeners are reattached on every bind with lambdas capturing the current block, so a
         * recycled holder acts on the block it now shows.
         */
        public void bind(Block block) {
            selectBox.setChecked(block.selected);
            selectBox.setOnClickListener(view -> onBlockCheckedChanged(block, view));

            shopNameView.setText(block.shopName);
            shopNameView.setOnClickListener(view -> openShop(block, view));

            goodsList.setData(block.goodsList);
            goodsList.setOnItemCheckedChangeListener(item -> onGoodsCheckChanged(block, item));

            goodsList.setOnItemNumberChangeListener(this::onGoodsNumberChanged);
        }

        /**
         * Copies the shop checkbox state onto the block and every item in it, then redraws the
         * nested list. The price listener runs before the block listener, so the total is updated
         * before the bottom bar.
         */
        private void onBlockCheckedChanged(Block block, View view) {
            block.selected = selectBox.isChecked();
            for (CheckableGoodsListWithNumber.NumberItem item : block.goodsList) {
                item.selected = block.selected;
            }
            goodsList.getAdapter().notifyDataSetChanged();
            listeners.priceListener.onSelectedPriceChange();
            listeners.blockListener.onBlockCheckedChanged(block);
        }

        private void openShop(Block block, View view) {
            ShopDetailActivity.startByShopId(goodsList.getContext(), block.shopId, "");
        }

        /**
         * The shop checkbox follows whether every item in the nested list is selected. For
         * example, with 3 items all checked, unchecking one sets block.selected to false and
         * unchecks the box; checking it again sets both back.
         */
        private void onGoodsCheckChanged(Block block, CheckableGoodsListWithNumber.NumberItem item) {
            boolean allSelected = goodsList.isAllSelected();
            if (block.selected != allSelected) {
                block.selected = allSelected;
                selectBox.setChecked(allSelected);
            }

            listeners.blockListener.onBlockCheckedChanged(block);
            listeners.priceListener.onSelectedPriceChange();
        }

        /**
         * Unselected items do not count toward the total, so the price is recomputed only for a
         * selected item. The quantity is always passed on so the server is updated.
         */
        private void onGoodsNumberChanged(CheckableGoodsListWithNumber.NumberItem item) {
            if (item.selected) {
                listeners.priceListener.onSelectedPriceChange();
            }
            listeners.numberListener.onNumberChanged(item);
        }

    }

    /**
     * 商品清单
     */
    public static class BlockAdapter extends RecyclerView.Adapter implements PagingHelper.PagingView<Block> {

        /**
         * The same Block objects are bound into the holders, so selection changes made there are
         * seen by every query below without copying.
         */
        private final List<Block> blocks = new ArrayList<Block>();

        @NonNull
        private CartListeners cartListeners;

        public BlockAdapter(@NonNull CartListeners cartListeners) {
            this.cartListeners = cartListeners;
        }

        @Override
        public void setData(List<Block> data) {
            blocks.clear();
            blocks.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public void addBlocks(List<Block> data) {
            blocks.addAll(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @NonNull
        public BlockViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.mall_block_my_cart, parent, false);
            return new BlockViewHolder(view, cartListeners);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates BlockViewHolder.
            bindViewHolder((BlockViewHolder) holder, position);
        }

        public void bindViewHolder(@NonNull BlockViewHolder holder, int position) {
            holder.bind(blocks.get(position));
        }

        @Override
        public int getItemCount() {
            return blocks.size();
        }

        /**
         * Returns false for an empty cart, so the select-all box is not checked when there is
         * nothing to select. Only block flags are checked.
         */
        public boolean isAllSelected() {
            if (blocks.isEmpty()) {
                return false;
            }

            for (Block block : blocks) {
                if (!block.selected) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Item flags are checked too, because a block can have some items selected while its own
         * flag is false.
         */
        public boolean hasAnySelected() {
            for (Block block : blocks) {
                if (block.selected) {
                    return true;
                }

                for (CheckableGoodsListWithNumber.NumberItem item : block.goodsList) {
                    if (item.selected) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Sets both the block flags and the item flags, then rebinds every row so checkboxes
         * match.
         */
        public void selectAll() {
            for (Block block : blocks) {
                block.selected = true;

                for (CheckableGoodsListWithNumber.NumberItem item : block.goodsList) {
                    item.selected = true;
                }
            }

            notifyDataSetChanged();
        }

        public void deselectAll() {
            for (Block block : blocks) {
                block.selected = false;

                for (CheckableGoodsListWithNumber.NumberItem item : block.goodsList) {
                    item.selected = false;
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Adds each block's selected subtotal. For example, a selected item at 12.50 × 2 and an
         * unselected item at 3 × 1 give 25.00.
         */
        public String getTotalPriceText() {
            BigDecimal total = BigDecimal.ZERO;

            for (Block block : blocks) {
                total = total.add(block.getSelectedTotal());
            }

            return PriceFormatter.toPlainString(total);
        }

        /**
         * Builds new Block copies holding only the selected NumberItems; these are the same item
         * objects, not clones. Shops with nothing selected are skipped, so the list size is the
         * number of shops with a selection.
         */
        public List<Block> getSelectedBlocks() {
            List<Block> selectedBlockList = new ArrayList<>();

            for (Block block : blocks) {
                Block selectedBlock = new Block();

                for (CheckableGoodsListWithNumber.NumberItem item : block.goodsList) {
                    if (item.selected) {
                        selectedBlock.goodsList.add(item);
                    }
                }

                if (!selectedBlock.goodsList.isEmpty()) {
                    selectedBlock.selected = block.selected;
                    selectedBlock.subtitle = block.subtitle;
                    selectedBlock.shopId = block.shopId;
                    selectedBlock.shopName = block.shopName;
                    selectedBlockList.add(selectedBlock);
                }
            }

            return selectedBlockList;
        }

        public int getSelectedCount() {
            int count = 0;
            for (Block block : blocks) {
                for (CheckableGoodsListWithNumber.NumberItem item : block.goodsList) {
                    if (item.selected) {
                        count++;
                    }
                }
            }

            return count;
        }
    }

    /**
     * One shop's group of cart entries, with the shop-level selection flag used by the checkbox
     * above the group.
     */
    public static class Block {
        public final List<CheckableGoodsListWithNumber.NumberItem> goodsList = new ArrayList<>();
        public String subtitle;
        public boolean selected;
        public String shopId;
        public String shopName;

        @Override
        public String toString() {
            return "Block{" +
                    "title='" + shopName + '\'' +
                    ", itemList=" + goodsList +
                    '}';
        }

        /**
         * Sums price × quantity in BigDecimal over selected items only. For example, 12.50 × 2
         * plus 3 × 1 gives 28.00 when both are selected.
         */
        public BigDecimal getSelectedTotal() {
            BigDecimal total = BigDecimal.ZERO;

            for (CheckableGoodsListWithNumber.NumberItem item : goodsList) {
                if (item.selected) {
                    total = total.add(new BigDecimal(item.price).multiply(new BigDecimal (item.quantity)));
                }
            }

            return total;
        }

    }

}
