package com.altarel.im.chat.helper;

import com.altarel.im.chat.bean.message.ChatMessage;

/** Translation: this app has no translator, so no message can be translated. */
public class TranslationHelper {
    public static boolean canTranslate(ChatMessage message) {
        // Always false, whatever the message, so translation is never offered.
        return false;
    }
}
