/*
 * Static helpers that copy ids between chat messages, call info and intents; each one changes
 * nothing when its guarding id is null or empty, as TextUtils.isEmpty treats both alike.
 */
package com.altarel.im.chat.service.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.altarel.im.MyApplication;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.call.CallInfo;
import com.altarel.im.chat.call.CallInviteEvent;

public class ChatMessageHelper {

    /**
     * Hands out the MyApplication singleton as a Context for code that has none of its own.
     */
    public static Context getContext() {
        return MyApplication.getInstance();
    }

    /**
     * The same objectId goes under both "fromuserid" and "realToId"; with an empty objectId the
     * intent gets neither extra.
     */
    public static void putUserExtras(CallInviteEvent event, Intent intent) {
        if (!TextUtils.isEmpty(event.message.getObjectId())) {
            intent.putExtra("fromuserid", event.message.getObjectId());
            intent.putExtra("realToId", event.message.getObjectId());
        }
    }

    /**
     * The guard tests the message's service id, not the call info: toId is copied from info only
     * for messages that already carry a service id.
     */
    public static void setToIdFromCall(ChatMessage msg, CallInfo info) {
        if (TextUtils.isEmpty(msg.getServiceId())) {
            return;
        }
        msg.setToId(info.toId);
    }

    /**
     * Service id and target id are set together or not at all; an empty serviceId leaves both
     * fields unchanged, even when toId is given.
     */
    public static void setServiceAndTargetIds(ChatMessage chatMessage, String serviceId, String toId) {
        if (TextUtils.isEmpty(serviceId)) {
            return;
        }
        chatMessage.setServiceId(serviceId);
        chatMessage.setToId(toId);
    }

    /**
     * Performs the same steps as setServiceAndTargetIds.
     */
    public static void setServiceAndTarget(ChatMessage newMessage, String serviceId, String toId) {
        if (TextUtils.isEmpty(serviceId)) {
            return;
        }
        newMessage.setServiceId(serviceId);
        newMessage.setToId(toId);
    }

    /**
     * objectId takes the current fromUserId before the new target is set, so a message from A with
     * target S ends with objectId A and toId S.
     */
    public static void markForwardTarget(ChatMessage template, String targetToId) {
        if (TextUtils.isEmpty(targetToId)) {
            return;
        }
        template.setObjectId(template.getFromUserId());
        template.setToId(targetToId);
    }
}
