package com.altarel.http.callback;

import com.altarel.http.result.ApiResponse;

/**
 * A reply {@code {resultCode, resultMsg, data}} whose data is a T.
 */
public abstract class JsonCallback<T> extends Callback<ApiResponse<T>> {
    public JsonCallback(Class<T> dataClass) {
        // The reply is read as ApiResponse<T>, so data comes out typed.
        super(ApiResponse.class, dataClass);
    }
}
