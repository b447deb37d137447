/*
 * Sends the trimmed text of the search box as a nickname query to the user-search endpoint when
 * the button is pressed, and lists the nicknames of the returned users. Rows are plain text with
 * no tap action, and each successful response replaces the previous rows.
 */
package com.altarel.im.chat.ui.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.bean.User;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Finds users by nickname or phone number.
 */
public class UserSearchActivity extends BaseActivity {
    /**
     * The adapter wraps this list, so it is changed in place and then notified.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        setTitle(R.string.add_friends);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        ((ListView) findViewById(R.id.user_search_list)).setAdapter(adapter);
        findViewById(R.id.user_search_btn).setOnClickListener(v -> search());
    }

    private void search() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        // Page index 0 with page size 20 asks for one page of at most 20 users; nothing asks for
        // later pages.
        params.put("pageIndex", "0");
        params.put("pageSize", "20");
        // An empty box still sends a request, with an empty nickname.
        params.put("nickname", ((EditText) findViewById(R.id.user_search_et)).getText().toString().trim());
        params.put("active", "0");
        HttpClient.request().url(appConfig.getConfig().userSearchUrl).params(params).build()
                .execute(new JsonListCallback<User>(User.class) {
                    @Override
                    public void onResponse(ListResponse<User> response) {
                        // A failed check keeps the old rows shown.
                        if (ResponseChecker.checkSuccess(context, response)) {
                            names.clear();
                            for (User user : response.getData()) {
                                names.add(user.getNickName());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network error leaves the list as it was and only shows a toast.
                        ToastUtil.showNetworkError(context);
                    }
                });
    }
}
