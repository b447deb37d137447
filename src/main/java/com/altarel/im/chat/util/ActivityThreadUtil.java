/*
 * Runs work on a shared cached thread pool and posts follow-up steps to the main looper. The owner
 * is held only through a WeakReference, so a queued step does not keep it alive. doInBackground
 * hands the task a ResultCallback whose uiThread posts a step through runOnUiThread, and
 * postDelayed does the same after a delay. Every posted step ends in run, which drops the step
 * when the owner has been collected or is a finishing Activity, and reports any exception the step
 * throws.
 */
package com.altarel.im.chat.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.altarel.im.chat.ChatHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread and hands results back to a screen (or any owner) on the main
 * thread, as long as the owner is still there: a finished Activity gets nothing.
 */
public class ActivityThreadUtil {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so background tasks do not
     * wait behind one another.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public interface ActivityTask<T> {
        void run(T owner) throws Exception;
    }

    public interface ErrorCallback {
        void onError(Throwable e) throws Exception;
    }

    public interface BackgroundTask {
        void run(ResultCallback callback) throws Exception;
    }

    /** Given to a background task: runs a step on the main thread with the owner. */
    public static class ResultCallback {
        /**
         * The reference is weak so that a background task outliving the screen does not keep it in
         * memory; once it is cleared, uiThread drops the step silently.
         */
        private final WeakReference<Object> owner;

        ResultCallback(Object owner) {
            this.owner = new WeakReference<>(owner);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public void uiThread(ActivityTask task) {
            Object o = owner.get();
            if (o != null) {
                runOnUiThread(o, task);
            }
        }
    }

    public static <T> void doInBackground(T owner, ErrorCallback onError, BackgroundTask task) {
        ResultCallback callback = new ResultCallback(owner);
        // Any Throwable from the task, unchecked ones included, goes to onError on this background
        // thread, not on the main thread.
        background.execute(() -> {
            try {
                task.run(callback);
            } catch (Throwable e) {
                try {
                    onError.onError(e);
                } catch (Exception inner) {
                    ChatHelper.reportError("error callback failed", inner);
                }
            }
        });
    }

    public static <T> void runOnUiThread(T owner, ActivityTask<T> task) {
        // The reference is taken when the step is posted, but the owner is checked only when the
        // main thread runs the step.
        main.post(() -> run(new WeakReference<>(owner), task));
    }

    public static <T> void postDelayed(T owner, ActivityTask<T> task, long delayMillis) {
        WeakReference<T> ref = new WeakReference<>(owner);
        main.postDelayed(() -> run(ref, task), delayMillis);
    }

    private static <T> void run(WeakReference<T> ref, ActivityTask<T> task) {
        T owner = ref.get();
        // A finishing Activity counts as gone even while it is still referenced, so steps posted
        // for it never touch its views.
        if (owner == null || (owner instanceof Activity && ((Activity) owner).isFinishing())) {
            return;
        }
        try {
            task.run(owner);
        } catch (Exception e) {
            ChatHelper.reportError("task failed", e);
        }
    }
}
