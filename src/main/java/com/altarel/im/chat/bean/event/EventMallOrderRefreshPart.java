package com.altarel.im.chat.bean.event;

import com.altarel.im.mall.bean.ShopProduct;

/**
 * Tells the order list tab of this side and status to change one order: refresh 0 adds order,
 * 1 removes orderId, 2 sets its rank to changeStatus (or replaces it with order when given).
 */
public class EventMallOrderRefreshPart {
    public boolean isBuyer;
    public int status;
    public int refresh;
    /**
     * Identifies the order for refresh 1 and 2; refresh 0 uses order instead.
     */
    public String orderId;
    /**
     * Read only when refresh is 2; if order is null there, only the rank changes.
     */
    public int changeStatus;
    public ShopProduct order;

    public EventMallOrderRefreshPart(boolean isBuyer, int status, int refresh, String orderId, int changeStatus, ShopProduct order) {
        this.isBuyer = isBuyer;
        this.status = status;
        this.refresh = refresh;
        this.orderId = orderId;
        this.changeStatus = changeStatus;
        this.order = order;
    }
}
