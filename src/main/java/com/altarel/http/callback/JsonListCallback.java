package com.altarel.http.callback;

import com.altarel.http.result.ListResponse;

/**
 * A reply {@code {resultCode, resultMsg, data: [...]}} whose data is a list of T.
 */
public abstract class JsonListCallback<T> extends Callback<ListResponse<T>> {
    public JsonListCallback(Class<T> itemClass) {
        // The item class fills ListResponse's type argument, so data reads as List<T>.
        super(ListResponse.class, itemClass);
    }
}
