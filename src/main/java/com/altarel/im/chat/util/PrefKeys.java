package com.altarel.im.chat.util;

import com.altarel.im.R;

/** Preference keys and what stands for a user who hides their identity in calls. */
public class PrefKeys {
    /** 1 when the user hides their name and avatar in calls. */
    public static final String KEY_HIDE_IDENTITY = "hide_identity";
    /**
     * A fixed string, not a resource, so it reads the same in every language.
     */
    public static final String HIDDEN_NAME = "Anonymous";
    /**
     * Shown in place of the user's own avatar.
     */
    public static final int HIDDEN_AVATAR = R.drawable.avatar_normal;
}
