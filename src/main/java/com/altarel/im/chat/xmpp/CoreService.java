package com.altarel.im.chat.xmpp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.call.CallInfo;
import com.altarel.im.chat.call.CallInviteEvent;
import com.altarel.im.chat.call.JitsiIncomingActivity;
import com.altarel.im.chat.db.dao.ChatDao;
import com.altarel.im.chat.service.helper.ChatMessageHelper;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.xmpp.message.MessageDispatcher;

import java.util.UUID;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Keeps the IM connection of the signed-in user while the app runs; answers busy by itself,
 * opens the incoming-call screen and turns the call screens' CallInfo into the call's message.
 */
public class CoreService extends Service {
    public static void start(Context context) {
        context.startService(new Intent(context, CoreService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per service instance and unregistered in onDestroy; call events arrive
        // on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start calls connect, which returns early when an open connection already belongs
        // to the same user. START_STICKY lets the system restart the service after killing it.
        XmppManager.getInstance().connect(this, this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Unregistering first means no call event is handled while the connection closes.
        XmppManager.getInstance().disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private String selfId() {
        return ApiConfig.getInstance(this).getSelf().getUserId();
    }

    /** A new message from the signed-in user, ready to send. */
    private ChatMessage newMessage(int type, String content) {
        ChatMessage message = new ChatMessage();
        message.setType(type);
        message.setContent(content);
        message.setFromUserId(selfId());
        message.setFromUserName(ApiConfig.getInstance(this).getSelf().getNickName());
        // The packetId is a random UUID with the dashes removed, 32 hex characters.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtil.now());
        message.setMySend(true);
        return message;
    }

    /** Tells a caller that this user is in another call (busyType 0 voice, 1 video). */
    public void sendBusy(String toUserId, int busyType) {
        // 124 lies in the call range 100–145, so it shows as a call row. The busy type travels in
        // objectId as a string, "0" or "1".
        ChatMessage busy = newMessage(124, null);
        busy.setObjectId(String.valueOf(busyType));
        XmppManager.getInstance().sendChatMessage(toUserId, busy, null);
    }

    /** Hands a call message on to the open screens while the app is in the foreground. */
    public void forwardMessage(String loginJid, ChatMessage message) {
        XmppManager.getInstance().notifyMessage(loginJid, message.getFromUserId(), message, false);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCallInvite(CallInviteEvent event) {
        // An invite with no peer jid opens nothing.
        if (event.peerJid == null) {
            return;
        }
        Intent intent = new Intent(this, JitsiIncomingActivity.class);
        // A service is not an activity, so starting one from here needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromuserid", event.message.getFromUserId());
        intent.putExtra("fromUserName", event.message.getFromUserName());
        intent.putExtra("type", event.message.getType());
        ChatMessageHelper.putUserExtras(event, intent);
        startActivity(intent);
    }

    /** A call or meeting ended: its message goes to the peer (or room) and into the chat. */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCallInfo(CallInfo info) {
        ChatMessage message = newMessage(info.type, info.content);
        message.setTimeLen(info.duration);
        message.setServiceId(info.serviceId);
        ChatMessageHelper.setToIdFromCall(message, info);
        // A 129 goes to the room and only reloads the room; it is not stored here. Incoming room
        // 129s also go to the dispatcher instead of the chat.
        if (info.type == 129) {
            XmppManager.getInstance().sendRoomMessage(info.toUserId, message, null);
            MessageDispatcher.loadMucRoom(info.toUserId);
            return;
        }
        XmppManager.getInstance().sendChatMessage(info.toUserId, message, null);
        // Only a stored message with a peer is shown. When saveMessage returns false, no screen is
        // told.
        if (!TextUtils.isEmpty(info.toUserId) && ChatDao.getInstance().saveMessage(selfId(), info.toUserId, message)) {
            XmppManager.getInstance().notifyMessage(selfId(), info.toUserId, message, false);
        }
    }
}
