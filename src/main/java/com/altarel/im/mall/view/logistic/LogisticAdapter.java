/*
 * List adapter that shows each item's toString in the android.R.id.text1 TextView of an inflated
 * row layout. setItems keeps the given list reference and refreshes attached views. A holder
 * stored in each row's tag saves the lookup when rows are recycled.
 */
package com.altarel.im.mall.view.logistic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LogisticAdapter<T> extends BaseAdapter {
    private List<T> items = new ArrayList<>();
    protected Context context;
    protected LayoutInflater inflater;
    protected int layoutRes;

    public LogisticAdapter(Context context, int layoutRes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent ignores the layout params declared on the row's root
            // element.
            convertView = inflater.inflate(layoutRes, null);
            holder = new ViewHolder();
            // The row layout must contain a TextView with id text1; otherwise the holder's view is
            // null and setText fails.
            holder.textView = convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(getItem(position).toString());
        return convertView;
    }

    private class ViewHolder {
        private TextView textView;
    }
}
