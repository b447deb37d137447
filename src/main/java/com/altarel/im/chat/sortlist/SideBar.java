/*
 * Draws the 27 index letters evenly down the view's height and maps the vertical position of a
 * touch to one of them. While the finger is down, each touch event shows that letter in the
 * optional pop-up view and passes it to the listener; lifting or cancelling hides the pop-up.
 * setExistMap swaps in the set of letters drawn dark and redraws.
 */
package com.altarel.im.chat.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;

/**
 * The A–Z bar beside a list: touching a letter tells the listener and shows the letter big.
 * Letters that occur in the list are drawn dark, the others light.
 */
public class SideBar extends View {
    /**
     * Same order as FriendSorter's sort, with "#" after Z.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangedListener listener;
    private TextView letterView;
    /**
     * Empty until setExistMap is called, so every letter starts light.
     */
    private Map<String, ?> existMap = Collections.emptyMap();

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is 11 scaled by the screen density, e.g. 33 px at density 3.
        paint.setTextSize(getResources().getDisplayMetrics().density * 11);
    }

    public void setTextView(TextView letterView) {
        this.letterView = letterView;
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setExistMap(Map<String, ?> existMap) {
        this.existMap = existMap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(existMap.containsKey(LETTERS[i]) ? Color.DKGRAY : Color.LTGRAY);
            // Puts the baseline at 0.8 of each cell so the glyph sits inside its slot.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // E.g. a height of 540 and a y of 100 give 100 / 540 * 27 = 5, which is "F".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamped because a drag can move above or below the view.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // The end of a touch only hides the pop-up; the listener is not called.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (letterView != null) {
                letterView.setVisibility(View.GONE);
            }
            return true;
        }
        if (letterView != null) {
            letterView.setText(LETTERS[index]);
            letterView.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onTouchingLetterChanged(LETTERS[index]);
        }
        // Returning true keeps the move events of this touch coming to this view.
        return true;
    }

    public interface OnLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
