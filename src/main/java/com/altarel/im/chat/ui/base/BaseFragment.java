package com.altarel.im.chat.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The base of the app's fragments: inflates {@link #getLayoutId()} once and calls
 * {@link #onInit} each time the view is (re)attached (once the host activity is created), with isInit true the first time.
 */
public abstract class BaseFragment extends Fragment {
    protected ApiConfig appConfig;
    private View rootView;
    private boolean isInit;

    protected abstract int getLayoutId();

    protected void onInit(Bundle savedInstanceState, boolean isInit) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        appConfig = ApiConfig.getInstance(requireContext());
        // A kept rootView means the view is being reused after it was detached, for example coming
        // back from the back stack; isInit is then false.
        isInit = rootView == null;
        // Inflated only once. On reuse, the old view is first taken out of its old parent, since a
        // view can have only one parent.
        if (isInit) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /** After the host's onCreate, so a fragment of its layout has the arguments the host gave it. */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs each time the view is created, and isInit tells the first time from a reuse.
        onInit(savedInstanceState, isInit);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // Null before the first onCreateView.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }
}
