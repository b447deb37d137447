/*
 * Stand-in for the Jitsi Meet SDK's view (not the real library; no conference is held): it shows
 * the room it joined, whether audio and video are on, and a hang-up button; it tells its listener
 * of the join and, when that button is tapped, of the leave.
 */
package org.jitsi.meet.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class JitsiMeetView extends LinearLayout {
    private final TextView roomText;
    private final TextView stateText;
    private JitsiMeetViewListener listener;
    private JitsiMeetConferenceOptions options;
    private boolean audioMuted;
    private boolean videoMuted;

    public JitsiMeetView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(40, 44, 52));
        roomText = new TextView(context);
        roomText.setTextColor(Color.WHITE);
        stateText = new TextView(context);
        stateText.setTextColor(Color.LTGRAY);
        Button leave = new Button(context);
        leave.setText("Leave");
        leave.setOnClickListener(v -> leave());
        addView(roomText);
        addView(stateText);
        addView(leave);
    }

    public void setListener(JitsiMeetViewListener listener) {
        this.listener = listener;
    }

    public void join(JitsiMeetConferenceOptions options) {
        this.options = options;
        videoMuted = options.videoMuted;
        roomText.setText("Room " + options.room + " @ " + options.serverURL);
        showState();
        // Joined is reported at once without reaching any server, where the SDK reports it only
        // after connecting.
        post(() -> {
            if (listener != null) {
                listener.onConferenceWillJoin(new HashMap<>());
                listener.onConferenceJoined(new HashMap<>());
            }
        });
    }

    /** Leaves the conference, as the conference's own hang-up does. */
    public void leave() {
        if (options != null && listener != null) {
            options = null;
            listener.onConferenceTerminated(new HashMap<>());
        }
    }

    public void dispose() {
        options = null;
        listener = null;
    }

    public void setAudioMuted() {
        audioMuted = true;
        showState();
    }

    public void setAudioEnable() {
        audioMuted = false;
        showState();
    }

    public void setVideoMuted() {
        videoMuted = true;
        showState();
    }

    public void setVideoEnable() {
        videoMuted = false;
        showState();
    }

    private void showState() {
        stateText.setText("audio " + (audioMuted ? "off" : "on") + ", video " + (videoMuted ? "off" : "on"));
    }
}
