/*
 * Holds the session for the whole app as one instance per Application. load reads the user, access
 * token and server config from SharedPreferences into memory and sets the token as a default
 * parameter on HTTP requests. signIn posts the account and password from the app's resources,
 * saves the user and token and reloads; fetchConfig then saves the config and reloads again before
 * the listener hears the result. The server and IM addresses come from these preferences when set,
 * else from string resources.
 */
package com.altarel.im.chat.ui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.im.R;
import com.altarel.im.chat.bean.ConfigBean;
import com.altarel.im.chat.bean.User;
import com.altarel.im.chat.bean.UserStatus;
import com.altarel.im.chat.util.PreferenceUtil;
import com.altarel.im.mall.buyer.BuyerState;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.bean.message.NewFriendMessage;
import com.altarel.im.chat.xmpp.XmppManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The session: the signed-in user, the token and the server config, kept in SharedPreferences.
 * With none stored, {@link #signIn} signs in with the account that the app's settings name.
 */
public class ApiConfig {
    /**
     * The name of the preferences file that holds all the keys below.
     */
    private static final String PREFS = "session";
    /** Overrides the server address of the settings (res/values/settings.xml). */
    public static final String KEY_SERVER = "server_address";
    /** Overrides the IM server's host:port of the settings. */
    public static final String KEY_IM = "im_address";
    private static final String KEY_USER = "user";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_CONFIG = "config";

    /**
     * Replaced by getInstance whenever the application context changes.
     */
    private static ApiConfig instance;

    private final Context context;
    private final SharedPreferences prefs;
    private User self;
    private UserStatus selfStatus;
    private ConfigBean config;

    private ApiConfig(Context context) {
        // Keeps the application context, so the shared instance does not hold on to an activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        load();
    }

    public static synchronized ApiConfig getInstance(Context context) {
        // A new Application (as each test has) gets a new session object.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ApiConfig(context);
        }
        return instance;
    }

    private void load() {
        String user = prefs.getString(KEY_USER, null);
        // With no stored user, self is null, which isSignedIn reads as signed out.
        self = user == null ? null : JSON.parseObject(user, User.class);
        selfStatus = new UserStatus();
        // Null when no token is stored; the null still goes to the HTTP client's default param
        // below.
        selfStatus.accessToken = prefs.getString(KEY_TOKEN, null);
        String conf = prefs.getString(KEY_CONFIG, null);
        // A missing config becomes an empty ConfigBean, so getConfig has an object before the
        // first fetch.
        config = conf == null ? new ConfigBean() : JSON.parseObject(conf, ConfigBean.class);
        // Requests made after this carry the token; load runs after each save, so the param
        // follows the stored token.
        HttpClient.setDefaultParam("access_token", selfStatus.accessToken);
    }

    public User getSelf() {
        return self;
    }

    public UserStatus getSelfStatus() {
        return selfStatus;
    }

    /** Forgets the cart count shown to the user (the server keeps the cart). */
    public static void clearCart() {
        // Static; it touches only the shared count and leaves the stored session alone.
        BuyerState.cartCount = 0;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public ConfigBean.Privilege getPrivilege() {
        // Reads the config object from the latest load.
        return getConfig().privilege;
    }

    public boolean isSignedIn() {
        // A session counts only with a user, a non-empty token and a config whose popularApp is
        // set, so a sign-in whose config fetch failed runs again on the next open.
        return self != null && !TextUtils.isEmpty(selfStatus.accessToken) && config.popularApp != null;
    }

    public String getServerAddress() {
        // A stored override wins; otherwise the resource string is used.
        return prefs.getString(KEY_SERVER, context.getString(R.string.server_address));
    }

    public String getImAddress() {
        return prefs.getString(KEY_IM, context.getString(R.string.im_address));
    }

    /** Sends a one-to-one message over the IM connection. */
    public void sendChatMessage(String toUserId, ChatMessage message) {
        // Passes a null listener, so the outcome of the send is not reported.
        XmppManager.getInstance().sendChatMessage(toUserId, message, null);
    }

    /** Sends the new-friend message to toUserId over the IM connection. */
    public void sendNewFriendMessage(String toUserId, NewFriendMessage message) {
        // Needs a signed-in user, since it reads the user's own nick name.
        XmppManager.getInstance().sendChatMessage(toUserId, message.toChatMessage(getSelf().getNickName(), toUserId), null);
    }

    /**
     * Signs in with the settings' account, then fetches the config; tells the listener the outcome.
     */
    public void signIn(SignInListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("account", context.getString(R.string.login_account));
        params.put("password", context.getString(R.string.login_password));
        HttpClient.request()
                .url(getServerAddress() + "/user/login")
                .params(params)
                .build()
                .execute(new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onResponse(ApiResponse<JSONObject> result) {
                        // A code other than 1, or no data, fails the sign-in without touching the
                        // stored session.
                        if (result.getResultCode() != 1 || result.getData() == null) {
                            listener.onSignIn(false);
                            return;
                        }
                        // The reply's data is stored as a User and, separately, its accessToken
                        // string.
                        prefs.edit()
                                .putString(KEY_USER, JSON.toJSONString(result.getData().toJavaObject(User.class)))
                                .putString(KEY_TOKEN, result.getData().getString("accessToken"))
                                .apply();
                        // Reloading here sets the new token as the default param before the config
                        // request goes out.
                        load();
                        // The pay screens read this to send a user without a pay password to set one.
                        PreferenceUtil.putBoolean(context, "isPayPasswordSet" + self.getUserId(), result.getData().getBooleanValue("payPasswordSet"));
                        // The listener hears success only after the config step.
                        fetchConfig(listener);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        listener.onSignIn(false);
                    }
                });
    }

    private void fetchConfig(SignInListener listener) {
        HttpClient.request()
                .url(getServerAddress() + "/config")
                .params(new HashMap<>())
                .build()
                .execute(new JsonCallback<ConfigBean>(ConfigBean.class) {
                    @Override
                    public void onResponse(ApiResponse<ConfigBean> result) {
                        // Only code 1 with data is saved; otherwise the previous config stays.
                        boolean ok = result.getResultCode() == 1 && result.getData() != null;
                        if (ok) {
                            prefs.edit().putString(KEY_CONFIG, JSON.toJSONString(result.getData())).apply();
                            load();
                        }
                        // Called on success and failure alike, once per fetch.
                        listener.onSignIn(ok);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        listener.onSignIn(false);
                    }
                });
    }

    /**
     * Gets one call per signIn, true only when both the sign-in and the config request succeeded.
     */
    public interface SignInListener {
        void onSignIn(boolean success);
    }
}
