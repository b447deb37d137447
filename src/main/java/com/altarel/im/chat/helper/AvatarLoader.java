package com.altarel.im.chat.helper;

import android.widget.ImageView;

import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.bumptech.glide.Glide;

/**
 * Shows a user's avatar, fetched from the server by user id; the default avatar while it loads or
 * when there is none.
 */
public class AvatarLoader {
    private static final AvatarLoader instance = new AvatarLoader();

    public static AvatarLoader getInstance() {
        return instance;
    }

    /**
     * For user "42" this gives "<server>/avatar/t/42.jpg" with a thumbnail, and
     * "<server>/avatar/o/42.jpg" without one.
     */
    public static String getAvatarUrl(String userId, boolean thumbnail) {
        return ApiConfig.getInstance(MyApplication.getInstance()).getServerAddress()
                + "/avatar/" + (thumbnail ? "t/" : "o/") + userId + ".jpg";
    }

    /** The user id of a conference identity (userId@example.com), or null. */
    public static String getUserIdFromEmail(String email) {
        if (email == null || !email.contains("@")) {
            return null;
        }
        return email.substring(0, email.indexOf('@'));
    }

    /** The name describes the picture; the avatar is found by the user id. */
    public void displayAvatar(String name, String userId, ImageView imageView, boolean thumbnail) {
        imageView.setContentDescription(name);
        // The same drawable is used while loading and on error, so a user without an avatar looks
        // the same as one still loading.
        Glide.with(imageView.getContext()).load(getAvatarUrl(userId, thumbnail))
                .placeholder(R.drawable.avatar_normal).error(R.drawable.avatar_normal).into(imageView);
    }
}
