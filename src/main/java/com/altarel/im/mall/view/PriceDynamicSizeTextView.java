/*
 * A money-prefixed TextView that gives the integer digits and the fractional part of the first
 * number in its text their own absolute sizes, set from XML as pixel dimensions. When neither size
 * is set, text is passed through unchanged.
 */
package com.altarel.im.mall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.view.MoneyPrefixTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 可分别设置整数部分与小数部分的字体大小的TextView
 */
public class PriceDynamicSizeTextView extends MoneyPrefixTextView {
    private int integerTextSize;
    private int decimalTextSize;
    /**
     * Group 1 is the leading non-digits, group 2 the integer digits, group 3 the optional dot and
     * decimals, and group 4 the trailing non-digits. For "$12.50", group 2 is "12" and group 3 is
     * ".50".
     */
    private Pattern numberPattern = Pattern.compile("([^0-9]*)(\\d*)(\\.\\d*)?([^0-9]*)"); // xxx123.456xx

    public PriceDynamicSizeTextView(Context context) {
        super(context);
        readStyle(null);
    }

    public PriceDynamicSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyle(attrs);
    }

    public PriceDynamicSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyle(attrs);
    }

    private void readStyle(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PriceDynamicSizeTextView);
        // Dimensions are truncated to whole pixels, and 0 means that part keeps the view's normal
        // size.
        integerTextSize = (int) ta.getDimension(R.styleable.PriceDynamicSizeTextView_integerTextSize, 0);
        decimalTextSize = (int) ta.getDimension(R.styleable.PriceDynamicSizeTextView_decimalTextSize, 0);
        ta.recycle();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Field initializers run only after the superclass constructor returns, so a setText call
        // made from that constructor sees a null pattern and sets the text unstyled.
        if (numberPattern == null) {
            super.setText(text, type);
            return;
        }
        if (integerTextSize <= 0 && decimalTextSize <= 0) {
            super.setText(text, type);
            return;
        }

        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        Matcher matcher = numberPattern.matcher(text);
        if (matcher.find()) {
            // start returns -1 when a group did not take part in the match, for example group 3
            // when the text has no dot.
            if (integerTextSize > 0 && matcher.start(2) >= 0) {
                spannableString.setSpan(new AbsoluteSizeSpan(integerTextSize),
                        matcher.start(2), matcher.end(2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (decimalTextSize > 0 && matcher.start(3) >= 0) {
                spannableString.setSpan(new AbsoluteSizeSpan(decimalTextSize),
                        matcher.start(3), matcher.end(3), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(spannableString, type);
    }
}
