package com.altarel.im.chat.call;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.altarel.im.R;

/** The talk (push-to-talk) room of a call of type 6: shows the room it is in. */
public class JitsiTalk extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView room = new TextView(this);
        // The label is followed by the room id. A missing extra shows as "null" through string
        // concatenation.
        room.setText(getString(R.string.label_audio_room_id) + getIntent().getStringExtra("fromuserid"));
        setContentView(room);
    }
}
