/*
 * PopupWindow holding a ListView backed by a LogisticAdapter that uses the simple spinner dropdown
 * row layout. Row clicks go to the listener passed to the constructor. setItems stores the list
 * and hands it to the adapter.
 */
package com.altarel.im.mall.view.logistic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.altarel.im.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerPopup<T> extends PopupWindow {
    private ListView listView;
    private LogisticAdapter adapter;
    private LayoutInflater inflater;
    private List<T> items = new ArrayList<>();
    private Context context;

    public SpinnerPopup(Context context, AdapterView.OnItemClickListener listener) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initView(listener);
    }

    public void setItems(List<T> items) {
        this.items = items;
        this.adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void initView(AdapterView.OnItemClickListener listener) {
        View view = inflater.inflate(R.layout.spinner_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable by default. LogisticSpinner turns this off before each time it shows the
        // popup.
        setFocusable(true);

        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        // A transparent background leaves only the inflated layout's own styling visible.
        setBackgroundDrawable(drawable);

        listView = view.findViewById(R.id.popup_listview);
        // The row layout must provide android.R.id.text1, which LogisticAdapter.getView looks up.
        adapter = new LogisticAdapter(context, R.layout.support_simple_spinner_dropdown_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
    }

}
