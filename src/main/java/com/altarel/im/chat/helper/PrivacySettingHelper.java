/*
 * Saves and loads the signed-in user's PrivacySetting as JSON in preferences, one entry per user
 * id.
 */
package com.altarel.im.chat.helper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.altarel.im.chat.bean.PrivacySetting;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.util.PreferenceUtil;

/**
 * Keeps the signed-in user's privacy settings on the device.
 */
public class PrivacySettingHelper {
    /**
     * For user 42 the key is privacySetting42, so accounts on one device keep separate settings.
     */
    private static String key(Context context) {
        return "privacySetting" + ApiConfig.getInstance(context).getSelf().getUserId();
    }

    /** The stored settings, or empty ones. */
    public static PrivacySetting getPrivacySetting(Context context) {
        String json = PreferenceUtil.getString(context, key(context));
        // With no stored JSON, a new default object is returned.
        return json == null ? new PrivacySetting() : JSON.parseObject(json, PrivacySetting.class);
    }

    public static void savePrivacySetting(Context context, PrivacySetting setting) {
        PreferenceUtil.put(context, key(context), JSON.toJSONString(setting));
    }
}
