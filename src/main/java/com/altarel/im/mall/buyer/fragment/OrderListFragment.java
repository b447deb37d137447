/*
 * Shows one paged list of mall orders, for either the buyer or the seller side, filtered by one
 * status value. Rows fire actions that open other screens or send cancel, pay, finish and delete
 * requests. Each successful request then changes the local orders list and calls refresh() on the
 * view. To keep several lists in step, this fragment both posts and receives EventBus events. A
 * full-refresh event reloads page 0. A partial event inserts, removes or replaces one order,
 * matched by the id from getCoverUrl(). Paging works as it does elsewhere: 20 per page, the page
 * index raised on load-more and rolled back on failure.
 */
package com.altarel.im.mall.buyer.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.event.EventMallOrderRefresh;
import com.altarel.im.chat.bean.event.EventMallOrderRefreshPart;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.BaseFragment;
import com.altarel.im.chat.ui.message.ChatActivity;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.SelectionFrame;
import com.altarel.im.mall.bean.OrderDetail;
import com.altarel.im.mall.bean.OrderForPay;
import com.altarel.im.mall.bean.ProductSummary;
import com.altarel.im.mall.bean.ShopProduct;
import com.altarel.im.mall.business.order.RefundDetailActivity;
import com.altarel.im.mall.business.order.ShipActivity;
import com.altarel.im.mall.buyer.evaluate.AddEvaluateActivity;
import com.altarel.im.mall.buyer.order.RequestRefundActivity;
import com.altarel.im.mall.pay.OrderPayHelper;
import com.altarel.im.mall.view.OrderListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class OrderListFragment extends BaseFragment {

    private OrderListView orderListView;

    /**
     * Zero-based page sent with the next loadOrders call.
     */
    private int pageIndex;
    /**
     * Orders shown in the list; action callbacks index into it by position, and events and request
     * results edit it in place before calling refresh().
     */
    private List<ShopProduct> orders = new ArrayList<>();
    /**
     * Sets buyer or seller mode. It is passed to the list view, decides whether shopId is sent,
     * and must match an incoming event's isBuyer for that event to act here.
     */
    private boolean isBuyer;
    /**
     * Status filter sent to the server. After an action succeeds, the status-0 list keeps the
     * order and changes its rank, while every other list removes the order.
     */
    private int status;
    /**
     * Sent with the order-list request only in seller mode.
     */
    private String shopId;

    /**
     * Empty constructor leaves buyer mode off, status 0 and shopId null; the other constructors
     * store their values only in fields.
     */
    public OrderListFragment() {
    }

    public OrderListFragment(boolean isBuyer, int status) {
        this.isBuyer = isBuyer;
        this.status = status;
    }

    public OrderListFragment(boolean isBuyer, int status, String shopId) {
        this.isBuyer = isBuyer;
        this.status = status;
        this.shopId = shopId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall_order;
    }

    @Override
    protected void onInit(Bundle savedInstanceState, boolean isFirstCreate) {
        if (!isFirstCreate) {
            return;
        }
        initViews();
        bindListeners();
        loadOrders();

        // Subscribed only on first creation, after the first load has started; both subscriber
        // methods below run on the main thread.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        orderListView = findViewById(R.id.order_lv);
        orderListView.setBuyer(isBuyer);
    }

    private void bindListeners() {
        orderListView.setRefreshListener(new OrderListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh does not reload here; it only shows tvNoOrder when no orders are
                // held. Reloads come from EventMallOrderRefresh.
                findViewById(R.id.tvNoOrder).setVisibility(orders == null || orders.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request; rollbackPageIndex lowers it again if the load fails.
                pageIndex++;
                loadOrders();
            }
        });
        orderListView.setClickListener(new OrderListView.OrderActionListener() {
            @Override
            public void onCancelOrder(int position) {
                /**
                 * 取消订单
                 */
                SelectionFrame selectionFrame = new SelectionFrame(requireContext());
                selectionFrame.setContent(null, getString(R.string.mall_cancel_order), new SelectionFrame.SelectionListener() {
                    @Override
                    public void onConfirm() {
                        // The cancel request is sent only after the user confirms.
                        cancelOrder(orders.get(position));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                selectionFrame.show();
            }

            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onPay(int position) {
                /**
                 * 马上付款
                 */
                payOrder(orders.get(position));
            }

            @Override
            public void onRefundDetail(int position) {
                // The refund detail screen gets the whole order serialized as JSON.
                RefundDetailActivity.start(getActivity(), JSON.toJSONString(orders.get(position)));
            }

            @Override
            public void onContactBusiness(int position) {
                /**
                 * 联系卖家
                 */
                contactShop(orders.get(position).getDescription(), orders.get(position).getAttributes().get(0));
            }

            @Override
            public void onConfirmReceipt(int position) {
                /**
                 * 完成订单
                 */
                finishOrder(orders.get(position));
            }

            @Override
            public void onDelete(int position) {
                /**
                 * 删除订单
                 */
                SelectionFrame selectionFrame = new SelectionFrame(requireContext());
                selectionFrame.setContent(null, getString(R.string.mall_delete_order), new SelectionFrame.SelectionListener() {
                    @Override
                    public void onConfirm() {
                        // The delete request is sent only after the user confirms.
                        deleteOrder(orders.get(position));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                selectionFrame.show();
            }

            @Override
            public void onRequestRefund(int position) {
                /**
                 * 申请退款
                 */
                RequestRefundActivity.start(getActivity(), JSON.toJSONString(orders.get(position)));
            }

            @Override
            public void onReview(int position) {
                /**
                 * 买家评价
                 */
                ShopProduct order = orders.get(position);
                // The review screen gets the description, the cover URL and the attribute list as
                // JSON.
                AddEvaluateActivity.start(getActivity(),
                        order.getDescription(),
                        order.getCoverUrl(),
                        JSON.toJSONString(order.getAttributes()));
            }

            @Override
            public void onContactBuyer(int position) {
                /**
                 * 卖家-联系买家
                 */
                ShopProduct order = orders.get(position);
                // The buyer is looked up as a friend by getColorInfo(). A friend with status 23 is
                // set to status 0; if none exists, one is created from getColorInfo() and
                // getMaterialInfo().
                Friend friend = FriendManager.getInstance().getFriend(appConfig.getSelf().getUserId(), order.getColorInfo());
                if (friend != null && friend.getStatus() == 23) {
                    FriendManager.getInstance().updateFriendStatus(friend.getOwnerId(), friend.getUserId(), 0);
                }
                if (friend == null) {
                    friend = FriendManager.getInstance().createFriend(order.getColorInfo(), order.getMaterialInfo());
                }
                // If creation also returns null, a toast is shown and no chat opens.
                if (friend == null) {
                    ToastUtil.showToast(getActivity(), getString(R.string.unknown));
                    return;
                }
                ChatActivity.start(getActivity(), friend);
            }

            @Override
            public void onDeliver(int position) {
                /**
                 * 卖家-发货
                 */
                ShipActivity.start(getActivity(), JSON.toJSONString(orders.get(position)));
            }
        });
    }

    private void loadOrders() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("status", String.valueOf(status));
        if (!isBuyer) {
            // Only seller mode adds the shop id.
            params.put("shopId", shopId);
        }
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(20));
        HttpClient.request()
                .url(appConfig.getConfig().mallOrderList)
                .params(params)
                .build()
                .execute(new JsonListCallback<ShopProduct>(ShopProduct.class) {
                    @Override
                    public void onResponse(ListResponse<ShopProduct> result) {
                        handleResponse(result);
                    }

                    public void handleResponse(ListResponse<ShopProduct> response) {
                        if (ResponseChecker.checkSuccess(getActivity(), response)) {
                            if (pageIndex == 0) {
                                orders.clear();
                                // A page-0 response clears the list and turns load-more back on;
                                // the short-page check below may turn it off again.
                                orderListView.setNeedPull(true);
                            }

                            List<ShopProduct> currOrders = response.getData();
                            // A page shorter than 20, for example 7 orders, means the last page
                            // was reached.
                            if (currOrders.size() < 20) {
                                orderListView.setNeedPull(false);
                            }
                            orders.addAll(currOrders);
                            orderListView.setData(orders);
                        } else {
                            rollbackPageIndex();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetworkError(getActivity());
                        rollbackPageIndex();
                    }
                });
    }

    /**
     * Undoes a failed page increment, with a floor of 0, so the next load-more asks for the same
     * page again.
     */
    private void rollbackPageIndex() {
        pageIndex--;
        if (pageIndex < 0) {
            pageIndex = 0;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onOrderRefresh(EventMallOrderRefresh event) {
        // Only a fragment whose mode and status both match reloads, and it starts from page 0.
        if (event.isBuyer == isBuyer) {
            if (event.status == status) {
                pageIndex = 0;
                loadOrders();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onOrderPartRefresh(EventMallOrderRefreshPart eventMallOrderRefreshPart) {
        if (eventMallOrderRefreshPart.isBuyer == isBuyer) {
            if (eventMallOrderRefreshPart.status == status) {
                // The refresh field selects the edit: 0 inserts event.order, 1 removes the order
                // whose getCoverUrl() equals event.orderId, and 2 replaces or re-ranks that order.
                if (eventMallOrderRefreshPart.refresh == 0) {
                    /**
                     * 添加订单
                     */
                    orders.add(eventMallOrderRefreshPart.order);
                    // Newest start time first. For start times 100 and 300 the comparator returns
                    // 300 - 100 = 200 when 300 is o2, so 300 sorts ahead.
                    Collections.sort(orders, (o1, o2) -> (int) (o2.getStartTime() - o1.getStartTime()));
                    orderListView.refresh();
                } else if (eventMallOrderRefreshPart.refresh == 1) {
                    /**
                     * 删除订单
                     */
                    for (int i = 0; i < orders.size(); i++) {
                        if (TextUtils.equals(orders.get(i).getCoverUrl(), eventMallOrderRefreshPart.orderId)) {
                            orders.remove(i);
                            orderListView.refresh();
                        }
                    }
                } else if (eventMallOrderRefreshPart.refresh == 2) {
                    /**
                     * 修改订单
                     */
                    for (int i = 0; i < orders.size(); i++) {
                        if (TextUtils.equals(orders.get(i).getCoverUrl(), eventMallOrderRefreshPart.orderId)) {
                            if (eventMallOrderRefreshPart.order != null) {
                                // Inserting at i and then removing i + 1 puts the new order in the
                                // old one's slot and keeps the list length.
                                orders.add(i, eventMallOrderRefreshPart.order);
                                orders.remove(i + 1);
                                orderListView.refresh();
                            } else {
                                // With no replacement object, only the rank is set, from
                                // changeStatus.
                                orders.get(i).setRank(eventMallOrderRefreshPart.changeStatus);
                                orderListView.refresh();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a cancel request for the order id taken from getCoverUrl(); the loading dialog is
     * dismissed on both response and error.
     */
    private void cancelOrder(ShopProduct order) {
        LoadingHelper.showLoading(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("orderId", order.getCoverUrl());

        HttpClient.request()
                .url(appConfig.getConfig().mallOrderCancel)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> result) {
                        handleResponse(result);
                    }

                    public void handleResponse(ApiResponse<Void> response) {
                        LoadingHelper.dismissLoading();

                        if (ResponseChecker.checkSuccess(getActivity(), response)) {
                            // Buyer mode: the status-0 list keeps the order with rank 7 and posts
                            // an event chosen by the old rank. Any other list removes the order
                            // and posts an event carrying 7.
                            if (isBuyer) {
                                if (status == 0) {
                                    // The old rank is read here, before the setRank(7) below
                                    // overwrites it.
                                    if (order.getRank() == 1) {
                                        EventBus.getDefault().post(new EventMallOrderRefreshPart(isBuyer, 1, 1, order.getCoverUrl(), 0, null));
                                    } else {
                                        EventBus.getDefault().post(new EventMallOrderRefreshPart(isBuyer, 2, 1, order.getCoverUrl(), 0, null));
                                    }
                                    order.setRank(7);
                                    orderListView.refresh();
                                } else {
                                    orders.remove(order);
                                    orderListView.refresh();
                                    EventBus.getDefault().post(new EventMallOrderRefreshPart(isBuyer, 0, 2, order.getCoverUrl(), 7, null));
                                }
                            } else {
                                // Seller mode follows the same pattern, but the status-0 list
                                // always posts the same event, whatever the old rank was.
                                if (status == 0) {
                                    order.setRank(7);
                                    orderListView.refresh();
                                    EventBus.getDefault().post(new EventMallOrderRefreshPart(isBuyer, 2, 1, order.getCoverUrl(), 0, null));
                                } else {
                                    orders.remove(order);
                                    orderListView.refresh();
                                    EventBus.getDefault().post(new EventMallOrderRefreshPart(isBuyer, 0, 2, order.getCoverUrl(), 7, null));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                    }
                });
    }

    private void payOrder(ShopProduct order) {
        // Fetches payment info using only the order id; no access token is sent with this request.
        LoadingHelper.showLoading(requireContext());
        Map<String, String> params = new HashMap<>();
        params.put("orderId", order.getCoverUrl());
        HttpClient.request()
                .url(appConfig.getConfig().mallOrderPayInfo)
                .params(params)
                .build()
                .execute(new JsonCallback<OrderForPay>(OrderForPay.class) {
                    @Override
                    public void onResponse(ApiResponse<OrderForPay> result) {
                        handleResponse(result);
                    }

                    public void handleResponse(ApiResponse<OrderForPay> response) {
                        LoadingHelper.dismissLoading();
                        // The response may arrive after the fragment has been detached.
                        // requireContext and requireActivity would then throw, so handling stops
                        // after the dialog is dismissed.
                        if (!isAdded()) {
                            return;
                        }
                        if (ResponseChecker.checkSuccess(requireContext(), response)) {
                            // Payment goes through OrderPayHelper with the order's category, the
                            // pay info from the server and a signature built from the order.
                            OrderPayHelper.pay(requireActivity(), order.getCategory(), response.getData(), OrderPayHelper.buildSignFromOrder(order), new OrderPayHelper.PayCallback() {

                                @Override
                                public void onSuccess() {
                                    // The status-0 list keeps the order and sets rank 2 and the
                                    // current time through setExpireTime. Other lists remove it
                                    // and post an event carrying 2.
                                    if (status == 0) {
                                        order.setExpireTime(TimeUtil.now());
                                        order.setRank(2);
                                        orderListView.refresh();
                                        EventBus.getDefault().post(new EventMallOrderRefreshPart(isBuyer, 1, 1, order.getCoverUrl(), 0, null));
                                        // The insert event gets a deep copy, so the list that
                                        // receives it does not share the object this list keeps
                                        // changing.
                                        EventBus.getDefault().post(new EventMallOrderRefreshPart(isBuyer, 2, 0, order.getCoverUrl(), 0, order.deepCopy()));
                                    } else {
                                        // The changes go on a copy because the original is removed
                                        // from this list and only the copy travels in the event.
                                        ShopProduct updatedOrder = order.deepCopy();
                                        updatedOrder.setExpireTime(TimeUtil.now());
                                        updatedOrder.setRank(2);
                                        orders.remove(order);
                                        orderListView.refresh();
                                        EventBus.getDefault().post(new EventMallOrderRefreshPart(isBuyer, 0, 2, order.getCoverUrl(), 2, null));
                                        EventBus.getDefault().post(new EventMallOrderRefreshPart(isBuyer, 2, 0, order.getCoverUrl(), 0, updatedOrder));
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    onPayFailed();
                                }
                            });
                        } else if (ResponseChecker.checkError(response, 600103)) {
                            onPayFailed();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        if (!isAdded()) {
                            return;
                        }
                        // On a network error an error toast is shown, provided the fragment is
                        // still attached.
                        ToastUtil.showError(requireContext());
                    }
                });
    }

    private void onPayFailed() {
    }

    /**
     * Fetches the shop's details and then opens a chat with the shop's contact, attaching a
     * product card built from the given attribute.
     */
    private void contactShop(String shopId, ShopProduct.ProductAttribute productAttribute) {
        LoadingHelper.showLoading(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("shopId", shopId);
        HttpClient.request()
                .url(appConfig.getConfig().mallShopInfo)
                .params(params)
                .build()
                .execute(new JsonCallback<OrderDetail>(OrderDetail.class) {
                    @Override
                    public void onResponse(ApiResponse<OrderDetail> result) {
                        handleResponse(result);
                    }

                    public void handleResponse(ApiResponse<OrderDetail> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(getActivity(), response)) {
                            OrderDetail orderDetail = response.getData();
                            // The contact is looked up as a friend by the detail's getOrderId().
                            // As in onContactBuyer, status 23 is set to 0, and a missing friend is
                            // created, here from getOrderId() and getOrderNo().
                            Friend friend = FriendManager.getInstance().getFriend(appConfig.getSelf().getUserId(), orderDetail.getOrderId());
                            if (friend != null && friend.getStatus() == 23) {
                                FriendManager.getInstance().updateFriendStatus(friend.getOwnerId(), friend.getUserId(), 0);
                            }
                            if (friend == null) {
                                friend = FriendManager.getInstance().createFriend(orderDetail.getOrderId(), orderDetail.getOrderNo());
                            }
                            if (friend == null) {
                                ToastUtil.showToast(getActivity(), getString(R.string.unknown));
                                return;
                            }
                            // The chat opens with a ProductSummary JSON built from the attribute's
                            // unit, group and code plus the detail's goods image.
                            ChatActivity.start(getActivity(), friend, JSON.toJSONString(new ProductSummary(
                                    productAttribute.getUnit(), productAttribute.getGroup(), productAttribute.getCode(), orderDetail.getGoodsImage())));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                    }
                });
    }

    /**
     * Sends the finish request for the order id taken from getCoverUrl(); the dialog is dismissed
     * on both response and error.
     */
    private void finishOrder(ShopProduct order) {
        LoadingHelper.showLoading(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("orderId", order.getCoverUrl());
        HttpClient.request()
                .url(appConfig.getConfig().mallOrderFinish)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> result) {
                        handleResponse(result);
                    }

                    public void handleResponse(ApiResponse<Void> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(getActivity(), response)) {
                            // The status-0 list keeps the order with rank 8 and the current time
                            // as publish time. Other lists remove it and post an event carrying 8.
                            if (status == 0) {
                                order.setRank(8);
                                order.setPublishTime(TimeUtil.now());
                                orderListView.refresh();
                                EventBus.getDefault().post(new EventMallOrderRefreshPart(isBuyer, 3, 1, order.getCoverUrl(), 0, null));
                            } else {
                                orders.remove(order);
                                orderListView.refresh();
                                EventBus.getDefault().post(new EventMallOrderRefreshPart(isBuyer, 0, 2, order.getCoverUrl(), 8, null));
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                    }
                });
    }

    /**
     * Removes the order locally only after the server confirms. Unlike cancel, pay and finish, no
     * event is posted, so other lists are not told.
     */
    private void deleteOrder(ShopProduct order) {
        LoadingHelper.showLoading(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("orderId", order.getCoverUrl());
        HttpClient.request()
                .url(appConfig.getConfig().mallOrderDelete)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> result) {
                        handleResponse(result);
                    }

                    public void handleResponse(ApiResponse<Void> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(getActivity(), response)) {
                            orders.remove(order);
                            orderListView.refresh();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                    }
                });
    }
}
