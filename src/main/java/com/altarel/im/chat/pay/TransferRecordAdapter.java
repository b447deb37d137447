/*
 * Shows a flat list of transfer records in a RecyclerView, where entries flagged as titles become
 * month header rows and the rest become transaction rows. getItemViewType reads each entry's
 * isTitle flag, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * passes the shared records list to that holder. Header rows show a month label and the month's
 * incoming and outgoing totals. Transaction rows show the description, status, date and a signed,
 * coloured amount, and hide their divider when the next entry is a header or the list ends.
 */
package com.altarel.im.chat.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.bean.TransferRecord;
import com.altarel.im.chat.ui.base.BaseViewHolder;
import com.altarel.im.chat.util.DateFormatter;
import com.altarel.im.chat.util.MoneyFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TransferRecordAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; TYPE_TITLE
     * selects the month header layout, anything else the transaction layout.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_TITLE = 1;
    /**
     * Backing list read by both holders; the constructor keeps the caller's reference, so the
     * adapter and its caller share the same list object.
     */
    private List<TransferRecord.PageDataBean> records;
    private List<View> headerViews;
    private Context context;

    public TransferRecordAdapter(Context context, List<TransferRecord.PageDataBean> records) {
        this.context = context;
        this.records = records;
        this.headerViews = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        View view = null;
        if (viewType == TYPE_TITLE) {
            view = LayoutInflater.from(context).inflate(R.layout.transter_head, parent, false);
            viewHolder = new TitleHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.transter_adapter, parent, false);
            viewHolder = new TransferItemHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than the view type; both holders index into the
        // same records list.
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).bindItem(records, position);
        } else if (holder instanceof TransferItemHolder) {
            ((TransferItemHolder) holder).bindItem(records, position - headerViews.size());
        }
    }

    @Override
    public int getItemCount() {
        // Headers are entries of records themselves, so the row count is just the list size.
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry decides its own row type, e.g. a list of [title, item, item] yields types 1,
        // 0, 0.
        if (records.get(position).isTitle()) {
            return TYPE_TITLE;
        }
        return TYPE_ITEM;
    }

    class TitleHolder extends BaseViewHolder {
        TextView monthText;
        TextView totalOutText;
        TextView totalInText;

        public TitleHolder(View view) {
            super(view);
            monthText = view.findViewById(R.id.tv_month);
            totalOutText = view.findViewById(R.id.tv_to_sum);
            totalInText = view.findViewById(R.id.tv_in_sum);
        }

        public void bindItem(List<TransferRecord.PageDataBean> list, int position) {
            TransferRecord.PageDataBean monthData = list.get(position);
            int month = list.get(position).getMonth();
            Calendar now = Calendar.getInstance();
            Calendar at = Calendar.getInstance();
            // The record's own timestamp supplies the year to compare, since getMonth holds only
            // the month number.
            at.setTimeInMillis(monthData.getTime());
            //Calendar 的月份从0开始,所以减去1；同月也须同年
            if (month - 1 == now.get(Calendar.MONTH) && at.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                monthText.setText(MyApplication.getInstance().getString(R.string.this_month));
            } else {
                // Any other month uses the formatted month string with the 1-based month, e.g. a
                // March record from an earlier year passes 3.
                monthText.setText(MyApplication.getInstance().getString(R.string.month, month));
            }
            // The monthly totals come from the header entry itself, not from summing the item rows
            // below it.
            String totalIn = MoneyFormatter.format(monthData.getTotalInMoney());
            String totalOut = MoneyFormatter.format(monthData.getTotalOutMoney());
            totalInText.setText(totalIn);
            totalOutText.setText(totalOut);
        }
    }

    class TransferItemHolder extends BaseViewHolder {
        public TextView balanceText;
        public TextView receiptText;
        public TextView dateText;
        public TextView titleText;
        public View divider;

        public TransferItemHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.tv_date);
            balanceText = view.findViewById(R.id.tv_balance);
            receiptText = view.findViewById(R.id.tv_receipt);
            titleText = view.findViewById(R.id.tv_title_transfer);
            divider = view.findViewById(R.id.view);
        }

        public void bindItem(List<TransferRecord.PageDataBean> list, int position) {
            titleText.setText(list.get(position).getDesc());
            // Status 1 shows the success string; any other status value shows the failure string.
            receiptText.setText(list.get(position).getStatus() == 1 ? MyApplication.getInstance().getResources().getString(R.string.jiao_yi_c_g) : MyApplication.getInstance().getResources().getString(R.string.jiao_yi_s_b));
            dateText.setText(DateFormatter.formatDate(list.get(position).getTime()));
            //这些类型以消费颜色显示为负数,其余显示为正数
            int type = list.get(position).getType();
            // Example: type 3 shows as "-" plus the amount in the consumption colour, while type 5
            // shows as "+" plus the amount in the other colour.
            if (type == 1 || type == 2 || type == 3 || type == 4 || type == 7 || type == 10 || type == 12) {
                balanceText.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.records_of_consumption));
                // The sign is joined to getMoney's string form directly, without going through
                // MoneyFormatter as the header totals do.
                balanceText.setText(String.valueOf("-"+list.get(position).getMoney()));
            } else {
                balanceText.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.records));
                balanceText.setText(String.valueOf("+"+list.get(position).getMoney()));
            }
            // The divider is hidden on the last row and on a row directly above a month header, so
            // no separator sits over a header; the bounds check must run first or get(position +
            // 1) would go past the end.
            if (position == records.size() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                TransferRecord.PageDataBean nextBean = records.get(position + 1);
                if (nextBean.isTitle()) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
