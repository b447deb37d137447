/*
 * Sends each request as a form POST through one shared OkHttp client and hands the outcome to a
 * Callback on the main thread. A chain starts at request(), collects the url and parameters in a
 * Builder, and build() merges them with the static default parameters into a RequestCall.
 * execute() enqueues the call; on OkHttp's worker thread the status is checked and the callback
 * parses the body, and only the final onResponse or onError is posted to the main looper. The
 * default parameters are shared static state, so setDefaultParam changes what every later build()
 * sends.
 */
package com.altarel.http;

import android.os.Handler;
import android.os.Looper;

import com.altarel.http.callback.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP entry: {@code HttpClient.request().url(u).params(map).build().execute(callback)}.
 * Parameters go as a form POST; the reply or the failure reaches the callback on the main thread.
 */
public class HttpClient {
    /**
     * One client serves all calls, so they share its timeouts: 15 s to connect and 30 s between
     * reads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Sent with every request that does not name the key itself (the signed-in user's token). */
    private static final Map<String, String> defaultParams = new HashMap<>();

    public static Builder request() {
        return new Builder();
    }

    /**
     * A null value deletes the key, so later requests stop sending it; a RequestCall already built
     * keeps what it merged.
     */
    public static void setDefaultParam(String key, String value) {
        if (value == null) {
            defaultParams.remove(key);
        } else {
            defaultParams.put(key, value);
        }
    }

    public static class Builder {
        private String url;
        private final Map<String, String> params = new HashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public RequestCall build() {
            // Defaults go in first and the request's own params over them, so a key in both takes
            // the request's value: defaults {token: a} with params {token: b, page: 1} send
            // token=b and page=1.
            Map<String, String> all = new HashMap<>(defaultParams);
            all.putAll(params);
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : all.entrySet()) {
                // Entries with a null key or value are dropped, not sent.
                if (e.getKey() != null && e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
            return new RequestCall(new Request.Builder().url(url).post(form.build()).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public <R> void execute(Callback<R> callback) {
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mainHandler.post(() -> callback.onError(call, e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    R result;
                    try {
                        // A non-2xx status becomes an IOException such as "HTTP 404" and takes the
                        // same onError path as a parse failure.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        result = callback.parse(response.body().string());
                    } catch (Exception e) {
                        mainHandler.post(() -> callback.onError(call, e));
                        return;
                    } finally {
                        // Runs on every path; the body has already been read into a string, so
                        // parsing does not depend on the open response.
                        response.close();
                    }
                    // Reached only after a successful parse, because the catch posts onError and
                    // returns.
                    mainHandler.post(() -> callback.onResponse(result));
                }
            });
        }
    }
}
