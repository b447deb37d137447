package com.altarel.im.mall.business.goods;

import android.content.Context;
import android.content.Intent;

/**
 * The shop's goods taken off sale, shown as {@link OnSaleActivity} shows those on sale.
 */
public class OffSaleActivity extends OnSaleActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, OffSaleActivity.class));
    }

    @Override
    protected int saleState() {
        // Sent as isSale=0; the base class also picks the off-sale title from this value.
        return 0;
    }
}
