package com.altarel.im.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.altarel.im.R;

/**
 * Picks the shop's reward strategy: 1 (a transfer makes an invite code) or 2 (registration
 * invite); the choice goes to the listener.
 */
public class RewardShareDialog extends Dialog {
    private final OnStrategySelectedListener listener;

    public RewardShareDialog(Context context, OnStrategySelectedListener listener) {
        super(context);
        // The listener must not be null.
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward_share);
        findViewById(R.id.tvRewardTransfer).setOnClickListener(v -> select(1));
        findViewById(R.id.tvRewardInvited).setOnClickListener(v -> select(2));
    }

    /**
     * Closes before telling the listener; only 1 or 2 ever reach it.
     */
    private void select(int strategy) {
        dismiss();
        listener.onSelected(strategy);
    }

    public interface OnStrategySelectedListener {
        void onSelected(int strategy);
    }
}
