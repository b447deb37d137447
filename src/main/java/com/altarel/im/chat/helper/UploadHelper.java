package com.altarel.im.chat.helper;

import java.util.HashSet;
import java.util.Set;

/** Uploads of file messages: those cancelled are not sent. */
public class UploadHelper {
    private static final Set<String> cancelled = new HashSet<>();

    public static void cancelUpload(String packetId) {
        // Ids stay in the set for the life of the process. Adding the same id again changes
        // nothing. The set is not synchronized.
        cancelled.add(packetId);
    }

}
