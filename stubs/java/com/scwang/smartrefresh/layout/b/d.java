/*
 * Stand-in for SmartRefreshLayout 1.x (not the real library), under the short name the app's code
 * uses for the refresh listener.
 */
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.a.j;

public interface d {
    void onRefresh(j refreshLayout);
}
