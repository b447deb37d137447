/*
 * Drives HttpClient requests against the local ApiServer and records each callback's result in the
 * shared outcome list. Tests read that list by index after TestServers.waitFor has spun the main
 * looper until the expected count of entries arrives. Routes are registered on the server before
 * each request. Successful replies pass through ResponseChecker, error codes are checked for both
 * the code and the toast they raise, and a request to a port with nothing listening must reach
 * onError rather than onResponse.
 */
package com.altarel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.chat.bean.User;
import com.altarel.im.chat.ui.base.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import server.ApiServer;

/** The HTTP layer's success, error-code and network-failure paths, as the screens check them. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * Filled by callbacks in arrival order; each test waits for a size of 1 or 2 and reads fixed
     * indexes, so an extra or missing callback shows up as a timeout or as a wrong type at a cast.
     */
    private final List<Object> outcome = new ArrayList<>();

    /**
     * Builds a single-object callback: a reply that passes checkSuccess is stored whole, a failed
     * check stores the string "failed", and a transport error stores the exception, so each
     * invocation adds one entry.
     */
    private <T> JsonCallback<T> callback(Class<T> type) {
        return new JsonCallback<T>(type) {
            @Override
            public void onResponse(ApiResponse<T> response) {
                outcome.add(ResponseChecker.checkSuccess(RuntimeEnvironment.getApplication(), response) ? response : "failed");
            }

            @Override
            public void onError(Call call, Exception e) {
                outcome.add(e);
            }
        };
    }

    @Test
    public void successAndListRepliesAreParsed() throws Exception {
        ApiConfig session = TestServers.signIn();
        // Both routes are registered before either request; testSelf echoes the user the server
        // resolved for the request, testUsers returns the whole users table.
        TestServers.api.route("testUsers", req -> ApiServer.ok(TestServers.api.table("users")));
        TestServers.api.route("testSelf", req -> ApiServer.ok(req.user));
        HttpClient.request().url(session.getServerAddress() + "/api/testSelf").params(new HashMap<>()).build()
                .execute(callback(User.class));
        // Waits for the first entry only; if checkSuccess failed, that entry is the string and the
        // casts below throw ClassCastException.
        TestServers.waitFor(() -> outcome.size() == 1);
        // The token was added to the request by itself: the server knew the user.
        assertEquals("10001", ((User) ((ApiResponse<?>) outcome.get(0)).getData()).getUserId());

        HttpClient.request().url(session.getServerAddress() + "/api/testUsers").params(new HashMap<>()).build()
                .execute(new JsonListCallback<User>(User.class) {
                    @Override
                    public void onResponse(ListResponse<User> response) {
                        // An assertion failing here throws inside the callback, so nothing is
                        // added and the wait for size 2 ends in the timeout instead.
                        assertTrue(ResponseChecker.checkSuccess(RuntimeEnvironment.getApplication(), response));
                        // Index 1 is the second row of the users table in the order the server
                        // returns it.
                        outcome.add(response.getData().get(1).getNickName());
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        outcome.add(e);
                    }
                });
        TestServers.waitFor(() -> outcome.size() == 2);
        assertEquals("Bob", outcome.get(1));
    }

    @Test
    public void errorCodeIsShownAndChecked() throws Exception {
        ApiConfig session = TestServers.signIn();
        // The route answers with a failure carrying code 600103 and a message, which checkSuccess
        // is expected to show as a toast.
        TestServers.api.route("testRefuse", req -> ApiServer.fail(600103, "order cannot be paid"));
        HttpClient.request().url(session.getServerAddress() + "/api/testRefuse").params(new HashMap<>()).build()
                .execute(new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onResponse(ApiResponse<JSONObject> response) {
                        // Both checks run on the same response in this order, giving outcome
                        // [true, false]; the toast from checkSuccess is the one read afterwards.
                        outcome.add(ResponseChecker.checkError(response, 600103));
                        outcome.add(ResponseChecker.checkSuccess(RuntimeEnvironment.getApplication(), response));
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        outcome.add(e);
                    }
                });
        TestServers.waitFor(() -> outcome.size() == 2);
        assertEquals(true, outcome.get(0));
        assertEquals(false, outcome.get(1));
        assertEquals("order cannot be paid", ShadowToast.getTextOfLatestToast());
        // A null response is refused too, and its toast replaces the previous one with the app's
        // data_exception string.
        assertFalse(ResponseChecker.checkSuccess(RuntimeEnvironment.getApplication(), null));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.data_exception), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkFailureReachesOnError() throws Exception {
        int closedPort;
        // Binding port 0 lets the system pick a free port, and the try block closes the socket at
        // once, so nothing listens there when the request is made.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        HttpClient.request().url("http://127.0.0.1:" + closedPort + "/api/x").params(new HashMap<>()).build()
                .execute(callback(User.class));
        TestServers.waitFor(() -> outcome.size() == 1);
        // Only that onError ran is checked, not the exception's class.
        assertTrue(outcome.get(0) instanceof Exception);
    }
}
