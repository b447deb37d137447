/*
 * Shows a user card for the userId extra, looked up among the signed-in user's friends. The name
 * is the friend's display name or, for a non-friend, the id itself, and the avatar is loaded by
 * that name and id. The start helper packs the userId and a fromType into the intent.
 */
package com.altarel.im.chat.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.message.ChatActivity;

/** A user's card: avatar, name and id; a friend can be messaged from here. */
public class BasicInfoActivity extends BaseActivity {
    public static void start(Context context, String userId, int fromType) {
        Intent intent = new Intent(context, BasicInfoActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("fromType", fromType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_info);
        String userId = getIntent().getStringExtra("userId");
        Friend friend = FriendManager.getInstance().getFriend(appConfig.getSelf().getUserId(), userId);
        String name = friend == null ? userId : friend.getShowName();
        ((TextView) findViewById(R.id.tvName)).setText(name);
        ((TextView) findViewById(R.id.tvId)).setText(userId);
        AvatarLoader.getInstance().displayAvatar(name, userId, findViewById(R.id.ivHead), false);
        // For a non-friend the chat button is disabled, so its click listener, which would pass a
        // null friend, cannot fire from a tap.
        findViewById(R.id.btnChat).setEnabled(friend != null);
        findViewById(R.id.btnChat).setOnClickListener(v -> ChatActivity.start(this, friend));
    }
}
