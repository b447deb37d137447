package com.altarel.im.chat.ui.tool;

import android.net.Uri;

import com.altarel.im.chat.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Web pages; here only its helper that reads a link's query parameters.
 */
public class WebViewActivity extends BaseActivity {
    /** The query parameters of the link; an empty map for no link. */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
