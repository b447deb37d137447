/*
 * Stand-in for SmartRefreshLayout 1.x (not the real library), under the short name the app's code
 * uses for the refresh layout.
 */
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface j extends RefreshLayout {
}
