/*
 * Inflates the tab bar layout and keeps its map and list tabs in an array indexed 0 and 1. A tap
 * on either tab calls setCurrentTab, which marks only that tab selected and then reports the index
 * to the listener. Callers add the inflated view through getView.
 */
package com.altarel.im.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.altarel.im.R;

/**
 * The map / list switch of the people-nearby screen; tab 0 is the map, 1 the list.
 */
public class NearTabBar {
    private final View view;
    private final TextView[] tabs;
    private OnTabClickListener listener;

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    public NearTabBar(Context context) {
        // Inflated with no parent, so the root takes its layout params from whatever container it
        // is added to.
        view = LayoutInflater.from(context).inflate(R.layout.near_tab_bar, null);
        tabs = new TextView[]{view.findViewById(R.id.near_tab_map), view.findViewById(R.id.near_tab_list)};
        for (int i = 0; i < tabs.length; i++) {
            int index = i;
            tabs[i].setOnClickListener(v -> setCurrentTab(index));
        }
    }

    public TextView getMapTab() {
        return tabs[0];
    }

    public TextView getListTab() {
        return tabs[1];
    }

    public View getView() {
        return view;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /** Marks the tab and tells the listener. */
    public void setCurrentTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            // Exactly one tab ends up selected for index 0 or 1; any other index leaves both
            // unselected.
            tabs[i].setSelected(i == index);
        }
        // The selection changes even when no listener is set, and calls from code notify the
        // listener just as taps do.
        if (listener != null) {
            listener.onTabClick(index);
        }
    }
}
