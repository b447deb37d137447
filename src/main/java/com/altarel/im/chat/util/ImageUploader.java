/*
 * Uploads local files in sequence. upload copies the path list; uploadNext then reads the next
 * file, sends it Base64-encoded along with its name, and on a good reply appends the returned URL
 * and calls itself again from the response callback. The count of collected URLs doubles as the
 * index of the next path, so the URLs come back in the order of the paths. A read error, an error
 * reply or a failed request ends the chain with one onFailure, and the URLs of earlier uploads are
 * not passed on.
 */
package com.altarel.im.chat.util;

import android.content.Context;
import android.util.Base64;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.im.chat.ui.base.ApiConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Uploads local files one after another to the server's upload request and hands back their URLs
 * in the same order.
 */
public class ImageUploader {

    public static void upload(Context context, List<String> localPaths, UploadCallback callback) {
        String url = ApiConfig.getInstance(context).getServerAddress() + "/api/upload";
        // The paths are copied so that the caller's list cannot change while the chain runs; with
        // an empty list the first check reports success at once, without any request.
        uploadNext(url, new ArrayList<>(localPaths), new ArrayList<>(), callback);
    }

    private static void uploadNext(String url, List<String> paths, List<String> urls, UploadCallback callback) {
        // The chain ends when every path has a URL: with three paths, the fourth call finds 3 == 3
        // and reports.
        if (urls.size() == paths.size()) {
            callback.onSuccess(urls);
            return;
        }
        File file = new File(paths.get(urls.size()));
        Map<String, String> params = new HashMap<>();
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the file, and the loop stops on any result that is not
            // above zero.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            // NO_WRAP keeps the Base64 text on a single line inside the form parameter.
            params.put("file", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            callback.onFailure();
            return;
        }
        params.put("name", file.getName());
        HttpClient.request().url(url).params(params).build().execute(new JsonCallback<String>(String.class) {
            @Override
            public void onResponse(ApiResponse<String> response) {
                // Only result code 1 with non-null data counts as success; anything else stops the
                // chain.
                if (response.getResultCode() != 1 || response.getData() == null) {
                    callback.onFailure();
                    return;
                }
                urls.add(response.getData());
                uploadNext(url, paths, urls, callback);
            }

            @Override
            public void onError(Call call, Exception e) {
                callback.onFailure();
            }
        });
    }

    /** Uploads one file; the callback gets its URL in {@link UploadCallback#onSuccess(String)}. */
    public static void upload(Context context, String localPath, UploadCallback callback) {
        upload(context, Collections.singletonList(localPath), callback);
    }

    public interface UploadCallback {
        /** The URLs, in the order of the paths given. */
        default void onSuccess(List<String> imageUrls) {
            // Callers that handle one file override only the String form; this list form passes on
            // the first URL.
            onSuccess(imageUrls.get(0));
        }

        /** The URL of a single file. */
        default void onSuccess(String imageUrl) {
        }

        void onFailure();
    }
}
