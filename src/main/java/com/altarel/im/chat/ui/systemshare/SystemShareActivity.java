/*
 * The share helper fills one ChatMessage from the incoming share; when that helper returns true,
 * onCreate stops before building any list. Otherwise it lists the signed-in user's friends.
 * Picking one stamps the message with sender, a new packet id and send time, opens that friend's
 * chat, hands the message over through ChatActivity.pendingShare and closes.
 */
package com.altarel.im.chat.ui.systemshare;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.message.ChatActivity;
import com.altarel.im.chat.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What another app shares (text, image, video, file): the user picks the chat it goes to, and it
 * is sent there.
 */
public class SystemShareActivity extends BaseActivity {
    /**
     * The same instance is filled by the helper in onCreate and completed in shareTo.
     */
    private final ChatMessage message = new ChatMessage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_share_to);
        if (SystemShareHelper.handleShare(this, message)) {
            return;
        }
        List<Friend> friends = FriendManager.getInstance().getAllFriends(appConfig.getSelf().getUserId());
        List<String> names = new ArrayList<>();
        for (Friend friend : friends) {
            names.add(friend.getShowName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> shareTo(friends.get(position)));
        setContentView(list);
    }

    private void shareTo(Friend friend) {
        message.setFromUserId(appConfig.getSelf().getUserId());
        message.setFromUserName(appConfig.getSelf().getNickName());
        // A random UUID without its four dashes gives a 32-character hex packet id.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.now());
        message.setMySend(true);
        // A message with no content takes its file path as content.
        if (message.getContent() == null) {
            message.setContent(message.getFilePath());
        }
        ChatActivity.start(this, friend);
        ChatActivity.pendingShare = message;
        finish();
    }
}
