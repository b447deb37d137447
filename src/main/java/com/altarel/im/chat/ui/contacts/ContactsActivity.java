/*
 * Lists the signed-in user's friends and groups as one text row each, read once from the friend
 * store in onCreate. Tapping a row opens the chat for that friend or group.
 */
package com.altarel.im.chat.ui.contacts;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.message.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's friends and groups; a row opens its chat.
 */
public class ContactsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.contacts);
        List<Friend> friends = FriendManager.getInstance().getAllFriends(appConfig.getSelf().getUserId());
        List<String> names = new ArrayList<>();
        for (Friend friend : friends) {
            // A nonzero room flag marks a group, whose name goes through the contacts_group format
            // string. Rows are added in the order of friends, so a row's position is also its
            // index in friends.
            names.add(friend.getRoomFlag() != 0 ? getString(R.string.contacts_group, friend.getShowName()) : friend.getShowName());
        }
        ListView list = new ListView(this);
        list.setId(R.id.contacts_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // Position maps straight to friends because names was built from it one to one.
        list.setOnItemClickListener((parent, view, position, id) -> ChatActivity.start(this, friends.get(position)));
        setContentView(list);
    }
}
