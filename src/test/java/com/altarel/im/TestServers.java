package com.altarel.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.altarel.im.chat.ui.base.ApiConfig;

import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import server.ApiServer;
import server.ImServer;

/** Starts the stand-in servers once, points the app at them and signs in. */
public class TestServers {
    public static ApiServer api;
    public static ImServer im;
    private static int apiPort;
    private static int imPort;

    public static synchronized void start() throws Exception {
        // Native graphics look up the java.nio buffer classes the first time a buffer is handed to
        // them; an image loader's thread doing it first can abort the JVM ("JniConstants: Class not
        // found: java/nio/FloatBuffer"), so a 1x1 bitmap's pixels are copied out on this thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // The servers are made once per JVM on free ports (0) and shared by every test. Later
        // calls only rewrite the settings.
        if (api == null) {
            api = new ApiServer();
            apiPort = api.start(0);
            im = new ImServer(api);
            imPort = im.start(0);
        }
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both addresses are stored before sign-in reads them.
        app.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString(ApiConfig.KEY_SERVER, "http://127.0.0.1:" + apiPort)
                .putString(ApiConfig.KEY_IM, "127.0.0.1:" + imPort).commit();
    }

    /** Starts the servers and signs the app in as the settings' account. */
    public static ApiConfig signIn() throws Exception {
        start();
        ApiConfig config = ApiConfig.getInstance(RuntimeEnvironment.getApplication());
        // A one-element array so the callback can set it from inside the lambda.
        boolean[] done = new boolean[1];
        // done turns true only on success, so a failed sign-in ends in the waitFor timeout.
        config.signIn(ok -> done[0] = ok);
        waitFor(() -> done[0]);
        // Replies to what an earlier test's screens asked (the launcher's shop sync …) land now,
        // before this test sets its state.
        idleFor(200);
        return config;
    }

    /** Runs the main looper for the given time, letting late replies in. */
    public static void idleFor(long millis) throws InterruptedException {
        // Measured in wall-clock time, not looper time.
        long until = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** Runs the main looper until the condition holds (replies arrive from OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of about 10 ms, roughly 10 s, before failing with "timed out".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs work posted just as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
