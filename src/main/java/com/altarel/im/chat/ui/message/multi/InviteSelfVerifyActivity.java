/*
 * Shows a group invitation on the basic-info layout: the title is the room name, the name line is
 * a formatted sentence naming the inviter and the room, and the id line holds the inviter's note.
 * The start helper packs the room id, room name, inviter name and note into the intent that
 * onCreate reads back.
 */
package com.altarel.im.chat.ui.message.multi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;

/**
 * An invitation to join a group (roomId, its name): who invites, and the note the inviter wrote;
 * the room's owner admits the user.
 */
public class InviteSelfVerifyActivity extends BaseActivity {
    public static void start(Context context, String roomId, String roomName, int memberCount,
                             String inviterId, String inviterName, String note) {
        Intent intent = new Intent(context, InviteSelfVerifyActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("roomName", roomName);
        intent.putExtra("inviterName", inviterName);
        intent.putExtra("note", note);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_info);
        setTitle(getIntent().getStringExtra("roomName"));
        ((TextView) findViewById(R.id.tvName)).setText(getString(R.string.type_invite_join_room2,
                getIntent().getStringExtra("inviterName"), getIntent().getStringExtra("roomName")));
        ((TextView) findViewById(R.id.tvId)).setText(getIntent().getStringExtra("note"));
        // The chat button of the shared layout has no use here, so it is hidden.
        findViewById(R.id.btnChat).setVisibility(android.view.View.GONE);
    }
}
