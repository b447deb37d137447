/*
 * Title-less dialog with four choices for the people-nearby filter. The all, male and female
 * buttons each dismiss the dialog and then call the matching listener method. Cancel only calls
 * onCancel and does not dismiss the dialog itself.
 */
package com.altarel.im.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.altarel.im.R;

/**
 * Picks whom the people-nearby screen shows: all, men or women.
 */
public class NearSeachDialog extends Dialog {
    /**
     * Every click calls this without a null check, so the constructor needs a non-null listener.
     */
    private final SearchListener listener;

    public interface SearchListener {
        void onAllSelected();

        void onMaleSelected();

        void onFemaleSelected();

        void onCancel();
    }

    public NearSeachDialog(Context context, SearchListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_near_search);
        findViewById(R.id.near_all).setOnClickListener(v -> {
            dismiss();
            listener.onAllSelected();
        });
        findViewById(R.id.near_male).setOnClickListener(v -> {
            dismiss();
            listener.onMaleSelected();
        });
        findViewById(R.id.near_female).setOnClickListener(v -> {
            dismiss();
            listener.onFemaleSelected();
        });
        findViewById(R.id.near_cancel).setOnClickListener(v -> listener.onCancel());
    }
}
