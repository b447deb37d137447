/*
 * Fetches the wallet records once when the screen opens and shows them in a list grouped by
 * calendar month. The reply goes through show, which rebuilds the rows list the adapter was given.
 * Before each run of records from one month it puts a made-up title row, and it adds each record's
 * money to that title's in or out total, as isOut decides. When no rows come back, the empty view
 * shows instead of the list.
 */
package com.altarel.im.chat.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.bean.TransferRecord;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * The wallet records, newest first, under a title row per month with the month's money in and out.
 */
public class TransferRecordActivity extends BaseActivity {
    /**
     * The adapter holds this same list, so show edits it in place and then notifies the adapter
     * instead of handing it a new list.
     */
    private final List<TransferRecord.PageDataBean> rows = new ArrayList<>();
    private TransferRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_record);
        // The layout brings its own title row with a back arrow, so the action bar is hidden.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.transfer_records);
        RecyclerView list = findViewById(R.id.record_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TransferRecordAdapter(this, rows);
        list.setAdapter(adapter);
        // The request sends no parameters of its own; a failed check or a network error leaves the
        // list as it was built, with no rows.
        HttpClient.request()
                .url(appConfig.getConfig().transferRecordsUrl)
                .params(new HashMap<>())
                .build()
                .execute(new JsonCallback<TransferRecord>(TransferRecord.class) {
                    @Override
                    public void onResponse(ApiResponse<TransferRecord> response) {
                        if (ResponseChecker.checkSuccess(context, response)) {
                            show(response.getData().getPageData());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    /** Puts a title row before each month's records (the server sends them newest first). */
    private void show(List<TransferRecord.PageDataBean> records) {
        // Clearing first makes a repeated call replace the rows instead of adding to them.
        rows.clear();
        TransferRecord.PageDataBean title = null;
        int titleKey = -1;
        Calendar calendar = Calendar.getInstance();
        for (TransferRecord.PageDataBean record : records) {
            calendar.setTimeInMillis(record.getTime());
            // Gives one number per calendar month, e.g. March 2024 gives 2024 * 12 + 2 = 24290, so
            // the same month of different years never matches.
            int key = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
            // A new title starts whenever the month differs from the previous record's, so a month
            // that shows up again after another month gets a second title.
            if (title == null || key != titleKey) {
                title = new TransferRecord.PageDataBean();
                title.setTitle(true);
                // Calendar months count from 0, so 1 is added for display.
                title.setMonth(calendar.get(Calendar.MONTH) + 1);
                // The title takes the time of the first record of its run.
                title.setTime(record.getTime());
                titleKey = key;
                rows.add(title);
            }
            // Any type not listed in isOut counts as money in, so unknown types add to the in
            // total.
            if (isOut(record.getType())) {
                title.setTotalOutMoney(title.getTotalOutMoney() + record.getMoney());
            } else {
                title.setTotalInMoney(title.getTotalInMoney() + record.getMoney());
            }
            rows.add(record);
        }
        // The empty view shows only when the reply had no records at all.
        findViewById(R.id.record_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /** The types the records list shows as money out. */
    private static boolean isOut(int type) {
        return type == 1 || type == 2 || type == 3 || type == 4 || type == 7 || type == 10 || type == 12;
    }
}
