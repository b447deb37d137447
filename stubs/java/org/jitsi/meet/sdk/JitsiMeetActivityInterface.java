/*
 * Stand-in for the Jitsi Meet SDK (not the real library): the screen that hosts a JitsiMeetView
 * and asks for permissions on its behalf.
 */
package org.jitsi.meet.sdk;

import com.facebook.react.modules.core.PermissionListener;

public interface JitsiMeetActivityInterface {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
