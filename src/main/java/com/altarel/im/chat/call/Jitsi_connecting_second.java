package com.altarel.im.chat.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Joins a room's meeting: opens the meeting screen for the room (type 3 audio, 4 video) and
 * closes. {@link #time} is the running meeting's elapsed time, as its screen last wrote it.
 */
public class Jitsi_connecting_second extends Activity {
    /**
     * Static, so every screen in the process shares one value.
     */
    public static String time;

    public static void start(Context context, String roomJid, String chatId, int type) {
        Intent intent = new Intent(context, Jitsi_connecting_second.class);
        intent.putExtra("roomJid", roomJid);
        intent.putExtra("chatId", chatId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type defaults to 3 (audio). The screen closes right after, so it stays off the back
        // stack.
        JitsiAudioMeetActivity.startCall(this, getIntent().getStringExtra("roomJid"),
                getIntent().getStringExtra("chatId"), getIntent().getIntExtra("type", 3));
        finish();
    }
}
