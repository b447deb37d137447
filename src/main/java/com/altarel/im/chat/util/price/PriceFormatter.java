package com.altarel.im.chat.util.price;

import com.altarel.im.MyApplication;
import com.altarel.im.mall.pay.MoneySymbol;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Prices as the mall shows them: two decimals, with the money symbol in front for display.
 */
public class PriceFormatter {
    /** "12.5" gives "12.50"; an empty or odd text is given back as it is. */
    public static String format(String price) {
        try {
            // Null or any text BigDecimal cannot parse falls through to the catch.
            return toPlainString(new BigDecimal(price));
        } catch (RuntimeException e) {
            return price == null ? "" : price;
        }
    }

    /** "12.5" gives "¥ 12.50". */
    public static CharSequence toDisplayPrice(String price) {
        return MoneySymbol.loadSymbol(MyApplication.getInstance()) + format(price);
    }

    public static String toPlainString(BigDecimal price) {
        // Rounds half up: 12.345 gives 12.35, 12.344 gives 12.34, and 7 gives 7.00.
        return price.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
