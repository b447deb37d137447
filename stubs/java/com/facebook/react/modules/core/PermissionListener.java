/*
 * Stand-in for React Native's com.facebook.react.modules.core.PermissionListener (not the real
 * library): hears the answer to a permission request made through the Jitsi Meet stand-in.
 */
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
