/*
 * Lets the user tick friends for an audio meeting. onCreate fills the list with friends that are
 * not groups. The start button sends each ticked friend an invite message of type 42 carrying the
 * user's id and nickname, then opens the meeting with the user's id and closes the screen. The
 * friends field and the list rows share positions, which is how a ticked row maps back to its
 * friend.
 */
package com.altarel.im.chat.ui.groupchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.call.JitsiAudioMeetActivity;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Picks friends for a meeting: each picked friend gets a meeting invite card (type 42) and the
 * meeting (an audio meeting in the user's own room) opens.
 */
public class SelectContactsActivity extends BaseActivity {
    /**
     * Non-group friends only, in row order, so index i here is row i of the list.
     */
    private final List<Friend> friends = new ArrayList<>();
    private ListView list;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SelectContactsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_contacts);
        setTitle(R.string.meeting);
        List<String> names = new ArrayList<>();
        for (Friend friend : FriendManager.getInstance().getAllFriends(appConfig.getSelf().getUserId())) {
            // A room flag of zero means a single user; groups are left out of the pick.
            if (friend.getRoomFlag() == 0) {
                friends.add(friend);
                names.add(friend.getShowName());
            }
        }
        list = findViewById(R.id.contacts_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.contacts_start).setOnClickListener(v -> startMeeting());
    }

    private void startMeeting() {
        String selfId = appConfig.getSelf().getUserId();
        // Positions that were never touched are absent and read as false, so they send nothing,
        // the same as unticked rows.
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < friends.size(); i++) {
            if (checked.get(i)) {
                ChatMessage card = new ChatMessage();
                card.setType(42);
                card.setObjectId(selfId);
                card.setContent(appConfig.getSelf().getNickName());
                card.setFromUserId(selfId);
                card.setFromUserName(appConfig.getSelf().getNickName());
                // A random UUID with its four dashes removed gives each invite its own
                // 32-character packet id.
                card.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
                card.setTimeSend(TimeUtil.now());
                appConfig.sendChatMessage(friends.get(i).getUserId(), card);
            }
        }
        // This runs even when no row is ticked, so the meeting can open with no invites sent.
        JitsiAudioMeetActivity.startCall(this, selfId, selfId, 3);
        finish();
    }
}
