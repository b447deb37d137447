/*
 * Sends a chat settings payload to the server without waiting on the outcome. It builds a
 * parameter map holding the current user's access token and the given content, and posts it to the
 * configured chat settings URL. Both the response and any error are ignored.
 */
package com.altarel.im.chat.ui.message;

import com.altarel.im.MyApplication;
import com.altarel.im.chat.ui.base.ApiConfig;

import java.util.HashMap;
import java.util.Map;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;

import okhttp3.Call;

public class ChatSettingsApi {
    public static void submitPayload(String content) {
        Map<String, String> params = new HashMap<>();
        // The token is read from the app-wide ApiConfig on every call, so it reflects whichever
        // user is signed in at that moment.
        params.put("access_token", ApiConfig.getInstance(MyApplication.getInstance()).getSelfStatus().accessToken);
        params.put("", content);
        HttpClient.request().url(ApiConfig.getInstance(MyApplication.getInstance()).getConfig().chatSettingsUrl).params(params).build().execute(new JsonCallback<Void>(Void.class) {
            // Both callbacks are empty, so callers get no signal of success or failure.
            @Override
            public void onResponse(ApiResponse<Void> response) {
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }
}
