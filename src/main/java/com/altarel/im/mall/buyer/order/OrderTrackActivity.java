/*
 * Shows the tracking screen for one shipped order. start() packs the order and shipment fields
 * into Intent extras, and onCreate reads them back into fields. initViews then fills the header:
 * the product picture, the expressId and expressNo values, a copy button and a three-step progress
 * bar. loadTrack then asks the server for tracking entries and passes them to TrackAdapter. Each
 * entry is a ShopProduct.ImageItem: its alt is shown as the event text and its url as the time.
 * The loading dialog opens before the request and is closed in both the success and the error
 * callback.
 */
package com.altarel.im.mall.buyer.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.util.ViewFinder;
import com.altarel.im.mall.bean.ShopProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class OrderTrackActivity extends BaseActivity {
    private ListView listView;
    private TrackAdapter adapter;
    private String orderId;
    private String expressNo;
    private String expressId;
    private int deliveryStatus;
    private String productPic;

    /**
     * The extra keys here must match the ones onCreate reads. The status key is the lowercase
     * "deliverystatus", so both sides must change together.
     */
    public static void start(Context context, String orderId, String expressNo, String expressId, int deliveryStatus, String productPic) {
        Intent starter = new Intent(context, OrderTrackActivity.class);
        starter.putExtra("orderId", orderId);
        starter.putExtra("expressNo", expressNo);
        starter.putExtra("expressId", expressId);
        starter.putExtra("deliverystatus", deliveryStatus);
        starter.putExtra("productPic", productPic);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_order_track);

        orderId = getIntent().getStringExtra("orderId");
        expressNo = getIntent().getStringExtra("expressNo");
        expressId = getIntent().getStringExtra("expressId");
        // A missing status extra defaults to 0, which lights only the first progress step.
        deliveryStatus = getIntent().getIntExtra("deliverystatus", 0);
        productPic = getIntent().getStringExtra("productPic");
        // The order matters: initViews reads the fields set above and creates the adapter, and the
        // response handler in loadTrack calls adapter.setItems. So loadTrack must run after
        // initViews.
        initTitleBar();
        initViews();
        loadTrack();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> onBackClick(v));
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.mall_order_track));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initViews() {
        listView = findViewById(R.id.lvOrderTrack);
        adapter = new TrackAdapter();
        listView.setAdapter(adapter);
        ImageView ivGoods = findViewById(R.id.ivGoods);
        // A null or empty picture skips the load, and the view keeps whatever image the layout
        // gives it.
        if (!TextUtils.isEmpty(productPic)) {
            ImageLoader.loadImage(context, productPic, ivGoods);
        }
        TextView tvName = findViewById(R.id.tvName);
        // The theme color is read once and reused for the name text and every progress step that
        // is lit.
        int color = ThemeManager.getInstance(context).getThemeColor();
        tvName.setTextColor(color);
        tvName.setText(expressId);
        TextView tvNumber = findViewById(R.id.tvNumber);
        tvNumber.setText(expressNo);
        TextView tvCopy = findViewById(R.id.tvCopy);
        tvCopy.setOnClickListener(v -> onCopyClick(v));
        // Highlight the delivery steps reached so far
        ImageViewCompat.setImageTintList(findViewById(R.id.ivDotSent), ColorStateList.valueOf(color));
        TextView tvSent = findViewById(R.id.tvSent);
        tvSent.setTextColor(color);
        // Any non-zero status lights the transit step, and only status 3 also lights the signed
        // step. For example, status 2 colors sent and transit, status 3 colors all three, and
        // status 0 colors only sent.
        if (deliveryStatus != 0) {
            ImageViewCompat.setImageTintList(findViewById(R.id.ivDotTransit), ColorStateList.valueOf(color));
            ViewCompat.setBackgroundTintList(findViewById(R.id.vLineTransit), ColorStateList.valueOf(color));
            TextView tvTransit = findViewById(R.id.tvTransit);
            tvTransit.setTextColor(color);
        }
        if (deliveryStatus == 3) {
            ImageViewCompat.setImageTintList(findViewById(R.id.ivDotSigned), ColorStateList.valueOf(color));
            ViewCompat.setBackgroundTintList(findViewById(R.id.vLineSigned), ColorStateList.valueOf(color));
            TextView tvSigned = findViewById(R.id.tvSigned);
            tvSigned.setTextColor(color);
        }
    }

    private void onCopyClick(View v) {
        // Puts expressNo on the clipboard as plain text labeled "number", then confirms with a
        // toast.
        ClipboardManager cmb = ContextCompat.getSystemService(context, ClipboardManager.class);
        cmb.setPrimaryClip(ClipData.newPlainText("number", expressNo));
        ToastUtil.show(context, R.string.copy_success);
    }

    private void loadTrack() {
        // Every path out of the request must dismiss this dialog, which is why both callbacks call
        // dismissLoading.
        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("expressNo", expressNo);
        HttpClient.request()
                .url(appConfig.getConfig().orderTrackUrl)
                .params(params)
                .build()
                .execute(new JsonListCallback<ShopProduct.ImageItem>(ShopProduct.ImageItem.class) {
                    @Override
                    public void onResponse(ListResponse<ShopProduct.ImageItem> obj) {
                        handleResponse(obj);
                    }

                    public void handleResponse(ListResponse<ShopProduct.ImageItem> resp) {
                        LoadingHelper.dismissLoading();
                        // Only a successful response replaces the adapter's items. Otherwise the
                        // list keeps what it had, which is empty on the first load.
                        if (ResponseChecker.checkSuccess(OrderTrackActivity.this.context, resp)) {
                            adapter.setItems(resp.getData());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showError(OrderTrackActivity.this.context);
                    }
                });
    }

    /**
     * Backs the tracking list. Row 0 gets the theme color and every other row is grey, and the
     * last row hides its connector line.
     */
    class TrackAdapter extends BaseAdapter {
        private List<ShopProduct.ImageItem> items = new ArrayList<>();

        public void setItems(List<ShopProduct.ImageItem> items) {
            // A null list is swapped for an empty one, so getCount and getView never meet null.
            // The list passed in is held as is, not copied.
            this.items = items == null ? new ArrayList<>() : items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, because entries carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when ListView has no recycled row to offer. Otherwise the old row is
            // rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.mall_item_order_track, parent, false);
            }

            View vLine = ViewFinder.find(convertView, R.id.vLine);
            ImageView ivDot = ViewFinder.find(convertView, R.id.ivDot);
            TextView tvResult = ViewFinder.find(convertView, R.id.tvOrderTrackResult);
            TextView tvTime = ViewFinder.find(convertView, R.id.tvOrderTrackTime);

            ShopProduct.ImageItem item = items.get(position);
            if (item != null) {
                tvResult.setText(item.getAlt());
                tvTime.setText(item.getUrl());
            }
            // Only the latest entry uses the theme color
            ThemeManager theme = ThemeManager.getInstance(convertView.getContext());
            int color;
            if (position == 0) {
                color = theme.getThemeColor();
            } else {
                // The color is set for every row, not just row 0, because a recycled row that was
                // once row 0 would otherwise keep the theme color.
                color = convertView.getResources().getColor(R.color.text_grey);
            }
            ImageViewCompat.setImageTintList(ivDot, ColorStateList.valueOf(color));
            tvResult.setTextColor(color);
            tvTime.setTextColor(color);
            // With 3 entries, rows 0 and 1 show the line and row 2 hides it. Visibility is set
            // both ways because rows are recycled.
            if (position == getCount() - 1) {
                vLine.setVisibility(View.GONE);
            } else {
                vLine.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
