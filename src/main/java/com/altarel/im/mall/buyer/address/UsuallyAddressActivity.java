/*
 * Lets the user pick one of their delivery addresses held by the server and returns it to the
 * caller as JSON. It starts for a result from an activity or a platform fragment and loads the
 * list once in onCreate, filling addresses and a parallel list of text rows. A tap serializes the
 * address at that position under the extra "address", and the caller reads it back with
 * parseAddress.
 */
package com.altarel.im.mall.buyer.address;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * The user's delivery addresses kept by the server; picking one returns it to the caller.
 */
public class UsuallyAddressActivity extends BaseActivity {
    private static final String EXTRA_ADDRESS = "address";

    private final List<Address> addresses = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void startForSelect(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, UsuallyAddressActivity.class), requestCode);
    }

    /**
     * Takes android.app.Fragment, so the result goes to that fragment's onActivityResult.
     */
    public static void startForSelect(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), UsuallyAddressActivity.class), requestCode);
    }

    public static Address parseAddress(Intent data) {
        // Builds a new Address from the JSON written when the user picked one. Call it only with a
        // RESULT_OK intent, the only kind that carries the extra.
        return JSON.parseObject(data.getStringExtra(EXTRA_ADDRESS), Address.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usually_address);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.mall_address_select);
        ListView list = findViewById(R.id.address_list);
        list.setEmptyView(findViewById(R.id.address_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The row position indexes addresses, because rows are added in the same order.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ADDRESS, JSON.toJSONString(addresses.get(position))));
            finish();
        });
        // Loaded once per creation, so the list doesn't refresh while this screen stays open.
        loadAddresses();
    }

    private void loadAddresses() {
        HttpClient.request().url(appConfig.getConfig().addressListUrl).params(new HashMap<>()).build()
                .execute(new JsonListCallback<Address>(Address.class) {
                    @Override
                    public void onResponse(ListResponse<Address> response) {
                        if (ResponseChecker.checkSuccess(context, response)) {
                            // Appends without clearing, which relies on a single load per
                            // creation.
                            addresses.addAll(response.getData());
                            for (Address address : addresses) {
                                // city holds the receiver, province the telephone, name the address.
                                adapter.add(address.getCity() + "  " + address.getProvince() + "\n" + address.getName());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed request leaves the list empty, so the empty view shows.
                        ToastUtil.showNetworkError(context);
                    }
                });
    }
}
