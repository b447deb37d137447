/*
 * Stand-in for SmartRefreshLayout 1.x (not the real library): the refresh-layout type the app's
 * refresh listeners receive.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * Declares nothing here, unlike the library's interface, which declares the layout's calls.
 */
public interface RefreshLayout {
}
