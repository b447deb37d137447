/*
 * Lets someone in a running call invite one more contact. start packs the call type, the room id
 * and the current members into the Intent. onCreate narrows the owner's contacts to single users
 * not yet in the meeting and lists their display names. A tap sends that one contact an invite
 * card and closes the screen.
 */
package com.altarel.im.chat.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Invites more friends into a running meeting: tapping a friend (one not in the meeting yet)
 * sends a meeting invite card (type 42) for the meeting's room.
 */
public class JitsiInviteActivity extends BaseActivity {
    /**
     * The member Set is copied into an ArrayList because Intent extras carry string lists, not
     * sets.
     */
    public static void start(Context context, int callType, String fromUserId, Set<String> members) {
        Intent intent = new Intent(context, JitsiInviteActivity.class);
        intent.putExtra("type", callType);
        intent.putExtra("fromuserid", fromUserId);
        intent.putExtra("members", new ArrayList<>(members));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_invite_to_meeting);
        String roomJid = getIntent().getStringExtra("fromuserid");
        // The members go back into a HashSet so each contains check in the loop below is a hash
        // lookup.
        Set<String> members = new HashSet<>(getIntent().getStringArrayListExtra("members"));
        // friends and names are filled in step, so the list row at position i is friends.get(i) in
        // the click listener.
        List<Friend> friends = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Friend friend : FriendManager.getInstance().getAllFriends(appConfig.getSelf().getUserId())) {
            // A room flag of 0 keeps only contacts that are not rooms, and current members are
            // skipped; getAllFriends has already dropped blacklisted contacts and public numbers.
            if (friend.getRoomFlag() == 0 && !members.contains(friend.getUserId())) {
                friends.add(friend);
                names.add(friend.getShowName());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> invite(friends.get(position), roomJid));
        setContentView(list);
    }

    /**
     * Builds a type-42 card whose object id is the room id and whose content is the inviter's
     * nickname. It gets a fresh dash-free UUID as packet id and is sent to the picked friend only.
     * The method then toasts and finishes, so each opening of the screen sends one invite.
     */
    private void invite(Friend friend, String roomJid) {
        ChatMessage card = new ChatMessage();
        card.setType(42);
        card.setObjectId(roomJid);
        card.setContent(appConfig.getSelf().getNickName());
        card.setFromUserId(appConfig.getSelf().getUserId());
        card.setFromUserName(appConfig.getSelf().getNickName());
        card.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        card.setTimeSend(TimeUtil.now());
        appConfig.sendChatMessage(friend.getUserId(), card);
        ToastUtil.showToast(this, getString(R.string.tip_invite_sent, friend.getShowName()));
        finish();
    }
}
