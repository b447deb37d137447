/*
 * Routes incoming chat messages by numeric type to the call and meeting layers. handleMessage
 * takes one-to-one messages. Copies synced from the login account's own other clients are saved or
 * re-posted and then stop. Messages from peers raise busy, cancel, invite and call-status events,
 * save call records through ChatDao and XmppManager.notifyMessage, and may be forwarded by
 * CoreService. Several branches read and write the static CallState fields and defer posts to the
 * main looper by 1200 or 2000 ms; handleMeetingMessage turns group meeting start and end messages
 * into saved tip messages and room status events, and loadMucRoom fetches a room over HTTP and
 * then reports its meeting status.
 */
package com.altarel.im.chat.xmpp.message;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.db.dao.ChatDao;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.bean.EventMucMeetStatusChange;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.event.EventNotifyByTag;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.bean.message.MucRoom;
import com.altarel.im.chat.broadcast.LocalBroadcastHelper;
import com.altarel.im.chat.call.BusyNotifyEvent;
import com.altarel.im.chat.call.CallCancelEvent;
import com.altarel.im.chat.call.CallInviteEvent;
import com.altarel.im.chat.call.CallState;
import com.altarel.im.chat.call.CallStatusEvent;
import com.altarel.im.chat.call.ChatMessageEvent;
import com.altarel.im.chat.call.meeting.MeetingJoinEvent;
import com.altarel.im.chat.call.meeting.MeetingKickEvent;
import com.altarel.im.chat.call.meeting.MeetingLeaveEvent;
import com.altarel.im.chat.call.meeting.MeetingMuteEvent;
import com.altarel.im.chat.call.meeting.MeetingRecordEvent;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.xmpp.CoreService;
import com.altarel.im.chat.xmpp.XmppManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * All members are static; the class keeps no state of its own and shares call state only through
 * the static CallState fields.
 */
public class MessageDispatcher {

    /**
     * Log tag for all log output in this class.
     */
    private static final String TAG = "HandleAudioMessage";

    /**
     * The sender becomes peerJid, and a sender equal to loginJid marks a copy synced from another
     * client of the same account. The checks run in order: self copies, busy types 123/124, cancel
     * 125, three separate chains built around types 100, 110 and 140, then the call-status types
     * 120, 115, 145 and 130. Any path that does not return early ends at the foreground forwarding
     * step.
     */
    public static void handleMessage(String loginJid, ChatMessage message, CoreService coreService) {
        // Read once up front for the later chains; nothing in this method changes the message's
        // type, so it always matches getType().
        int type = message.getType();
        // getFromUserId must not be null here, because equals is called on it on the next line.
        String peerJid = message.getFromUserId();
        //如果是自己发送自己，其他用户的客户端同步消息
        if (peerJid.equals(loginJid)) {
            // Self copies never raise invites or busy replies and are never forwarded. The
            // save-and-notify types store under the recipient's id (getToUserId) rather than
            // peerJid, because peerJid is the login account itself.
            switch (message.getType()) {
                case 100:
                case 110:
                case 120:
                case 123:
                case 130:
                case 140:
                    break;
                case 102:
                    EventBus.getDefault().post(new ChatMessageEvent(message));
                    break;
                // Type 103 is saved, passed to notifyMessage and also raised as an event. Type 104
                // below is saved and passed on but raises no event.
                case 103:
                    ChatDao.getInstance().saveMessage(loginJid, message.getToUserId(), message);
                    XmppManager.getInstance().notifyMessage(loginJid, peerJid, message, false);
                    EventBus.getDefault().post(new ChatMessageEvent(message));
                    break;
                case 104:
                    ChatDao.getInstance().saveMessage(loginJid, message.getToUserId(), message);
                    XmppManager.getInstance().notifyMessage(loginJid, peerJid, message, false);
                    break;
                case 112:
                    EventBus.getDefault().post(new ChatMessageEvent(message));
                    break;
                case 113:
                    ChatDao.getInstance().saveMessage(loginJid, message.getToUserId(), message);
                    XmppManager.getInstance().notifyMessage(loginJid, peerJid, message, false);
                    EventBus.getDefault().post(new ChatMessageEvent(message));
                    break;
                case 114:
                    ChatDao.getInstance().saveMessage(loginJid, message.getToUserId(), message);
                    XmppManager.getInstance().notifyMessage(loginJid, peerJid, message, false);
                    break;
                case 115:
                    break;
                case 142:
                    EventBus.getDefault().post(new ChatMessageEvent(message));
                    break;
                case 143:
                    ChatDao.getInstance().saveMessage(loginJid, message.getToUserId(), message);
                    XmppManager.getInstance().notifyMessage(loginJid, peerJid, message, false);
                    EventBus.getDefault().post(new ChatMessageEvent(message));
                    break;
                case 144:
                    ChatDao.getInstance().saveMessage(loginJid, message.getToUserId(), message);
                    XmppManager.getInstance().notifyMessage(loginJid, peerJid, message, false);
                    break;
                // Any other type, including 124, 125 and 145, is ignored for self copies.
                default:
                    break;
            }
            // Returning here also skips the foreground forwarding at the end of the method.
            return;
        }
        // Busy replies return before the call chains and the forwarding step, so they are never
        // forwarded.
        if (message.getType() == 123 || message.getType() == 124) {
            // notifyBusy is scheduled 2000 ms ahead with the same message object, so by the time
            // it posts, the content has already been replaced with the busy text below.
            if (message.getType() == 124) {
                // Type 124 has its content replaced with the local busy text before saving. It is
                // only passed to notifyMessage if saveMessage returned true.
                Log.e(TAG, "收到" + message.getFromUserName() + "的busy消息");
                //弹出忙线提示
                new Handler(Looper.getMainLooper()).postDelayed(() -> notifyBusy(message), 2000);
                message.setContent(MyApplication.getInstance().getString(R.string.busy_me));
                // Saved under the sender's id, since the busy reply comes from the peer.
                if (ChatDao.getInstance().saveMessage(loginJid, message.getFromUserId(), message)) {
                    XmppManager.getInstance().notifyMessage(loginJid, peerJid, message, false);
                }

            } else {
                //弹出忙线提示
                EventBus.getDefault().post(new BusyNotifyEvent(message));
            }
            return;
        }
        // Not followed by a return: after the cancel event no chain matches, and the message still
        // reaches the forwarding step when the app is in the foreground.
        if (message.getType() == 125) {
            //弹起取消通知
            EventBus.getDefault().post(new CallCancelEvent(message));
        }
        // Types 100, 110 and 140 share the same flow. Only the busy code differs: 0 for 100 and 1
        // for 110 and 140.
        if (message.getType() == 100) {
            //好友状态为-1时不处理
            Friend friend = FriendManager.getInstance().getFriend(loginJid, message.getFromUserId());
            // A stored friend with status -1 stops the message entirely, including forwarding. A
            // missing friend record is not filtered.
            if (friend != null && friend.getStatus() == -1) {
                return;
            }
            // While in a call with a known peer, the invite is not shown at once. If the current
            // peer re-invites, the current call is interrupted and the invite is re-posted 1200 ms
            // later. Anyone else gets an automatic busy reply. Both cases return without
            // forwarding.
            if (CallState.inCall && !TextUtils.isEmpty(CallState.peerUserId)) {
                if (CallState.peerUserId.equals(message.getFromUserId())) {
                    //通话中断
                    EventBus.getDefault().post(new EventNotifyByTag("Interrupt_Call"));
                    new Handler(Looper.getMainLooper()).postDelayed(() -> postVoiceCallInvite(message, peerJid), 1200);
                } else {
                    //自动给对方返回一个busy通知
                    Log.e(TAG, "发送busy消息给" + message.getFromUserName());
                    coreService.sendBusy(message.getFromUserId(), 0);

                }
                return;
            } else {
                Log.e(TAG, "" + (TimeUtil.now() - message.getTimeSend()));
                //控制30s内的时间
                if (TimeUtil.now() - message.getTimeSend() <= 30) {
                    // startTime takes the sender's timestamp, not the local arrival time.
                    CallState.startTime = message.getTimeSend();
                    EventBus.getDefault().post(new CallInviteEvent(peerJid, message));

                } else {
                    Log.e(TAG, "离线消息");
                }
            }
        } else if (message.getType() == 102) {
            // Posted with a null peer, unlike the fresh invite above, which carries peerJid.
            EventBus.getDefault().post(new CallInviteEvent(null, message));
        } else if (message.getType() == 103) {
            // The invite event comes first, then the record is marked as received and saved under
            // the peer. The ChatMessageEvent follows 1200 ms later, after the save, notify and
            // broadcast.
            EventBus.getDefault().post(new CallInviteEvent(null, message));
            // 1.修改消息flag是false
            message.setMySend(false);
            //2.保存到数据库
            ChatDao.getInstance().saveMessage(loginJid, peerJid, message);
            XmppManager.getInstance().notifyMessage(loginJid, peerJid, message, false);
            // Only the 103 and 104 branches send this local broadcast; the 113/114 and 143/144
            // branches skip it.
            LocalBroadcastHelper.broadcastUpdate(MyApplication.getContext());
            new Handler(Looper.getMainLooper()).postDelayed(() -> postVoiceCallMessage(message), 1200);

        } else if (message.getType() == 104) {
            // 1.修改消息flag是false
            message.setMySend(false);
            //2.保存到数据库
            ChatDao.getInstance().saveMessage(loginJid, peerJid, message);
            XmppManager.getInstance().notifyMessage(loginJid, peerJid, message, false);
            LocalBroadcastHelper.broadcastUpdate(MyApplication.getContext());
            // Unlike 103, the chat event is posted at once and no CallInviteEvent is raised.
            EventBus.getDefault().post(new ChatMessageEvent(message));
        }

        // A separate if-chain rather than an else. For types handled above, none of its tests
        // match, so control passes through to the next chain.
        if (type == 110) {
            //好友状态为-1时不处理
            Friend friend = FriendManager.getInstance().getFriend(loginJid, message.getFromUserId());
            if (friend != null && friend.getStatus() == -1) {
                return;
            }
            if (CallState.inCall && !TextUtils.isEmpty(CallState.peerUserId)) {
                if (CallState.peerUserId.equals(message.getFromUserId())) {
                    //通话中断
                    EventBus.getDefault().post(new EventNotifyByTag("Interrupt_Call"));
                    new Handler(Looper.getMainLooper()).postDelayed(() -> postVideoCallInvite(message, peerJid), 1200);
                } else {
                    //自动给对方返回一个busy通知
                    Log.e(TAG, "发送busy消息给" + message.getFromUserName());
                    coreService.sendBusy(message.getFromUserId(), 1);

                }
                return;
            } else {
                Log.e(TAG, "" + (TimeUtil.now() - message.getTimeSend()));
                //控制30s内的时间
                if (TimeUtil.now() - message.getTimeSend() <= 30) {
                    CallState.startTime = message.getTimeSend();
                    EventBus.getDefault().post(new CallInviteEvent(peerJid, message));

                } else {
                    Log.e(TAG, "离线消息");
                }
            }
        } else if (type == 112) {
            EventBus.getDefault().post(new CallInviteEvent(null, message));
        } else if (type == 113) {
            EventBus.getDefault().post(new CallInviteEvent(null, message));
            // 1.修改消息flag是false
            message.setMySend(false);
            //2.保存到数据库
            ChatDao.getInstance().saveMessage(loginJid, peerJid, message);
            XmppManager.getInstance().notifyMessage(loginJid, peerJid, message, false);
            // Same deferred chat event as type 103, but without the local broadcast.
            new Handler(Looper.getMainLooper()).postDelayed(() -> postVideoCallMessage(message), 1200);

        } else if (type == 114) {
            // 1.修改消息flag是false
            message.setMySend(false);
            //2.保存到数据库
            ChatDao.getInstance().saveMessage(loginJid, peerJid, message);
            XmppManager.getInstance().notifyMessage(loginJid, peerJid, message, false);
            EventBus.getDefault().post(new ChatMessageEvent(message));
        }

        if (type == 140) {
            //好友状态为-1时不处理
            Friend friend = FriendManager.getInstance().getFriend(loginJid, message.getFromUserId());
            if (friend != null && friend.getStatus() == -1) {
                return;
            }
            if (CallState.inCall && !TextUtils.isEmpty(CallState.peerUserId)) {
                if (CallState.peerUserId.equals(message.getFromUserId())) {
                    //通话中断
                    EventBus.getDefault().post(new EventNotifyByTag("Interrupt_Call"));
                    new Handler(Looper.getMainLooper()).postDelayed(() -> postScreenCallInvite(message, peerJid), 1200);
                } else {
                    //自动给对方返回一个busy通知
                    Log.e(TAG, "发送busy消息给" + message.getFromUserName());
                    coreService.sendBusy(message.getFromUserId(), 1);

                }
                return;
            } else {
                Log.e(TAG, "" + (TimeUtil.now() - message.getTimeSend()));
                //控制30s内的时间
                if (TimeUtil.now() - message.getTimeSend() <= 30) {
                    CallState.startTime = message.getTimeSend();
                    EventBus.getDefault().post(new CallInviteEvent(peerJid, message));
                } else {
                    Log.e(TAG, "离线消息");
                }
            }
        } else if (type == 142) {
            EventBus.getDefault().post(new CallInviteEvent(null, message));
        } else if (type == 143) {
            EventBus.getDefault().post(new CallInviteEvent(null, message));
            // 1.修改消息flag是false
            message.setMySend(false);
            //2.保存到数据库
            ChatDao.getInstance().saveMessage(loginJid, peerJid, message);
            XmppManager.getInstance().notifyMessage(loginJid, peerJid, message, false);
            new Handler(Looper.getMainLooper()).postDelayed(() -> postScreenCallMessage(message), 1200);

        } else if (type == 144) {
            // 1.修改消息flag是false
            message.setMySend(false);
            //2.保存到数据库
            ChatDao.getInstance().saveMessage(loginJid, peerJid, message);
            XmppManager.getInstance().notifyMessage(loginJid, peerJid, message, false);
            EventBus.getDefault().post(new ChatMessageEvent(message));
        }

        // Call-status types map to CallStatusEvent codes: 120 to 3, 115 to 4, 145 to 8 and 130 to
        // 6. Each is posted only inside the same 30 window. Stale ones are logged, not posted, and
        // still fall through to forwarding.
        if (type == 120) {
            Log.e(TAG, "" + (TimeUtil.now() - message.getTimeSend()));
            //控制30s内的时间
            if (TimeUtil.now() - message.getTimeSend() <= 30) {
                EventBus.getDefault().post(new CallStatusEvent(3, message));
            } else {
                Log.e(TAG, "离线消息");
            }

        } else if (type == 115) {

            Log.e(TAG, "" + (TimeUtil.now() - message.getTimeSend()));
            //控制30s内的时间
            if (TimeUtil.now() - message.getTimeSend() <= 30) {
                EventBus.getDefault().post(new CallStatusEvent(4, message));
            } else {
                Log.e(TAG, "离线消息");
            }
        } else if (type == 145) {

            Log.e(TAG, "" + (TimeUtil.now() - message.getTimeSend()));
            //控制30s内的时间
            if (TimeUtil.now() - message.getTimeSend() <= 30) {
                EventBus.getDefault().post(new CallStatusEvent(8, message));
            } else {
                Log.e(TAG, "离线消息");
            }
        } else if (type == 130) {

            Log.e(TAG, "" + (TimeUtil.now() - message.getTimeSend()));
            //控制30s内的时间
            if (TimeUtil.now() - message.getTimeSend() <= 30) {
                EventBus.getDefault().post(new CallStatusEvent(6, message));
            } else {
                Log.e(TAG, "离线消息");
            }
        }

        //开启转发模式
        if (MyApplication.isAppForeground) {
            // Reached by every type that did not return earlier, unknown types included.
            // Forwarding happens only while MyApplication.isAppForeground is set.
            coreService.forwardMessage(loginJid, message);
        }


    }

    /**
     * Runs on the main looper 2000 ms after a type 124 reply arrives. It posts the same
     * BusyNotifyEvent that type 123 posts immediately.
     */
    private static void notifyBusy(ChatMessage message) {
        Log.e(TAG, "发送busy通知给" + message.getFromUserName());
        EventBus.getDefault().post(new BusyNotifyEvent(message));
    }

    /**
     * Scheduled only from the 100 chain when the current call peer re-invites. startTime is set
     * when it runs, but to the sender's timestamp, so the 1200 ms delay does not shift the stored
     * value.
     */
    private static void postVoiceCallInvite(ChatMessage message, String peerJid) {
        CallState.startTime = message.getTimeSend();
        EventBus.getDefault().post(new CallInviteEvent(peerJid, message));
    }

    /**
     * Delayed chat event for type 103, posted 1200 ms after the record was saved and broadcast.
     */
    private static void postVoiceCallMessage(ChatMessage message) {
        EventBus.getDefault().post(new ChatMessageEvent(message));
    }

    /**
     * Invite helper for the 110 chain, with the same body as postVoiceCallInvite.
     */
    private static void postVideoCallInvite(ChatMessage message, String peerJid) {
        CallState.startTime = message.getTimeSend();
        EventBus.getDefault().post(new CallInviteEvent(peerJid, message));
    }

    /**
     * Delayed chat event for type 113, posted 1200 ms after save and notify.
     */
    private static void postVideoCallMessage(ChatMessage message) {
        EventBus.getDefault().post(new ChatMessageEvent(message));
    }

    /**
     * Runs 1200 ms after the interrupt for type 140. The start time is set here, not when the
     * message arrived.
     */
    private static void postScreenCallInvite(ChatMessage message, String peerJid) {
        CallState.startTime = message.getTimeSend();
        EventBus.getDefault().post(new CallInviteEvent(peerJid, message));
    }

    /**
     * Delayed chat event for type 143, posted 1200 ms after save and notify.
     */
    private static void postScreenCallMessage(ChatMessage message) {
        EventBus.getDefault().post(new ChatMessageEvent(message));
    }

    /**
     * Start and end types are rewritten and saved for every sender, including the login account.
     * Only the in-meeting event types 131 to 135 skip self-sent copies.
     */
    public static void handleMeetingMessage(String loginJid, String roomJid, ChatMessage message) {
        if (message.getType() == 127 || message.getType() == 126) {
            // The original type is kept in a local because the message's type is overwritten with
            // 10 below. The status event must still tell 127 from 126.
            int type = message.getType();
            //这里接收的时候会把视频、音频会议类型year到fileSize
            //保存1条开始的消息
            message.setMySend(false);
            // The meeting type moves into fileSize, so the saved type-10 tip message still records
            // it. For example, 126 becomes type 10 with fileSize 126 and the video start text,
            // then raises status 2.
            message.setFileSize(message.getType());
            message.setType(10);
            if (message.getFileSize() == 127) {
                message.setContent(MyApplication.getInstance().getString(R.string.tip_audio_meet_start));
            } else {
                message.setContent(MyApplication.getInstance().getString(R.string.tip_video_meet_start));
            }
            ChatDao.getInstance().saveMessage(loginJid, roomJid, message);
            // Room messages pass true here, where the one-to-one paths pass false.
            XmppManager.getInstance().notifyMessage(loginJid, roomJid, message, true);
            //记录会议状态
            if (type == 127)
                EventBus.getDefault().post(new EventMucMeetStatusChange(roomJid, 1));
            else
                EventBus.getDefault().post(new EventMucMeetStatusChange(roomJid, 2));

        } else if (message.getType() == 129 || message.getType() == 119) {
            //保存1条结束的消息
            message.setMySend(false);
            // Same rewrite as for start messages: 129 gets the audio end text, and 119 gets the
            // video end text. Both end with status 0.
            message.setFileSize(message.getType());
            message.setType(10);
            if (message.getFileSize() == 129) {
                message.setContent(MyApplication.getInstance().getString(R.string.tip_audio_meet_end));
            } else {
                message.setContent(MyApplication.getInstance().getString(R.string.tip_video_meet_end));
            }
            ChatDao.getInstance().saveMessage(loginJid, roomJid, message);
            XmppManager.getInstance().notifyMessage(loginJid, roomJid, message, true);
            //记录会议状态
            EventBus.getDefault().post(new EventMucMeetStatusChange(roomJid, 0));

        } else {
            //排除自己发送的
            if (TextUtils.equals(message.getFromUserId(), loginJid)) {
                return;
            }
            // Types outside 131 to 135 are dropped without saving or an event.
            switch (message.getType()) {
                case 131:
                    EventBus.getDefault().post(new MeetingJoinEvent(message));
                    break;
                case 132:
                    EventBus.getDefault().post(new MeetingLeaveEvent(message));
                    break;
                case 133:
                    EventBus.getDefault().post(new MeetingKickEvent(message));
                    break;
                case 134:
                    EventBus.getDefault().post(new MeetingMuteEvent(message));
                    break;
                case 135:
                    EventBus.getDefault().post(new MeetingRecordEvent(message));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Looks up a room by its jid over HTTP. Only a success accepted by ResponseChecker with
     * non-null data leads to reportMeetingStatus. An error or empty result posts nothing.
     */
    public static void loadMucRoom(String roomJid) {
        Map<String, String> params = new HashMap<>();
        params.put("roomJid", roomJid);
        // The endpoint comes from the ApiConfig of the application, and the callback parses the
        // body as MucRoom.
        HttpClient.request().url(ApiConfig.getInstance(MyApplication.getInstance()).getConfig().mucRoomUrl).params(params).build().execute(new JsonCallback<MucRoom>(MucRoom.class) {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(ApiResponse<MucRoom> response) {
                if (ResponseChecker.checkSuccess(MyApplication.getInstance(), response)) {
                    MucRoom mucRoom = response.getData();
                    if (mucRoom != null) {
                        reportMeetingStatus(mucRoom);
                    }
                }
            }
        });
    }

    /**
     * Sends type 0 with the room id to the meeting-status endpoint. On success it posts status 0
     * for the room jid, the same status an end message raises in handleMeetingMessage. room is
     * final because the anonymous callback reads its jid.
     */
    private static void reportMeetingStatus(final MucRoom room) {
        String roomId = room.getId();

        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(0));
        params.put("roomId", roomId);
        HttpClient.request().url(ApiConfig.getInstance(MyApplication.getInstance()).getConfig().meetingStatusUrl).params(params).build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        if (ResponseChecker.checkSuccess(MyApplication.getInstance(), response)) {
                            //更新
                            EventBus.getDefault().post(new EventMucMeetStatusChange(room.getJid(), 0));

                        }
                    }
                });
    }
}
