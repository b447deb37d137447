package com.altarel.im.chat.helper;

import com.altarel.im.chat.bean.message.ChatMessage;

/** Speech to text: this app has no recognizer, so no message can be recognized. */
public class RecognizerHelper {
    public static boolean canRecognize(ChatMessage message) {
        // Always false, whatever the message, so recognition is never started.
        return false;
    }
}
