/*
 * Shows a scrolling list of shop orders for either a buyer or a seller, with one row per order and
 * a nested list of that order's goods in each row. Callers pass orders in with setData, which
 * keeps the given list, rebinds every row and then calls RefreshListener.onRefresh. When scrolling
 * stops with the last row visible and needPull is true, onLoadMore is called. Each row picks its
 * status text and up to three action buttons from the order's rank and the isBuyer flag. Button
 * and row taps go to an OrderActionListener as the row's bind-time position, and goods taps open
 * the order detail screen directly.
 */
package com.altarel.im.mall.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.util.ViewFinder;
import com.altarel.im.chat.util.DensityUtil;
import com.altarel.im.chat.view.MyListView;
import com.altarel.im.chat.view.DividerItemDecoration2;
import com.altarel.im.mall.bean.ShopProduct;
import com.altarel.im.mall.buyer.order.OrderDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表的自定义View
 * 买家/卖家的订单列表共用此View
 */
public class OrderListView extends RecyclerView {
    /**
     * 每页显示的条数
     */
    public static final int PAGE_SIZE = 20;
    private OrderAdapter adapter;
    private RefreshListener refreshListener;
    private OrderActionListener clickListener;
    /**
     * Read only when a row is bound, so changing it after rows are shown has no effect until
     * refresh or setData rebinds them.
     */
    private boolean isBuyer;
    /**
     * Set in init from the constructor's context. Used to load goods images and to start the order
     * detail screen.
     */
    private Context context;
    /**
     * Starts empty so getItemCount is 0 before setData. setData stores the caller's list
     * reference, so later edits to that list show up after the next refresh.
     */
    private List<ShopProduct> orders = new ArrayList<>();

    /**
     * Read on every scroll stop, so a change takes effect at the next one.
     */
    private boolean needPull = true;  // 是否需要上拉加载更多

    public OrderListView(@NonNull Context context) {
        this(context, null);
    }

    public OrderListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so init runs once for every way the view is created,
     * including XML inflation.
     */
    public OrderListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sets up a vertical linear layout, a divider between rows, the load-more scroll listener and
     * the single adapter, in that order.
     */
    public void init(Context context) {
        this.context = context;
        setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration2 decoration = new DividerItemDecoration2(getContext(), RecyclerView.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider_mall_checkable_goods_list));
        addItemDecoration(decoration);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checking only on the idle state means onLoadMore fires at most once per scroll
                // stop rather than on every scroll frame.
                if (newState == SCROLL_STATE_IDLE) {
                    // 获取最后一个可见的ItemPosition
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // Stays -1 if the layout manager is neither a grid nor a linear one.
                        // RecyclerView also reports -1 when nothing is visible.
                        int lastVisiblePosition = -1;
                        if (layoutManager instanceof GridLayoutManager) {
                            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                            lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
                        } else if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                        }
                        // With 20 orders loaded, the last visible position 19 equals 20 - 1, so
                        // the next page is requested. With 0 items, -1 also equals 0 - 1, so this
                        // test passes then too.
                        if (lastVisiblePosition == layoutManager.getItemCount() - 1) {
                            if (needPull) {
                                if (refreshListener != null) {
                                    refreshListener.onLoadMore();
                                }
                            }
                        }
                    }
                }
            }
        });
        // Created after the layout manager and listeners are attached. The adapter reads the outer
        // orders field on every call, so replacing that field needs only a notify.
        adapter = new OrderAdapter();
        setAdapter(adapter);

    }

    /**
     * A null list is replaced with an empty one, so getItemCount and bindHolder never see null.
     */
    public void setData(List<ShopProduct> data) {
        this.orders = data;
        if (this.orders == null) {
            this.orders = new ArrayList<>();
        }
        refresh();
    }

    /**
     * notifyDataSetChanged rebinds every visible row, which also re-reads isBuyer. onRefresh runs
     * only when the adapter exists, which is always true after init.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setClickListener(OrderActionListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setBuyer(boolean buyer) {
        isBuyer = buyer;
    }

    public void setNeedPull(boolean needPull) {
        this.needPull = needPull;
    }

    /**
     * Uses a single view type. Every row inflates the same order layout and is filled from orders
     * by position.
     */
    class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder> {

        @NonNull
        @Override
        public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @NonNull
        public OrderViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false so the parent's layout params are applied, but RecyclerView
            // adds the view itself as it requires.
            View itemView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.mall_item_order, parent, false);
            return new OrderViewHolder(itemView);
        }

        public void bindHolder(@NonNull OrderViewHolder holder, int position) {
            // Throws if position is outside orders. A null entry is passed on, and bind skips it.
            ShopProduct order = orders.get(position);
            holder.bind(order, position);
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }

    /**
     * Backs the goods list inside one order row. bind creates a fresh instance for each row every
     * time it binds.
     */
    class GoodsAdapter extends BaseAdapter {

        private List<ShopProduct.ProductAttribute> goods;

        /**
         * A null list is swapped for an empty one before it is stored, so getCount and getItem
         * work after this call.
         */
        public void setGoods(List<ShopProduct.ProductAttribute> goods) {
            if (goods == null) {
                goods = new ArrayList<>();
            }
            this.goods = goods;
            notifyDataSetChanged();
            // RefreshListener.onRefresh is fired from here too, so binding each order row triggers
            // one extra onRefresh call.
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable identity, so the id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when given one. Child views are looked up again on each call
            // rather than cached.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.mall_item_goods_order, parent, false);
            }
            ImageView mImage = ViewFinder.find(convertView, R.id.order_goods_image_iv);
            TextView mTitle = ViewFinder.find(convertView, R.id.order_goods_title_tv);
            TextView mNumber = ViewFinder.find(convertView, R.id.order_goods_num_tv);
            TextView mSize = ViewFinder.find(convertView, R.id.order_goods_size_tv);
            TextView mSinglePrice = ViewFinder.find(convertView, R.id.order_goods_single_price_tv);

            // A null goods entry is skipped, and the view is returned without updating its fields.
            ShopProduct.ProductAttribute goodsInfo = goods.get(position);
            if (goodsInfo != null) {
                ImageLoader.loadImage(context, goodsInfo.getCode(), mImage);
                mTitle.setText(goodsInfo.getGroup());
                // flag is shown as a quantity with an "x" prefix: a flag of 2 shows "x2".
                mNumber.setText("x" + goodsInfo.getFlag());
                mSize.setText(goodsInfo.getValue());
                mSinglePrice.setText(goodsInfo.getName());
            }
            return convertView;
        }
    }

    /**
     * Looks up all row views once at creation, so bind only sets their content.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout orderLayout;
        private TextView shopNameText;
        private TextView statusText;
        private MyListView goodsList;
        private TextView totalPriceTipText;
        private TextView totalPriceText;
        private RelativeLayout freightLayout;
        private TextView freightText;
        private LinearLayout logisticsBusinessLayout;
        private TextView logisticsNameText;
        private TextView logisticsTelText;
        private TextView logisticsAddressText;
        private LinearLayout logisticsBuyerLayout;
        private View logisticsView;
        private TextView logisticsNumberText;
        private TextView logisticsCompanyText;
        private LinearLayout statusLayout;
        private LinearLayout statusLayout1;
        private LinearLayout statusLayout2;
        private LinearLayout statusLayout3;
        private Button statusButton1;
        private Button statusButton2;
        private Button statusButton3;

        public OrderViewHolder(View itemView) {
            super(itemView);

            orderLayout = itemView.findViewById(R.id.order_ll);
            shopNameText = itemView.findViewById(R.id.order_shop_name_tv);
            statusText = itemView.findViewById(R.id.order_status_tv);
            goodsList = itemView.findViewById(R.id.order_list);
            totalPriceTipText = itemView.findViewById(R.id.order_goods_total_price_tip_tv);
            totalPriceText = itemView.findViewById(R.id.order_goods_total_price_tv);
            freightLayout = itemView.findViewById(R.id.order_goods_freight_rl);
            freightText = itemView.findViewById(R.id.order_goods_freight_tv);
            logisticsBusinessLayout = itemView.findViewById(R.id.order_logistics_business_ll);
            logisticsNameText = itemView.findViewById(R.id.order_logistics_name_tv);
            logisticsTelText = itemView.findViewById(R.id.order_logistics_tel_tv);
            logisticsAddressText = itemView.findViewById(R.id.order_logistics_address_tv);
            logisticsBuyerLayout = itemView.findViewById(R.id.order_logistics_buyer_ll);
            logisticsView = itemView.findViewById(R.id.order_logistics_view);
            logisticsNumberText = itemView.findViewById(R.id.order_logistics_number_tv);
            logisticsCompanyText = itemView.findViewById(R.id.order_logistics_company_tv);
            statusLayout = itemView.findViewById(R.id.order_status_ll);
            statusLayout1 = itemView.findViewById(R.id.order_status_ll1);
            statusLayout2 = itemView.findViewById(R.id.order_status_ll2);
            statusLayout3 = itemView.findViewById(R.id.order_status_ll3);
            statusButton1 = itemView.findViewById(R.id.order_status_btn1);
            statusButton2 = itemView.findViewById(R.id.order_status_btn2);
            statusButton3 = itemView.findViewById(R.id.order_status_btn3);

            // Buttons 1 and 2 get theme-colored text and a 1 dp outline in the theme color. The
            // cast requires their background to be a GradientDrawable, or a ClassCastException is
            // thrown. Button 3 is styled separately by ButtonStyler.
            statusButton1.setTextColor(ThemeManager.getInstance(MyApplication.getInstance()).getThemeColor());
            ((GradientDrawable) statusButton1.getBackground()).setStroke(DensityUtil.dp2px(MyApplication.getInstance(), 1.0F), ThemeManager.getInstance(MyApplication.getInstance()).getThemeColor());
            statusButton2.setTextColor(ThemeManager.getInstance(MyApplication.getInstance()).getThemeColor());
            ((GradientDrawable) statusButton2.getBackground()).setStroke(DensityUtil.dp2px(MyApplication.getInstance(), 1.0F), ThemeManager.getInstance(MyApplication.getInstance()).getThemeColor());
            ButtonStyler.apply(MyApplication.getInstance(), statusButton3);
        }

        /**
         * Every field is set again on each bind because the holder is reused for other orders.
         * Click lambdas capture this bind's position. A null order leaves the row as it was.
         */
        public void bind(ShopProduct order, int position) {
            if (order != null) {
                shopNameText.setText(order.getRemark());
                statusText.setText(getStatusText(order.getRank()));
                GoodsAdapter goodsAdapter = new GoodsAdapter();
                goodsAdapter.setGoods(order.getAttributes());
                goodsList.setAdapter(goodsAdapter);
                goodsList.setOnItemClickListener((parent, view, goodsPosition, id) -> onGoodsItemClick(order, parent, view, goodsPosition, id));
                // A buyer sees the total tip right-aligned with freight and business logistics
                // hidden. A seller sees them left-aligned and shown.
                totalPriceTipText.setGravity(isBuyer ? Gravity.RIGHT : Gravity.LEFT);
                totalPriceText.setText(order.getCategory());
                freightLayout.setVisibility(isBuyer ? GONE : VISIBLE);
                logisticsBusinessLayout.setVisibility(isBuyer ? GONE : VISIBLE);
                freightText.setText(order.getTitle());
                // When stats is null, the name, phone and address texts are not updated.
                if (order.getStats() != null) {
                    logisticsNameText.setText(order.getStats().getName());
                    // An area code of 44 and phone 5551234 show as "+44 5551234".
                    logisticsTelText.setText("+" + order.getStats().getAreaCode() + " " + order.getStats().getPhone());
                    logisticsAddressText.setText(order.getStats().getAddress());
                }
                // The buyer logistics block is shown only at rank 3 (to be received) and hidden
                // for every other rank.
                logisticsBuyerLayout.setVisibility(order.getRank() == 3 ? VISIBLE : GONE);
                // logisticsView is hidden only for a seller at rank 3 and shown again on any other
                // bind, so a recycled row never keeps it hidden.
                logisticsView.setVisibility(order.getRank() == 3 && !isBuyer ? GONE : VISIBLE);
                logisticsNumberText.setText(order.getServiceInfo());
                logisticsCompanyText.setText(order.getOriginInfo());
                bindActions(order, position);
                // Row taps report the position captured at bind time, not a fresh adapter
                // position.
                orderLayout.setOnClickListener(v -> onOrderClick(position, v));
            }
        }

        /**
         * Ignores which goods item was tapped: any tap opens the detail for the whole order by its
         * cover URL, in the current buyer or seller mode.
         */
        private void onGoodsItemClick(ShopProduct order, AdapterView parent, View view, int position, long id) {
            OrderDetailActivity.start(context, isBuyer, order.getCoverUrl());
        }

        private void onOrderClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onItemClick(position);
            }
        }

        private String getString(int id) {
            return MyApplication.getInstance().getString(id);
        }

        /**
         * Ranks 1 to 8 map to order states, and 5 and 6 use different wording for buyers and
         * sellers. Any other rank gives an empty status.
         */
        private String getStatusText(int rank) {
            String statusText;
            if (rank == 1) {
                statusText = getString(R.string.mall_order_status_pending_payment);
            } else if (rank == 2) {
                statusText = getString(R.string.mall_order_status_to_be_delivered);
            } else if (rank == 3) {
                statusText = getString(R.string.mall_order_status_to_be_received);
            } else if (rank == 4) {
                statusText = getString(R.string.mall_order_status_pending_refund);
            } else if (rank == 5) {
                statusText = getString(isBuyer ? R.string.mall_order_status_refund_successful : R.string.mall_order_status_refund_agree);
            } else if (rank == 6) {
                statusText = getString(isBuyer ? R.string.mall_order_status_refund_failed : R.string.mall_order_status_refund_refund);
            } else if (rank == 7) {
                statusText = getString(R.string.mall_order_status_transaction_close);
            } else if (rank == 8) {
                statusText = getString(R.string.mall_order_status_transaction_success);
            } else {
                statusText = "";
            }
            return statusText;
        }

        /**
         * Buttons are filled from the right: setButtonRow(n) shows the last n slots, and text and
         * listeners are set on button 3, then 2, then 1. Hidden slots are INVISIBLE and so take no
         * clicks, but they keep old text and listeners. Buyers get buttons at ranks 1, 2, 3 and 8,
         * sellers at ranks 1, 2 and 4, and every other case hides the row.
         */
        private void bindActions(ShopProduct order, int position) {
            int rank = order.getRank();
            if (isBuyer) {
                if (rank == 1) {
                    setButtonRow(3);
                    statusButton1.setText(getString(R.string.mall_order_status_contact_business));
                    statusButton2.setText(getString(R.string.mall_order_status_transaction_cancel));
                    statusButton3.setText(getString(R.string.rp_payment));
                    statusButton1.setOnClickListener(v -> onUnpaidContactClick(position, v));
                    statusButton2.setOnClickListener(v -> onUnpaidCancelClick(position, v));
                    statusButton3.setOnClickListener(v -> onPayClick(position, v));
                } else if (rank == 2) {
                    setButtonRow(2);
                    statusButton2.setText(getString(R.string.mall_order_status_contact_business));
                    statusButton3.setText(getString(R.string.mall_order_status_transaction_cancel));
                    statusButton2.setOnClickListener(v -> onWaitContactClick(position, v));
                    statusButton3.setOnClickListener(v -> onWaitCancelClick(position, v));
                } else if (rank == 3) {
                    setButtonRow(1);
                    statusButton3.setText(getString(R.string.mall_order_status_sure_get));
                    statusButton3.setOnClickListener(v -> onReceiveClick(position, v));
                } else if (rank == 8) {
                    // 60*60*24*7 is 604800, the seconds in seven days, so now() and publishTime
                    // must be in the same unit. A publishTime of 0 never counts as timed out.
                    boolean timeOut = order.getPublishTime() != 0 && (TimeUtil.now() - order.getPublishTime()) > 60 * 60 * 24 * 7; //是否超过7天，
                    boolean isSales = order.getSales() == 1;
                    // The four branches below cover each combination of timeOut and isSales. Only
                    // the not-timed-out cases look at stock.
                    if (timeOut && isSales) {
                        //删除
                        setButtonRow(1);
                        statusButton3.setText(getString(R.string.mall_order_status_delete));
                        statusButton3.setOnClickListener(v -> onCloseDeleteClick(position, v));
                    } else if (timeOut) {
                        //已过7天，删除，评价
                        setButtonRow(2);
                        statusButton2.setText(getString(R.string.mall_order_status_delete));
                        statusButton3.setText(getString(R.string.mall_order_status_reviews));
                        statusButton2.setOnClickListener(v -> onDoneDeleteClick(position, v));
                        statusButton3.setOnClickListener(v -> onDoneReviewClick(position, v));
                    } else if (isSales) {
                        if (order.getStock() > 0) {
                            //删除
                            setButtonRow(1);
                            statusButton3.setText(getString(R.string.mall_order_status_delete));
                            statusButton3.setOnClickListener(v -> onDeleteClick(position, v));
                        } else {
                            //删除、申请退款
                            setButtonRow(2);
                            statusButton2.setText(getString(R.string.mall_order_status_delete));
                            statusButton3.setText(getString(R.string.mall_order_status_request_refund));
                            statusButton2.setOnClickListener(v -> onDeleteClick(position, v));
                            statusButton3.setOnClickListener(v -> onRefundRequestClick(position, v));
                        }
                    } else {
                        // Example: not timed out, sales 0 and stock 0 reach the three-button case
                        // with delete, request refund and review.
                        if (order.getStock() > 0) {
                            //删除、评价
                            setButtonRow(2);
                            statusButton2.setText(getString(R.string.mall_order_status_delete));
                            statusButton3.setText(getString(R.string.mall_order_status_reviews));
                            statusButton2.setOnClickListener(v -> onDeleteAltClick(position, v));
                            statusButton3.setOnClickListener(v -> onReviewAltClick(position, v));
                        } else {
                            //删除、申请退款、评价
                            setButtonRow(3);
                            statusButton1.setText(getString(R.string.mall_order_status_delete));
                            statusButton2.setText(getString(R.string.mall_order_status_request_refund));
                            statusButton3.setText(getString(R.string.mall_order_status_reviews));
                            statusButton1.setOnClickListener(v -> onDeleteAltClick(position, v));
                            statusButton2.setOnClickListener(v -> onRefundClick(position, v));
                            statusButton3.setOnClickListener(v -> onReviewAltClick(position, v));
                        }
                    }
                } else {
                    setButtonRow(0);
                }
            } else {
                if (rank == 1) {
                    setButtonRow(1);
                    statusButton3.setText(getString(R.string.mall_order_status_contact_buyer));
                    statusButton3.setOnClickListener(v -> onContactBuyerClick(position, v));
                } else if (rank == 2) {
                    setButtonRow(2);
                    statusButton2.setText(getString(R.string.mall_order_status_transaction_cancel));
                    statusButton3.setText(getString(R.string.mall_order_status_go_push));
                    statusButton2.setOnClickListener(v -> onCancelOrderClick(position, v));
                    statusButton3.setOnClickListener(v -> onPushClick(position, v));
                } else if (rank == 4) {
                    setButtonRow(1);
                    statusButton3.setText(getString(R.string.mall_order_status_refund_detail));
                    statusButton3.setOnClickListener(v -> onRefundDetailClick(position, v));
                } else {
                    setButtonRow(0);
                }
            }
        }

        /**
         * This and the handlers below ignore the clicked View and forward only the bind-time
         * position, and only if a listener is set. Several handlers map to the same callback, for
         * example the delete handlers all call onDelete.
         */
        private void onUnpaidContactClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onContactBusiness(position);
            }
        }

        private void onUnpaidCancelClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onCancelOrder(position);
            }
        }

        private void onPayClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onPay(position);
            }
        }

        private void onWaitContactClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onContactBusiness(position);
            }
        }

        private void onWaitCancelClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onCancelOrder(position);
            }
        }

        private void onReceiveClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onConfirmReceipt(position);
            }
        }

        private void onCloseDeleteClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onDelete(position);
            }
        }

        private void onDoneDeleteClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onDelete(position);
            }
        }

        private void onDoneReviewClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onReview(position);
            }
        }

        private void onRefundRequestClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onRequestRefund(position);
            }
        }

        private void onDeleteClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onDelete(position);
            }
        }

        private void onRefundClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onRequestRefund(position);
            }
        }

        private void onDeleteAltClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onDelete(position);
            }
        }

        private void onReviewAltClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onReview(position);
            }
        }

        private void onContactBuyerClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onContactBuyer(position);
            }
        }

        private void onCancelOrderClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onCancelOrder(position);
            }
        }

        /**
         * The seller's ship button reports as onDeliver.
         */
        private void onPushClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onDeliver(position);
            }
        }

        private void onRefundDetailClick(int position, View v) {
            if (clickListener != null) {
                clickListener.onRefundDetail(position);
            }
        }

        /**
         * Slots hidden as INVISIBLE keep their space, so the visible buttons stay where they are
         * in the three-button layout. Row 0 hides the whole container without touching the slots,
         * which is safe because any later call with 1 to 3 sets all three again. Other values
         * change nothing.
         */
        private void setButtonRow(int row) {
            if (row == 0) {
                statusLayout.setVisibility(GONE);
            } else if (row == 1) {
                statusLayout.setVisibility(VISIBLE);
                statusLayout1.setVisibility(INVISIBLE);
                statusLayout2.setVisibility(INVISIBLE);
                statusLayout3.setVisibility(VISIBLE);
            } else if (row == 2) {
                statusLayout.setVisibility(VISIBLE);
                statusLayout1.setVisibility(INVISIBLE);
                statusLayout2.setVisibility(VISIBLE);
                statusLayout3.setVisibility(VISIBLE);
            } else if (row == 3) {
                statusLayout.setVisibility(VISIBLE);
                statusLayout1.setVisibility(VISIBLE);
                statusLayout2.setVisibility(VISIBLE);
                statusLayout3.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * onRefresh is called after every refresh or setData, and also once per bound row from
     * GoodsAdapter.setGoods. onLoadMore is called only from the scroll listener.
     */
    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Every callback receives the row position captured when that row was last bound.
     */
    public interface OrderActionListener {
        void onItemClick(int position);

        void onCancelOrder(int position);

        void onPay(int position);

        void onContactBusiness(int position);

        void onConfirmReceipt(int position);

        void onDelete(int position);

        void onRequestRefund(int position);

        void onReview(int position);

        void onContactBuyer(int position);

        void onDeliver(int position);

        void onRefundDetail(int position);
    }
}
