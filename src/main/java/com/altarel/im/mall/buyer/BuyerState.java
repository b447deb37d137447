package com.altarel.im.mall.buyer;

/**
 * Mutable static state shared by everything in the process.
 */
public class BuyerState {
    public static boolean hasSelection = false;
    public static int selectedIndex = -1;
    public static String selectedValue;
    public static int stateA = 0;
    public static int stateB = 0;
    public static int stateC = 0;
    public static int stateD = 0;
    public static int stateE = 0;
    public static String searchKeyword = null;
    public static int pageIndex = 0;
    public static int pageCount = 0;

    /**
     * Resets only the selection fields and stateA to stateC. The other fields keep their values,
     * and selectedValue becomes "" instead of null.
     */
    public static void reset() {
        hasSelection = false;
        selectedIndex = -1;
        selectedValue = "";
        stateA = 0;
        stateB = 0;
        stateC = 0;
    }
}
