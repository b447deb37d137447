/*
 * Opens a link in a WebView that fills the screen. start puts the link in the url extra that
 * onCreate loads, and getUrlParams separately splits a link's query into a map.
 */
package com.altarel.im.chat.ui.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.altarel.im.chat.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a web page (the link of the "url" extra).
 */
public class WebViewActivity extends BaseActivity {
    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is built in code and is the whole content view, so no layout file is
        // involved.
        WebView web = new WebView(this);
        setContentView(web);
        web.loadUrl(getIntent().getStringExtra("url"));
    }

    /** The query parameters of the link; an empty map for no link. */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        Uri uri = Uri.parse(url);
        // A name repeated in the query keeps only its first value, because getQueryParameter
        // returns the first match: a=1&a=2 gives a=1.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
