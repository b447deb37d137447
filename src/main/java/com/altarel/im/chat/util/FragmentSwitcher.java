/*
 * Keeps a set of fragments in one container and makes exactly one of them visible at a time.
 * setFragments supplies them. Each showFragment call adds the chosen fragment the first time it is
 * used, shows it, and hides the others already added, all in a single transaction.
 */
package com.altarel.im.chat.util;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.altarel.im.chat.ui.base.BaseFragment;

/**
 * Shows one of a screen's fragments in a container, hiding the others.
 */
public class FragmentSwitcher {
    private final FragmentActivity activity;
    private final int containerId;
    private BaseFragment[] fragments = {};

    public FragmentSwitcher(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public void setFragments(BaseFragment... fragments) {
        this.fragments = fragments;
    }

    /** Does nothing for an index it has no fragment for. */
    public void showFragment(int index) {
        if (index < 0 || index >= fragments.length) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                // A fragment is added only when it is first shown, so fragments never shown stay
                // out of the container, and later switches only toggle visibility.
                if (!fragments[i].isAdded()) {
                    transaction.add(containerId, fragments[i]);
                }
                transaction.show(fragments[i]);
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
        }
        // commit runs the transaction asynchronously; it throws if it is called after the activity
        // has saved its state.
        transaction.commit();
    }
}
