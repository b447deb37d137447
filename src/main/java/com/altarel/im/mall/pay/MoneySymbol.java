/*
 * Stores the currency prefix shown before amounts in a private SharedPreferences file. The value
 * is kept in a static field once read, so only the first loadSymbol call reads storage. saveSymbol
 * replaces the cached value and writes it back asynchronously.
 */
package com.altarel.im.mall.pay;

import android.content.Context;
import android.content.SharedPreferences;

public class MoneySymbol {

    private static final String PREFS_NAME = "sk_money_symbol";
    private static final String DEFAULT_SYMBOL = "¥ ";
    /**
     * Null until the first load or save, and shared by every caller in the process.
     */
    private static String cachedSymbol;

    /**
     * 获取去掉首尾空格的金额标识符
     * @param context Context 上下文
     * @return  String 去掉首尾空格的金额标识符
     */
    public static String getTrimmedSymbol(Context context) {
        // With the default "¥ " this returns "¥".
        return loadSymbol(context).trim();
    }

    /**
     * 获取金额标识符
     * @param context Context 上下文
     * @return  String 金额标识符
     */
    public static String loadSymbol(Context context) {
        if (cachedSymbol != null) return cachedSymbol;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing "prefix" key yields null, which falls through to the default below.
        cachedSymbol = preferences.getString("prefix", null);

        if (cachedSymbol != null) return cachedSymbol;

        // The default is cached in memory only and is never written to the preferences file.
        cachedSymbol = DEFAULT_SYMBOL;
        return cachedSymbol;
    }

    /**
     * 保存金额标识符
     * @param context Context 上下文
     * @param symbol String 金额标识符
     */
    public static void saveSymbol(Context context, String symbol) {
        // The cache is updated before apply finishes writing, so loadSymbol returns the new symbol
        // at once.
        cachedSymbol = symbol;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString("prefix", symbol).apply();
    }
}
