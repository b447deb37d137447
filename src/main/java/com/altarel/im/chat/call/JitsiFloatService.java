/*
 * Runs as a started service: onCreate registers for the close and refresh broadcasts and adds a
 * text overlay showing Jitsi_connecting_second.time, and onDestroy undoes both. A repeated start
 * reaches the running service without rerunning onCreate, so one overlay exists at a time.
 */
package com.altarel.im.chat.call;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The floating call window shown while the call screen is in the background: the call's time,
 * refreshed on "Refresh_Floating"; a tap brings the call back; "Close_Floating" ends it.
 */
public class JitsiFloatService extends Service {
    private TextView window;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is refresh, the filter holding only these two.
            if ("com.altarel.imClose_Floating".equals(intent.getAction())) {
                stopSelf();
            } else if (window != null) {
                window.setText(Jitsi_connecting_second.time);
            }
        }
    };

    public static void start(Context context, int callType) {
        context.startService(new Intent(context, JitsiFloatService.class).putExtra("type", callType));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("com.altarel.imClose_Floating");
        filter.addAction("com.altarel.imRefresh_Floating");
        // From API 33 the flagged overload is used; RECEIVER_EXPORTED accepts broadcasts from
        // outside the app, like the older call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        window = new TextView(this);
        window.setText(Jitsi_connecting_second.time);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context;
        // REORDER_TO_FRONT brings a running instance forward instead of stacking another.
        window.setOnClickListener(v -> startActivity(new Intent(this, JitsiAudioMeetActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)));
        // Overlay windows need the draw-over-apps permission; being not focusable, this one leaves
        // key input to the app below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(window, params);
    }

    @Override
    public void onDestroy() {
        // Unregisters first so no broadcast updates the window once it is removed.
        unregisterReceiver(receiver);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(window);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
