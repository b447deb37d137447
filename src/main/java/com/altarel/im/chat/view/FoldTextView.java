package com.altarel.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text folded to its first lines; a tap unfolds it, another folds it again.
 */
public class FoldTextView extends AppCompatTextView {
    private static final int FOLDED_LINES = 3;

    public FoldTextView(Context context) {
        this(context, null);
    }

    public FoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts folded.
        setExpanded(false);
        // A tap unfolds only while the limit is exactly three lines; otherwise it folds.
        setOnClickListener(v -> setExpanded(getMaxLines() == FOLDED_LINES));
    }

    public void setExpanded(boolean expanded) {
        setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
    }
}
