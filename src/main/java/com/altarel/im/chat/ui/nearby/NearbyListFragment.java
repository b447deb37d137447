/*
 * Keeps a list of text rows, one per nearby user returned by the server, each built from the
 * nickname and distance. filter stores the sex filter and, once the list view exists, requests the
 * nearby-user endpoint with the access token and that filter. On the first init, onInit creates
 * the adapter and runs the first request with whatever filter was stored before. Each successful
 * response replaces all rows.
 */
package com.altarel.im.chat.ui.nearby;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseFragment;
import com.altarel.im.chat.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The users near the signed-in user, nearest first, as the server finds them.
 */
public class NearbyListFragment extends BaseFragment {
    /**
     * The adapter wraps this list directly, so it is cleared and refilled in place before
     * notifying.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Empty by default, so the first load asks with an empty filter unless filter was called
     * earlier.
     */
    private String sex = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nearby_list;
    }

    @Override
    protected void onInit(Bundle savedInstanceState, boolean isInit) {
        if (isInit) {
            adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows);
            ((ListView) findViewById(R.id.nearby_list)).setAdapter(adapter);
            filter(sex);
        }
    }

    /** Shows everyone ("") or only men ("1") or women ("0"); before the view exists it is kept for the first load. */
    public void filter(String sex) {
        this.sex = sex;
        if (adapter == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("sex", sex);
        HttpClient.request().url(appConfig.getConfig().nearbyUserUrl).params(params).build()
                .execute(new JsonListCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onResponse(ListResponse<JSONObject> response) {
                        // The response can land after the fragment is detached; isAdded guards
                        // getString and the context, which need an attached fragment.
                        if (isAdded() && ResponseChecker.checkSuccess(getContext(), response)) {
                            rows.clear();
                            for (JSONObject user : response.getData()) {
                                // Distance is read as a double and handed to the row format string
                                // along with the nickname.
                                rows.add(getString(R.string.nearby_row, user.getString("nickName"), user.getDoubleValue("distance")));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (isAdded()) {
                            ToastUtil.showNetworkError(getContext());
                        }
                    }
                });
    }
}
