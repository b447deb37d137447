/*
 * Stand-in for the PullToRefresh library's list (com.handmark.pulltorefresh.library; not the real
 * one): a ListView whose first row is the "pull to refresh" header, so item clicks heard through
 * this view count that header as position 0.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        TextView header = new TextView(context);
        header.setText("↓");
        header.setTextSize(10);
        header.setPadding(0, 4, 0, 4);
        header.setGravity(android.view.Gravity.CENTER);
        list.addHeaderView(header, null, false);
        return list;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
