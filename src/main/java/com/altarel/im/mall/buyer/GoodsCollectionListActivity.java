/*
 * Lists the goods the user collected, one text row per item showing title and price, and opens the
 * goods' detail page on a tap. The list is fetched from the server on every onResume, so it
 * refreshes when the user returns from a detail page. goods and the adapter's rows are refilled
 * together in the same order, so a row's position indexes goods.
 */
package com.altarel.im.mall.buyer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.ProductSummary;
import com.altarel.im.mall.buyer.goods.GoodsDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * The goods the user collected; a tap opens the goods.
 */
public class GoodsCollectionListActivity extends BaseActivity {
    private final List<ProductSummary> goods = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, GoodsCollectionListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_collection_list);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.me_collected_goods);
        ListView list = findViewById(R.id.lvGoods);
        // The empty view shows until a successful response adds rows.
        list.setEmptyView(findViewById(R.id.tvEmpty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // The position indexes goods because the rows are added in the same order as goods.
        list.setOnItemClickListener((parent, view, position, id) ->
                GoodsDetailActivity.start(context, goods.get(position).getProductId()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        HttpClient.request().url(appConfig.getConfig().goodsCollectionListUrl).params(new HashMap<>()).build()
                .execute(new JsonListCallback<ProductSummary>(ProductSummary.class) {
                    @Override
                    public void onResponse(ListResponse<ProductSummary> response) {
                        // Only a successful response replaces the list; otherwise goods and rows
                        // stay as they were.
                        if (ResponseChecker.checkSuccess(context, response)) {
                            // goods and the rows are both cleared before refilling, so they stay
                            // the same length and order.
                            goods.clear();
                            goods.addAll(response.getData());
                            adapter.clear();
                            for (ProductSummary item : goods) {
                                // Each row is the title, three spaces, then the price.
                                adapter.add(item.getTitle() + "   " + item.getPrice());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure leaves the rows on screen unchanged.
                        ToastUtil.showNetworkError(context);
                    }
                });
    }
}
