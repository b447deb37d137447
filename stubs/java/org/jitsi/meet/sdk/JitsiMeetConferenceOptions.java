/*
 * Stand-in for the Jitsi Meet SDK (not the real library): the conference to join.
 */
package org.jitsi.meet.sdk;

import java.net.URL;

public class JitsiMeetConferenceOptions {
    URL serverURL;
    String room;
    String token;
    boolean videoMuted;

    public static class Builder {
        private final JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();

        /**
         * This and setFeatureFlag drop their argument, unlike the SDK, whose options carry these
         * settings to the conference.
         */
        public Builder setWelcomePageEnabled(boolean enabled) {
            return this;
        }

        public Builder setFeatureFlag(String flag, boolean value) {
            return this;
        }

        public Builder setVideoMuted(boolean muted) {
            options.videoMuted = muted;
            return this;
        }

        public Builder setServerURL(URL url) {
            options.serverURL = url;
            return this;
        }

        public Builder setRoom(String room) {
            options.room = room;
            return this;
        }

        public Builder setToken(String token) {
            options.token = token;
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            return options;
        }
    }
}
