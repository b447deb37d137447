package com.altarel.im.chat.bean.event;

/**
 * Asks the order list tab of this side (buyer or seller) and status to reload.
 */
public class EventMallOrderRefresh {
    public boolean isBuyer;
    /**
     * A receiver should reload only when both isBuyer and status match its own tab.
     */
    public int status;

    public EventMallOrderRefresh(boolean isBuyer, int status) {
        this.isBuyer = isBuyer;
        this.status = status;
    }
}
