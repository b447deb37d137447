package com.altarel.http.callback;

import java.lang.reflect.Type;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;

import okhttp3.Call;

/**
 * A reply handler: parses the body into R off the main thread, then hears R or the failure on it.
 */
public abstract class Callback<R> {
    private final Type type;

    protected Callback(Class<?> envelope, Class<?> dataClass) {
        // Builds the type envelope<dataClass>, e.g. ApiResponse<User>, so fastjson fills the
        // generic data field.
        this.type = new ParameterizedTypeImpl(new Type[]{dataClass}, null, envelope);
    }

    /**
     * Called on the HTTP thread. Anything thrown here reaches onError.
     */
    public R parse(String body) {
        return JSON.parseObject(body, type);
    }

    public abstract void onResponse(R response);

    public abstract void onError(Call call, Exception e);
}
