package com.altarel.im.chat.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altarel.im.R;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.ui.base.BaseActivity;

/**
 * The conversation with one friend (or room), titled with the friend's name. A product card handed
 * in by the mall comes as JSON under {@link #EXTRA_PRODUCT}.
 */
public class ChatActivity extends BaseActivity {
    public static final String EXTRA_FRIEND = "friend";
    public static final String EXTRA_PRODUCT = "product";

    private Friend friend;

    public static void start(Context context, Friend friend) {
        start(context, friend, null);
    }

    public static void start(Context context, Friend friend, String productJson) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_FRIEND, friend);
        intent.putExtra(EXTRA_PRODUCT, productJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        friend = (Friend) getIntent().getSerializableExtra(EXTRA_FRIEND);
        setTitle(friend.getShowName());
    }
}
