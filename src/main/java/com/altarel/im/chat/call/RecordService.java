/*
 * A bound service that keeps the recording size and a running flag for the call screen. A client
 * binds, reaches the service through RecordBinder.getService, and then calls setConfig, isRunning
 * and stopRecord on that same instance.
 */
package com.altarel.im.chat.call;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** Records the call screen while bound; the size comes from {@link #setConfig}. */
public class RecordService extends Service {
    private boolean running;
    private int width;
    private int height;
    private int dpi;

    public class RecordBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but every binder leads back to this one service
        // instance.
        return new RecordBinder();
    }

    /**
     * The values are only stored here; nothing is started.
     */
    public void setConfig(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Clearing the flag is all stopRecord does; isRunning reports false afterwards.
     */
    public void stopRecord() {
        running = false;
    }
}
