/*
 * Horizontal progress bar with a 0–100 range; setShowProgress switches it between visible and
 * gone, so a hidden bar takes no layout space.
 */
package com.altarel.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/** A file's upload progress (0–100), shown only while it uploads. */
public class FileProgressPar extends ProgressBar {
    public FileProgressPar(Context context, AttributeSet attrs) {
        // Passing the horizontal style attribute gives a bar instead of the default spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void setShowProgress(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
