/*
 * Frame that creates its own SwitchCompat and takes the clicks for it: the inner switch is made
 * unclickable, and a click on the frame toggles it and then tells the listener the new state.
 * setChecked sets the switch directly and never reaches the listener.
 */
package com.altarel.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

/**
 * An on/off switch. Its listener hears the user's taps only: setChecked from code is silent.
 */
public class SwitchButton extends FrameLayout {
    private final SwitchCompat toggle;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        toggle = new SwitchCompat(context);
        // The inner switch ignores touches, so every user toggle goes through the frame's click
        // listener below.
        toggle.setClickable(false);
        toggle.setFocusable(false);
        addView(toggle);
        setOnClickListener(v -> {
            toggle.toggle();
            if (listener != null) {
                listener.onCheckedChanged(this, toggle.isChecked());
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        toggle.setChecked(checked);
    }

    public boolean isChecked() {
        return toggle.isChecked();
    }

    /** Whether the user can toggle it. */
    public void setEnableTouch(boolean enable) {
        // While the frame is not clickable its click listener does not run, so touch cannot flip
        // the switch but setChecked still works.
        setClickable(enable);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
