package com.altarel.http.callback;

import com.altarel.http.result.ListResponse;

/**
 * A reply {@code {resultCode, resultMsg, data: [...]}} whose data is a list of T.
 */
public abstract class JsonCallback2<T> extends Callback<ListResponse<T>> {
    public JsonCallback2(Class<T> itemClass) {
        super(ListResponse.class, itemClass);
    }
}
