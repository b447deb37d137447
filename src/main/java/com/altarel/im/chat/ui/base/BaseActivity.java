package com.altarel.im.chat.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.altarel.im.MyApplication;
import com.altarel.im.chat.xmpp.XmppManager;

/**
 * The base of the app's screens: the session and this screen as a Context.
 */
public class BaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();
    protected Context context;
    protected ApiConfig appConfig;
    private boolean callReadyAsked;

    /** Called from a screen's constructor, before onCreate; nothing to do by default. */
    protected void setupBeforeCreate() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so subclasses can use context and appConfig from the first
        // line after their own super call.
        context = this;
        appConfig = ApiConfig.getInstance(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers once per instance; later onStart calls, such as coming back from another
        // screen, do not register again.
        if (!callReadyAsked) {
            callReadyAsked = true;
            XmppManager.getInstance().whenConnected(() -> {
                // The callback can arrive after this screen is gone; a destroyed activity gets no
                // onCallReady.
                if (!isDestroyed()) {
                    onCallReady();
                }
            });
        }
    }

    /** Called once the IM connection is signed in (at once when it already is). */
    public void onCallReady() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One global flag shared by every screen. Going from one screen to another pauses the
        // first before the next resumes, so it is briefly false.
        MyApplication.isAppForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.isAppForeground = false;
    }

    /** Dark status-bar icons on a light bar, or light icons on a dark one. */
    public void setStatusBarLight(boolean light) {
        View decor = getWindow().getDecorView();
        // Reads the current flags so that only the light-status-bar bit changes.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
