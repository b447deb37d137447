/*
 * TextView that puts the currency symbol from MoneySymbol in front of every non-empty text it is
 * given, so callers set only the amount.
 */
package com.altarel.im.chat.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.altarel.im.mall.pay.MoneySymbol;

/**
 * A TextView for amounts: any text it is given is shown after the currency prefix of
 * {@link MoneySymbol}.
 */
public class MoneyPrefixTextView extends AppCompatTextView {
    public MoneyPrefixTextView(Context context) {
        super(context);
    }

    public MoneyPrefixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoneyPrefixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text is passed through unchanged, so an empty field shows no lone symbol.
        if (TextUtils.isEmpty(text)) {
            super.setText(text, type);
            return;
        }
        // Inserting into a SpannableStringBuilder keeps any spans on the amount; "12.50" is shown
        // with the symbol prepended.
        super.setText(new SpannableStringBuilder(text).insert(0, MoneySymbol.loadSymbol(getContext())), type);
    }
}
