package com.altarel.im.mall.buyer;

/**
 * Mutable static state shared by everything in the process.
 */
public class BuyerState {
    public static boolean hasShop = false;
    public static int shopStatus = -1;
    public static String shopId;
    public static int toShipCount = 0;
    public static int shippedCount = 0;
    public static int refundingCount = 0;
    public static int rewardStrategy = 0;
    public static int stateE = 0;
    public static String searchKeyword = null;
    public static int cartCount = 0;
    public static int collectionCount = 0;

    /**
     * Resets only the shop fields and the three order counts. The other fields keep their values,
     * and shopId becomes "" instead of null.
     */
    public static void reset() {
        hasShop = false;
        shopStatus = -1;
        shopId = "";
        toShipCount = 0;
        shippedCount = 0;
        refundingCount = 0;
    }
}
