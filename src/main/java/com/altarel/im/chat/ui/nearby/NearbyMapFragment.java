package com.altarel.im.chat.ui.nearby;

import com.altarel.im.R;

/**
 * The people-nearby map; a plain stand-in for a map that shows the same users as a list under a map heading.
 */
public class NearbyMapFragment extends NearbyListFragment {
    @Override
    protected int getLayoutId() {
        // Only the layout differs. It must still hold nearby_list, which the inherited onInit
        // looks up.
        return R.layout.fragment_nearby_map;
    }
}
