package com.altarel.im.chat.util;

import android.content.Intent;

/** Guards against intents from other apps that carry what cannot be read. */
public class IntentHelper {
    /** Reads the extras once so that a bad parcel fails here, and drops them if it does. */
    public static void checkIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // A bundle that cannot be read throws a RuntimeException here, rather than in a later
            // read.
            intent.getExtras();
        } catch (RuntimeException e) {
            // The cast picks the Bundle overload, since a bare null would match the Intent
            // overload too; all extras are lost, including readable ones.
            intent.replaceExtras((android.os.Bundle) null);
        }
    }
}
