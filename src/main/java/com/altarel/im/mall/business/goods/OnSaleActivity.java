/*
 * Lists the current shop's goods page by page: either those on sale or those taken off sale, as
 * saleState picks, so OffSaleActivity reuses the whole screen by overriding that one method.
 * onCreate wires a CheckableGoodsList into a PagingHelper with this activity as the loader, and
 * onResume refreshes the pager. loadPage posts the sale state and the paging values to the goods
 * list URL and turns each ProductSummary into a list item.
 */
package com.altarel.im.mall.business.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.helper.PagingHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.ProductSummary;
import com.altarel.im.mall.business.publish.PublishGoodsActivity;
import com.altarel.im.mall.buyer.goods.GoodsDetailActivity;
import com.altarel.im.mall.view.CheckableGoodsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The shop's goods on sale, page by page; a row opens the goods, its edit button the publish
 * screen in edit mode.
 */
public class OnSaleActivity extends BaseActivity implements PagingHelper.PageLoader<CheckableGoodsList.GoodsItem> {
    /**
     * Created along with the activity; its loader and views must be set in onCreate before
     * onResume calls refresh.
     */
    private final PagingHelper<CheckableGoodsList.GoodsItem> pager = new PagingHelper<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, OnSaleActivity.class));
    }

    /** 1: the goods on sale; 0: those taken off sale. */
    protected int saleState() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_sale_goods);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(saleState() == 1 ? R.string.mall_in_stock : R.string.mall_take_off);
        CheckableGoodsList list = findViewById(R.id.goods_list);
        // Both listeners pass only the goods id. The edit button hands that id to the publish
        // screen.
        list.setOnItemClickListener(item -> GoodsDetailActivity.start(context, item.itemId));
        list.setOnItemEditClickListener((item, position) -> PublishGoodsActivity.start(context, item.itemId));
        // Loader, paging view and recycler view are all set here, before the first refresh, which
        // runs in onResume after onCreate.
        pager.setLoader(this);
        pager.setPagingView(list);
        pager.attachRecyclerView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume fetches fresh data after returning from the detail or publish
        // screen.
        pager.refresh();
    }

    @Override
    public void loadPage(int pageIndex, int pageSize, PagingHelper.PageCallback<CheckableGoodsList.GoodsItem> callback) {
        Map<String, String> params = new HashMap<>();
        // isSale carries saleState(), which is 1 here and 0 in OffSaleActivity, so the same
        // request serves both screens.
        params.put("isSale", String.valueOf(saleState()));
        // The pager supplies the page index and size; both are sent as decimal text.
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        HttpClient.request().url(appConfig.getConfig().myGoodsListUrl).params(params).build()
                .execute(new JsonListCallback<ProductSummary>(ProductSummary.class) {
                    @Override
                    public void onResponse(ListResponse<ProductSummary> response) {
                        // Only a response that checks as successful is turned into items.
                        if (ResponseChecker.checkSuccess(context, response)) {
                            List<CheckableGoodsList.GoodsItem> items = new ArrayList<>();
                            for (ProductSummary goods : response.getData()) {
                                CheckableGoodsList.GoodsItem item = new CheckableGoodsList.GoodsItem();
                                item.itemId = goods.getProductId();
                                item.coverUrl = goods.getImageUrl();
                                item.title = goods.getTitle();
                                item.price = goods.getPrice();
                                // An empty or null sale count becomes 0; any other text must be a
                                // whole number, so "35" gives 35, while "1.5" makes Long.parseLong
                                // throw NumberFormatException.
                                item.quantity = TextUtils.isEmpty(goods.getSaleCount()) ? 0 : Long.parseLong(goods.getSaleCount());
                                items.add(item);
                            }
                            // The items go to the pager in server order, and an empty page is
                            // passed on as well.
                            callback.onPageLoaded(items);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed request shows the network error toast.
                        ToastUtil.showNetworkError(context);
                    }
                });
    }
}
