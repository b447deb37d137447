/*
 * Shows an incoming call from its Intent extras, then either hands the call to the call screen or
 * sends the caller a refusal. onCreate reads the caller and the invite type, maps the invite type
 * to a call type, wires the two buttons and registers on the EventBus. onDestroy unregisters, so a
 * cancel event can close the screen only while it is alive. Both answer and refuse finish the
 * screen once they have acted.
 */
package com.altarel.im.chat.call;

import android.os.Bundle;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.TimeUtil;

import java.util.UUID;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * The incoming call: the caller and the kind of call; answer opens the call screen, hang up
 * refuses it (103/113/143 to the caller). Closes when the caller cancels.
 */
public class JitsiIncomingActivity extends BaseActivity {
    /**
     * The caller's id: answer passes it as both ids, refuse sends to it, and onCallCancel matches
     * cancel events against it.
     */
    private String fromUserId;
    private int callType;
    private int inviteType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_jitsi_incoming);
        fromUserId = getIntent().getStringExtra("fromuserid");
        String name = getIntent().getStringExtra("fromUserName");
        inviteType = getIntent().getIntExtra("type", 100);
        // Invite type 110 gives call type 2, which picks the video tip; 140 gives 7; 100 or any
        // other value gives 1. A missing "type" extra counts as 100.
        callType = inviteType == 110 ? 2 : inviteType == 140 ? 7 : 1;
        ((TextView) findViewById(R.id.tvName)).setText(name);
        ((TextView) findViewById(R.id.tvTip)).setText(callType == 2 ? R.string.chat_with_video : R.string.chat_audio);
        AvatarLoader.getInstance().displayAvatar(name, fromUserId, findViewById(R.id.ivHead), true);
        findViewById(R.id.btnAnswer).setOnClickListener(v -> answer());
        findViewById(R.id.btnHangUp).setOnClickListener(v -> refuse());
        EventBus.getDefault().register(this);
    }

    private void answer() {
        // The caller's id is passed as both the room id and the chat id.
        JitsiAudioMeetActivity.startCall(this, fromUserId, fromUserId, callType, null, true);
        finish();
    }

    private void refuse() {
        ChatMessage message = new ChatMessage();
        // The refusal's type is the invite type plus 3: 100 becomes 103, 110 becomes 113 and 140
        // becomes 143.
        message.setType(inviteType + 3);
        message.setContent(getString(R.string.tip_call_refused));
        message.setFromUserId(appConfig.getSelf().getUserId());
        message.setFromUserName(appConfig.getSelf().getNickName());
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.now());
        appConfig.sendChatMessage(fromUserId, message);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCallCancel(CallCancelEvent event) {
        // Only a cancel whose sender is this screen's caller closes it; cancels from other users
        // are ignored.
        if (fromUserId.equals(event.message.getFromUserId())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
