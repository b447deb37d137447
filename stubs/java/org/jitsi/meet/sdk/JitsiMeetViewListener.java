/*
 * Stand-in for the Jitsi Meet SDK (not the real library): what a JitsiMeetView tells its host.
 */
package org.jitsi.meet.sdk;

import java.util.Map;

public interface JitsiMeetViewListener {
    void onConferenceWillJoin(Map<String, Object> data);

    void onConferenceJoined(Map<String, Object> data);

    void onConferenceTerminated(Map<String, Object> data);

    void onHangUp(Map<String, Object> data);

    void onMemberList(Map<String, Object> data);

    void onTrackAudioLevelChanged(Map<String, Object> data);

    void onRemoteStatsUpdated(Map<String, Object> data);
}
