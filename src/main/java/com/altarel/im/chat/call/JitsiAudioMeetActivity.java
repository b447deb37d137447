/*
 * Runs a one-to-one or group call inside an embedded Jitsi Meet view, with its own member pager,
 * mute and speaker controls, duration timer, ongoing notification and floating-window hand-off.
 * onCreate reads the intent extras, joins a conference or takes a cached view, attaches the Jitsi
 * listener and then builds the views, in that order. For single calls it sends a call-request chat
 * message every 3 seconds and ends the call after ten unanswered retries, while Jitsi member-list
 * events drive the member pager, join and leave toasts and the start of the timer. The ending
 * paths (own hang-up, peer rejection, interrupt event, conference termination, ring timeout) post
 * a call-end event where needed and finish, and onDestroy tears down the view, timers,
 * notification and the shared CallState.
 */
package com.altarel.im.chat.call;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.altarel.im.R;
import com.altarel.im.chat.ChatHelper;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.db.dao.VideoDao;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.Participant;
import com.altarel.im.chat.bean.VideoFile;
import com.altarel.im.chat.bean.event.EventNotifyByTag;
import com.altarel.im.chat.bean.event.MessageEventBG;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.call.adapter.MemberAdapter;
import com.altarel.im.chat.call.adapter.MemberPagerAdapter;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.helper.CutoutHelper;
import com.altarel.im.chat.helper.JitsiViewCache;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.service.helper.ChatMessageHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.NetworkUtil;
import com.altarel.im.chat.util.FloatPermissionUtil;
import com.altarel.im.chat.util.FloatWindowUtil;
import com.altarel.im.chat.util.PreferenceUtil;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.chat.util.MoneyFormatter;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.util.ActivityThreadUtil;
import com.altarel.im.chat.util.PrefKeys;
import com.altarel.im.chat.view.CheckableImageView;
import com.altarel.im.chat.view.SelectionFrame;
import com.altarel.im.chat.view.TipDialog;
import com.facebook.react.modules.core.PermissionListener;
import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.jsonwebtoken.Jwts;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jitsi.meet.sdk.JitsiMeetActivityDelegate;
import org.jitsi.meet.sdk.JitsiMeetActivityInterface;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetView;
import org.jitsi.meet.sdk.JitsiMeetViewListener;

public class JitsiAudioMeetActivity extends BaseActivity implements JitsiMeetActivityInterface {

    private static final String TAG = "Jitsi_connecting_second";

    /**
     * Request code for the overlay permission screen; onActivityResult drops an OK result for it
     * and lets any other result for it fall through to the Jitsi delegate.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 1;

    /**
     * Both labels get the same elapsed-time text on each tick; only the container that matches the
     * call type is visible.
     */
    private TextView multiTimeText, singleTimeText;

    /**
     * Indicator in the single-call layout, shown while the most recent quality report for any
     * participant is below 33.4.
     */
    private View connectionQualityView;
    /**
     * True between onResume and onStop; the delayed background check reads it to decide whether to
     * post the ongoing notification.
     */
    boolean inForeground;
    private CheckableImageView muteButton, audioModeButton;
    private View hangUpButton;
    private ViewPager memberPager;
    private MemberPagerAdapter memberAdapter;
    private TabLayout dotsTabLayout;

    private String serviceId;//后台会话id
    private String realToId;//后台真实的好友id
    private String fromUserId;
    private String toUserId;
    private String roomId;
    private String peerName;
    private String displayName;
    /**
     * Taken from the "answer" extra; it picks the display-name source, suppresses the cancel
     * message in leaveCall, and keeps video muted for screen-share calls.
     */
    private boolean answered;

    private JitsiMeetView jitsiView;
    private String defaultServerUrl = "https://meet.jit.si/";
    /**
     * Read from the "type" extra with default 0; values 1, 2, 3 and 7 get their own branches in
     * sendCancelMessage, initJitsi and postCallEndMessage.
     */
    private int callType;
    /**
     * Must parse as a URL in initJitsi, otherwise an IllegalStateException is thrown while the
     * activity is being created.
     */
    private String meetUrl;
    private static final int REQUEST_SCREEN_CAPTURE = 123;

    private FrameLayout jitsiContainer;
    private ImageView openFloatingButton;

    /**
     * Stays 0 until startCallTimer runs; postCallEndMessage treats 0 as no timer started and
     * reports a duration of 0.
     */
    private long callStartTime = 0;

    /**
     * Runs for at most 5 * 60 * 60 * 1000 = 18,000,000 ms with a tick each second. Each tick
     * recomputes elapsed time from callStartTime instead of counting ticks, so a late tick still
     * shows the right value; it stores the text in the static Jitsi_connecting_second.time,
     * broadcasts the refresh action and updates both labels.
     */
    CountDownTimer callDurationTimer = new CountDownTimer(5 * 60 * 60 * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
            Jitsi_connecting_second.time = getElapsedTime();
            JitsiAudioMeetActivity.this.sendBroadcast(new Intent("com.altarel.imRefresh_Floating"));
            multiTimeText.setText(Jitsi_connecting_second.time);
            singleTimeText.setText(Jitsi_connecting_second.time);
        }

        // Nothing happens at the limit; the labels stop changing.
        public void onFinish() {
        }
    };
    /**
     * Set by every sendCallRequest and cleared when a type-123 message arrives from the peer;
     * ringTimeoutTimer counts retries only while it is set.
     */
    private boolean callRinging;

    /**
     * A null collection, a null element or an empty collection all give false, so the set
     * differences below never call contains on null.
     */
    private static <E> boolean containsSafe(Collection<E> collection, E element) {
        if (collection == null || element == null)
            return false;
        if (collection.isEmpty())
            return false;
        return collection.contains(element);
    }

    /**
     * Guards the single-call timer start in updateMembers, and leaveCall reads it to tell whether
     * the call got as far as timing.
     */
    private boolean timerStarted;
    /**
     * Members seen by the previous updateMembers call, empty at start; comparing it with the new
     * set yields the joins and the leaves.
     */
    private Set<MemberAdapter.Member> memberSet = new HashSet<>();
    private Toast memberToast;
    private long callEndTime;
    private boolean muted;
    private boolean speakerOn = true;
    /**
     * Set only on API 21 when the peer hangs up; it stops onConferenceTerminated from posting a
     * second end message.
     */
    private boolean hangedByPeer = false;
    /**
     * Set on other API levels when the peer hangs up; postCallEndMessage then returns early and
     * leaveCall skips the cancel message.
     */
    private boolean remoteHangUp;

    /**
     * Overload with no server URL and answer false.
     */
    public static void startCall(Context context, String fromId, String toUserId, int type) {
        startCall(context, fromId, toUserId, type, null);
    }

    public static void startCall(Context context, String fromId, String toUserId, int type,
            @Nullable String meetUrl) {
        startCall(context, fromId, toUserId, type, meetUrl, false);
    }

    /**
     * Type 6 opens JitsiTalk without the answer flag; every other type opens this activity. An
     * empty or null meetUrl is left out, so readIntentExtras falls back to the configured server.
     */
    public static void startCall(Context context, String fromId, String toUserId, int type,
            @Nullable String meetUrl, boolean answer) {
        if (type == 6) {
            Intent intent = new Intent(context, JitsiTalk.class);
            intent.putExtra("type", type);
            intent.putExtra("fromuserid", fromId);
            intent.putExtra("touserid", toUserId);
            if (!TextUtils.isEmpty(meetUrl)) {
                intent.putExtra("meetUrl", meetUrl);
            }
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, JitsiAudioMeetActivity.class);
            intent.putExtra("answer", answer);
            intent.putExtra("type", type);
            intent.putExtra("fromuserid", fromId);
            intent.putExtra("touserid", toUserId);
            if (!TextUtils.isEmpty(meetUrl)) {
                intent.putExtra("meetUrl", meetUrl);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 返回集合A-B后的元素
     *
     * @param collectionA 集合
     * @param collectionB 集合B
     * @return A-B
     */

    public static <E> List<E> difference(final Collection<E> collectionA,
            final Collection<E> collectionB) {
        // Keeps A's iteration order; with A = {x, y, z} and B = {y} the result is [x, z]. Repeats
        // in a non-set A are kept.
        final List<E> list = new ArrayList<>();
        for (final E element : collectionA) {
            if (!containsSafe(collectionB, element)) {
                list.add(element);
            }
        }
        return list;
    }

    /**
     * Mirror of difference: elements of B missing from A. With A = {x, y} and B = {y, w} it
     * returns [w]; updateMembers passes the new set as A and the old one as B, so this lists
     * members who left.
     */
    public static <E> List<E> reverseDifference(final Collection<E> collectionA,
            final Collection<E> collectionB) {
        final List<E> list = new ArrayList<>();
        for (final E element : collectionB) {
            if (!containsSafe(collectionA, element)) {
                list.add(element);
            }
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cutout setup runs before super.onCreate and before any content view is set.
        CutoutHelper.setupCutout(getWindow());
        super.onCreate(savedInstanceState);
        // Lets the call screen show over the lock screen, turn the display on and keep it on for
        // the whole call.
        getWindow().addFlags(
                LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON
                        | LayoutParams.FLAG_DISMISS_KEYGUARD | LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_jitsi_audio_meet);
        // Extras must be read first because initJitsi needs callType, answered and meetUrl. When
        // no server URL is found readIntentExtras calls finish, and the early return skips
        // joining, listeners, views and EventBus registration.
        readIntentExtras();
        if (isFinishing()) {
            return;
        }
        // initJitsi creates jitsiView, which setupListeners attaches to, and setupListeners sets
        // the room icon visibility that initViews reads to decide whether the pager gets an
        // add-member callback.
        initJitsi();
        setupListeners();
        initViews();
        // Receives interrupt, busy, rejection and background events, all on the main thread;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        setStatusBarLight(false);
        JitsiLogoutReceiver.register(this);
    }

    private void initViews() {
        memberPager = findViewById(R.id.vpMember);
        dotsTabLayout = findViewById(R.id.tabDots);
        dotsTabLayout.setSelectedTabIndicatorColor(
                ThemeManager.getInstance(context).getThemeColor());
        // The second argument keeps the dots in step when the adapter's data changes.
        dotsTabLayout.setupWithViewPager(memberPager, true);

        // The add-member callback is passed only when setupListeners made the room icon visible;
        // otherwise the adapter gets null.
        if (findViewById(R.id.ysq_iv).getVisibility() != View.VISIBLE) {
            memberAdapter = new MemberPagerAdapter(null);
        } else {
            memberAdapter = new MemberPagerAdapter(this::onAddMemberClick);
        }
        memberPager.setAdapter(memberAdapter);
        // The first call with null shows just the local user and never starts the timer.
        updateMembers((List<Participant>) null);

        muteButton = findViewById(R.id.btnMute);
        muteButton.setOnClickListener(this::toggleMute);

        audioModeButton = findViewById(R.id.btnAudioMode);
        // speakerOn starts true, so the button starts checked; the audio route itself is not
        // touched here.
        audioModeButton.setChecked(speakerOn);
        audioModeButton.setOnClickListener(this::toggleSpeaker);

        hangUpButton = findViewById(R.id.btnHangUp);
        hangUpButton.setOnClickListener(this::hangUp);

        View multiContainer = findViewById(R.id.llMulti);
        View singleContainer = findViewById(R.id.llSingle);
        // Single calls show the peer's avatar and name, or the hidden placeholders when the friend
        // record has hiding set to 1. Group calls show titles built from displayName, or from
        // roomId when one was passed in.
        if (CallTypeUtil.isSingle(callType)) {
            multiContainer.setVisibility(View.INVISIBLE);
            singleContainer.setVisibility(View.VISIBLE);
            ImageView ivHead = singleContainer.findViewById(R.id.ivHead);
            TextView tvName = singleContainer.findViewById(R.id.tvName);
            Friend friend = FriendManager.getInstance()
                    .getFriend(appConfig.getSelf().getUserId(), toUserId);
            if (friend != null && friend.getHiding() == 1) {
                ivHead.setImageResource(PrefKeys.HIDDEN_AVATAR);
                tvName.setText(PrefKeys.HIDDEN_NAME);
            } else {
                AvatarLoader.getInstance().displayAvatar(peerName, toUserId, ivHead, true);
                tvName.setText(peerName);
            }
        } else {
            multiContainer.setVisibility(View.VISIBLE);
            singleContainer.setVisibility(View.INVISIBLE);
            TextView tvTitle1 = multiContainer.findViewById(R.id.tvTitle1);
            TextView tvTitle2 = multiContainer.findViewById(R.id.tvTitle2);
            if (TextUtils.isEmpty(roomId)) {
                tvTitle1.setText(getString(R.string.title_audio_meet_1_place_holder, displayName));
                tvTitle2.setText(getString(R.string.title_audio_meet_2_place_holder, displayName));
            } else {
                tvTitle1.setText(R.string.title_audio_name_from_room_id);
                tvTitle2.setText(getString(R.string.label_audio_room_id) + roomId);
            }
        }
        // Both labels are looked up whatever the call type, because each timer tick writes to
        // both.
        multiTimeText = multiContainer.findViewById(R.id.tvTime);
        singleTimeText = singleContainer.findViewById(R.id.tvTime);
        // Found in the single container only, so group layouts never show this indicator even
        // though updateConnectionQuality toggles it.
        connectionQualityView = singleContainer.findViewById(R.id.ivConnectionQuality);
    }

    private void onAddMemberClick() {
        openInvite();
    }

    private void toggleMute(View view) {
        // The field flips first so onJoined can reapply the same state after joining; the toast
        // and the Jitsi call follow the new value.
        muted = !muted;
        if (muted) {
            showTip(R.string.tip_audio_meet_muted);
            jitsiView.setAudioMuted();
        } else {
            showTip(R.string.tip_audio_meet_unmuted);
            jitsiView.setAudioEnable();
        }
        muteButton.setChecked(muted);
    }

    private void toggleSpeaker(View view) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        speakerOn = !speakerOn;
        // Turning the speaker on only enables speakerphone. Turning it off also routes output to
        // the earpiece, points the volume keys at the voice-call stream and puts the audio manager
        // in call mode.
        if (speakerOn) {
            showTip(R.string.tip_audio_meet_speakerphone);
            audioManager.setSpeakerphoneOn(true);
        } else {
            showTip(R.string.tip_audio_meet_ear);
            audioManager.setSpeakerphoneOn(false);
            audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        audioModeButton.setChecked(speakerOn);
    }

    private void hangUp(View view) {
        // The duration is (int)(end - start) / 1000: the cast applies to the difference, then
        // integer division drops the remainder, so 65,900 ms gives 65 s. Before the timer starts
        // callStartTime is 0, and postCallEndMessage replaces the result with 0.
        callEndTime = System.currentTimeMillis();
        postCallEndMessage((int) (callEndTime - callStartTime) / 1000);
        // The floating window is closed before the activity finishes.
        sendBroadcast(new Intent("com.altarel.imClose_Floating"));
        leaveCall();
    }

    private Toast tipToast;

    private void showTip(@StringRes int tip) {
        // One Toast is reused, so rapid toggles replace its text instead of queueing toasts;
        // member joins and leaves use a separate Toast.
        if (tipToast == null) {
            tipToast = Toast.makeText(context, tip, Toast.LENGTH_SHORT);
        } else {
            tipToast.setText(tip);
        }
        tipToast.show();
    }

    private void openInvite() {
        // Turns the members' emails back into user ids, skipping any that give an empty id, so the
        // invite screen receives the current participants.
        Set<String> members = new HashSet<>();
        for (MemberAdapter.Member member : memberAdapter.getMembers()) {
            String id = AvatarLoader.getUserIdFromEmail(member.email);
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            members.add(id);
        }
        JitsiInviteActivity.start(this, callType, fromUserId, members);
    }

    private void updateSpeaking(String id, Double level) {
        memberAdapter.updateAudioLevel(id, level);
    }

    private void updateConnectionQuality(String id, Double quality) {
        // The indicator follows the latest report from any participant: a quality of 30 shows it,
        // and a later 50 from someone else hides it again. The adapter still gets the value for
        // that id.
        if (quality < 33.4) {
            connectionQualityView.setVisibility(View.VISIBLE);
        } else {
            connectionQualityView.setVisibility(View.GONE);
        }
        memberAdapter.updateConnectionQuality(id, quality);
    }

    private void updateMembers(@Nullable List<Participant> members) {
        // LinkedHashSet puts the local user first and drops repeats by Member equality.
        Set<MemberAdapter.Member> memberSetCurr = new LinkedHashSet<>();
        MemberAdapter.Member localMember = MemberAdapter.Member.fromUser(appConfig.getSelf());
        memberSetCurr.add(localMember);
        if (members != null) {
            // The list includes the local participant, so a size above 1 means at least one other
            // person; that is when a single call starts its timer, and only once.
            if (!timerStarted && members.size() > 1) {
                startCallTimer();
            }
            for (Participant member : members) {
                // The local entry is skipped by its flag and also by matching email, so the local
                // user is never listed twice.
                if (member.isLocal() || TextUtils.equals(localMember.email, member.getEmail())) {
                    continue;
                }
                memberSetCurr.add(MemberAdapter.Member.fromParticipant(member));
            }
        }
        List<MemberAdapter.Member> memberList = new ArrayList<>(memberSetCurr);
        memberAdapter.setMembers(memberList);
        // With 9 or more members the page dots are shown; with 8 or fewer they are hidden.
        if (memberList.size() >= 9) {
            dotsTabLayout.setVisibility(View.VISIBLE);
        } else {
            dotsTabLayout.setVisibility(View.INVISIBLE);
        }
        // Members in the new set but not the old one count as joins. On the first real list the
        // old set holds nothing, so every member counts, but the id check below skips the local
        // user and any member whose email gives no id.
        List<MemberAdapter.Member> addedMembers = difference(memberSetCurr, memberSet);
        for (MemberAdapter.Member participant : addedMembers) {
            String id = AvatarLoader.getUserIdFromEmail(participant.email);
            if (id != null && !TextUtils.equals(id, appConfig.getSelf().getUserId())) {
                onMemberAdded(participant);
            }
        }
        // Old minus new gives the leaves; the same id check applies.
        List<MemberAdapter.Member> removedMembers = reverseDifference(memberSetCurr, memberSet);
        for (MemberAdapter.Member participant : removedMembers) {
            String id = AvatarLoader.getUserIdFromEmail(participant.email);
            if (id != null && !TextUtils.equals(id, appConfig.getSelf().getUserId())) {
                onMemberRemoved(participant);
            }
        }
        // The new set replaces the old one only after both comparisons have run.
        memberSet = memberSetCurr;
    }

    private void onMemberAdded(MemberAdapter.Member member) {
        showMemberTip(getString(R.string.tip_audio_meet_add_member_place_holder, member.name));
    }

    private void onMemberRemoved(MemberAdapter.Member member) {
        showMemberTip(getString(R.string.tip_audio_meet_del_member_place_holder, member.name));
    }

    private void showMemberTip(String message) {
        if (memberToast == null) {
            memberToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            memberToast.setText(message);
        }
        memberToast.show();
    }

    private void requestScreenCapture() {
        // Set as ScreenCaptureState's requester for screen-share calls; the user's answer comes
        // back in onActivityResult under REQUEST_SCREEN_CAPTURE.
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(),
                REQUEST_SCREEN_CAPTURE);
    }

    @Override
    public void onCallReady() {
        super.onCallReady();
        // Only single calls send the call request, which also starts the ring timeout loop.
        if (CallTypeUtil.isSingle(callType)) {
            sendCallRequest();
        }
    }

    private void readIntentExtras() {
        callType = getIntent().getIntExtra("type", 0);
        serviceId = getIntent().getStringExtra("serviceId");
        realToId = getIntent().getStringExtra("realToId");
        fromUserId = getIntent().getStringExtra("fromuserid");
        toUserId = getIntent().getStringExtra("touserid");
        roomId = getIntent().getStringExtra("roomId");
        answered = getIntent().getBooleanExtra("answer", false);
        // A side that did not answer uses its own nickname as the display name; an answering side
        // uses the "fromUserName" extra.
        if (answered == false) {
            displayName = appConfig.getSelf().getNickName();
        } else {
            displayName = getIntent().getStringExtra("fromUserName");
        }
        // getFriend may return null, so the resulting exception is caught and peerName stays null;
        // the notification title then has no text.
        try {
            Friend friend = FriendManager.getInstance().getFriend(appConfig.getSelf().getUserId(),
                    CallTypeUtil.isSingle(callType) ? toUserId : fromUserId);
            peerName = friend.getShowName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Screen-share calls register a capture requester and every other type clears it, so a
        // requester from an earlier activity does not linger.
        if (CallTypeUtil.isScreenShare(callType)) {
            ScreenCaptureState.setCaptureRequester(this::requestScreenCapture);
        } else {
            ScreenCaptureState.clearCaptureRequester();
        }
        // The shared call state is marked as in-call here and reset in onDestroy; the peer id is
        // toUserId for single calls and fromUserId otherwise.
        CallState.inCall = true;
        if (CallTypeUtil.isSingle(callType)) {
            CallState.peerUserId = toUserId;
        } else {
            CallState.peerUserId = fromUserId;
        }
        // Single calls prefer the URL passed in the intent and fall back to the configured server;
        // other calls always use the configured server.
        if (CallTypeUtil.isSingle(callType)) {
            meetUrl = getIntent().getStringExtra("meetUrl");
            if (TextUtils.isEmpty(meetUrl)) {
                meetUrl = appConfig.getConfig().jitsiServer;
            }
        } else {
            meetUrl = appConfig.getConfig().jitsiServer;
        }
        // finish does not stop onCreate; onCreate checks isFinishing right after this method and
        // returns.
        if (TextUtils.isEmpty(meetUrl)) {
            ToastUtil.showToast(context, getString(R.string.tip_meet_server_empty));
            finish();
        }
    }

    private boolean userLeft;

    private void leaveCall() {
        Log.e(TAG, "leaveJitsi() called ");
        // Setting userLeft first makes onMemberList ignore any member events that arrive during
        // teardown.
        userLeft = true;
        // A cancel message goes out only for a single call that this side started, when the timer
        // never ran and the peer did not hang up first.
        if (CallTypeUtil.isSingle(callType) && !answered && !timerStarted && !remoteHangUp) {
            sendCancelMessage();
        }
        finish();
    }

    /**
     * 初始化会议
     */
    private void initJitsi() {
        CutoutHelper.initCutoutHolder(getWindow(), findViewById(R.id.vCutoutHolder));

        jitsiContainer = findViewById(R.id.jitsi_view);
        // A cached view for this call type and answer state is reused as it is, already in a
        // conference, and onJitsiViewReady runs when it reports ready. Only a newly built view is
        // configured and joined below.
        jitsiView = JitsiViewCache.takeView(callType, answered, this::onJitsiViewReady);
        boolean isActiveView = false;
        if (jitsiView == null) {
            jitsiView = new JitsiMeetView(this);
        } else {
            isActiveView = true;
        }
        jitsiContainer.addView(jitsiView);

        openFloatingButton = findViewById(R.id.open_floating);

        if (!isActiveView) {
            // The welcome page and picture-in-picture are turned off.
            JitsiMeetConferenceOptions.Builder optionsBuilder = new JitsiMeetConferenceOptions.Builder()
                    .setWelcomePageEnabled(false)
                    .setFeatureFlag("pip.enabled", false);
            // Audio calls, and screen-share calls on the answering side, join with video muted;
            // onJoined applies the same rule again after joining.
            if (CallTypeUtil.isAudio(callType)) {
                optionsBuilder.setVideoMuted(true);
            } else if (CallTypeUtil.isScreenShare(callType) && answered) {
                optionsBuilder.setVideoMuted(true);
            }

            // A bad server string becomes an IllegalStateException that carries the URL in its
            // message.
            try {
                optionsBuilder.setServerURL(new URL(meetUrl));
            } catch (MalformedURLException e) {
                throw new IllegalStateException("jitsi地址异常: " + meetUrl);
            }
            // Type 3 prefixes the room name: with no roomId and fromUserId "1001" the room is
            // "audio1001", and other types join "1001".
            if (callType == 3) {
                optionsBuilder.setRoom("audio" + getRoomName());
            } else {
                optionsBuilder.setRoom(getRoomName());
            }
            // The token is built from the current user's profile; when building fails the join
            // goes ahead with no token.
            applyJwt(optionsBuilder);
            jitsiView.join(optionsBuilder.build());
        }
        // Tells the Jitsi delegate the host is resumed, so it runs for reused views too.
        JitsiMeetActivityDelegate.onHostResume(this);
    }

    private void onJitsiViewReady() {
        // Posting to the container's queue runs onJoined on the main thread after the current work
        // is done.
        jitsiContainer.post(this::onJoined);
    }

    private String getRoomName() {
        // An empty or null roomId falls back to fromUserId.
        if (TextUtils.isEmpty(roomId)) {
            return fromUserId;
        } else {
            return roomId;
        }
    }

    private void sendCancelMessage() {
        ChatMessage message = new ChatMessage();
        // Type 125 message. Call type 1 sends content "0" and type 2 sends "1"; any other type
        // reports to ChatHelper.onUnexpectedCallType and sends nothing.
        message.setType(125);
        if (callType == 1) {
            message.setContent(String.valueOf(0));
        } else if (callType == 2) {
            message.setContent(String.valueOf(1));
        } else {
            ChatHelper.onUnexpectedCallType();
            return;
        }
        message.setFromUserId(appConfig.getSelf().getUserId());
        message.setFromUserName(appConfig.getSelf().getNickName());
        message.setToUserId(toUserId);
        message.setTimeSend(TimeUtil.now());
        // A random UUID with its dashes removed, 32 hex characters, gives each message its own
        // packet id.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        ChatMessageHelper.setServiceAndTargetIds(message, serviceId, realToId);
        appConfig.sendChatMessage(toUserId, message);
    }


    private void applyJwt(JitsiMeetConferenceOptions.Builder optionsBuilder) {
        try {
            Map<String, Object> user = new HashMap<>();
            // When the hide-identity preference is 1, only the placeholder name is sent and no
            // avatar; any other value sends the avatar URL and the nickname.
            if (PreferenceUtil.getInt(context, PrefKeys.KEY_HIDE_IDENTITY) != 1) {

                user.put("avatar", AvatarLoader.getAvatarUrl(appConfig.getSelf().getUserId(), false));
                user.put("name", appConfig.getSelf().getNickName());
            } else {
                user.put("name", PrefKeys.HIDDEN_NAME);
            }
            // The email is built from the user id; AvatarLoader.getUserIdFromEmail turns
            // participant emails back into ids elsewhere in this class.
            user.put("email", appConfig.getSelf().getUserId() + "@example.com");

            Map<String, Object> jwtOptions = new HashMap<>();
            jwtOptions.put("user", user);

            Map<String, Object> tokenOptions = new HashMap<>();
            // Claims have the shape {context: {user: {avatar, name, email}}}, and the compact
            // string is set as the conference token.
            tokenOptions.put("context", jwtOptions);
            optionsBuilder.setToken(Jwts.builder().setClaims(tokenOptions).compact());

        } catch (Exception e1) {
            // Any failure only logs; the builder keeps whatever it had, with no token set.
            Log.e(TAG, "loadJwt: 加载用户信息失败", e1);
        }
    }

    /**
     * Sets up the JitsiMeetView listener and the floating window button.
     */
    private void setupListeners() {
        ImageView ysq_iv = findViewById(R.id.ysq_iv);

        // The friend looked up here is keyed by fromUserId; a non-zero room flag shows the room
        // icon, and other code in this class checks that visibility.
        Friend friend = FriendManager.getInstance()
                .getFriend(appConfig.getSelf().getUserId(), fromUserId);
        if (friend != null) {
            if (friend.getRoomFlag() != 0) {
                ysq_iv.setVisibility(View.VISIBLE);
                ysq_iv.setOnClickListener(this::onRoomIconClick);
            }
        }

        jitsiView.setListener(new JitsiMeetViewListener() {
            @Override
            public void onHangUp(Map<String, Object> data) {
                // Jitsi's own hang-up only marks the user as gone; the activity closes when the
                // conference-terminated event arrives.
                userLeft = true;

            }

            @Override
            public void onMemberList(Map<String, Object> event) {
                // Member events after the user has left are dropped, so no leave toasts appear
                // while the call is closing.
                if (userLeft) {
                    return;
                }
                // The "data" value is parsed as a fastjson array of Participant; a missing key
                // throws on toString.
                List<Participant> list = JSON.parseArray(
                        event.get("data").toString(),
                        Participant.class);
                Log.e(TAG, "onMemberList: " + list);
                updateMembers(list);
            }

            @Override
            public void onTrackAudioLevelChanged(Map<String, Object> event) {
                // Audio-level and stats events carry string-convertible "id" and value entries;
                // Double.valueOf throws on text that is not a number.
                String id = event.get("id").toString();
                Double level = Double
                        .valueOf(event.get("audioLevel").toString());
                updateSpeaking(id, level);
            }

            @Override
            public void onRemoteStatsUpdated(Map<String, Object> event) {
                String id = event.get("id").toString();
                Double quality = Double
                        .valueOf(event.get("connectionQuality").toString());
                updateConnectionQuality(id, quality);
            }

            @Override
            public void onConferenceWillJoin(Map<String, Object> event) {
                android.util.Log.e("jitsi", "即将加入会议");
            }

            @Override
            public void onConferenceJoined(Map<String, Object> event) {
                onJoined();
            }

            @Override
            public void onConferenceTerminated(Map<String, Object> event) {
                Log.e(TAG, "5");
                // No end message is posted when the peer already hung up on API 21; otherwise the
                // duration follows the same arithmetic as hangUp.
                if (!hangedByPeer) {
                    callEndTime = System.currentTimeMillis();
                    int duration = (int) (callEndTime - callStartTime) / 1000;
                    postCallEndMessage(duration);
                }
                Log.e(TAG, "6");
                // The floating window is closed before the activity finishes.
                JitsiAudioMeetActivity.this.sendBroadcast(new Intent("com.altarel.imClose_Floating"));

                JitsiAudioMeetActivity.this.finish();
            }
        });
        openFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With overlay permission the task simply goes to the back, and onStop starts the
                // floating service. Without it a dialog asks the user, and confirming opens the
                // permission request under REQUEST_OVERLAY_PERMISSION.
                if (FloatWindowUtil.canDrawOverlays(JitsiAudioMeetActivity.this)) {
                    moveTaskToBack(true);
                } else {
                    SelectionFrame mSF = new SelectionFrame(JitsiAudioMeetActivity.this);
                    mSF.setContent(null, getString(R.string.av_no_float),
                            new SelectionFrame.SelectionListener() {
                                @Override
                                public void onCancel() {
                                    // Both dialog buttons hide the system bars again after the
                                    // dialog is dismissed.
                                    JitsiAudioMeetActivity.this.hideSystemBars();
                                }

                                @Override
                                public void onConfirm() {
                                    FloatPermissionUtil.requestPermission(JitsiAudioMeetActivity.this,
                                            REQUEST_OVERLAY_PERMISSION);
                                    JitsiAudioMeetActivity.this.hideSystemBars();
                                }
                            });
                    mSF.show();

                }
            }
        });


    }

    private void onRoomIconClick(View view) {
        openInvite();
    }

    private void onJoined() {
        Log.e(TAG, "已加入会议，显示悬浮窗按钮，开始计时");
        // Video state is set again after joining: muted for audio calls and for the answering side
        // of screen share, enabled otherwise. Audio follows the muted field, so a mute made before
        // joining still holds.
        if (CallTypeUtil.isAudio(callType)) {
            jitsiView.setVideoMuted();
        } else if (CallTypeUtil.isScreenShare(callType) && answered) {
            jitsiView.setVideoMuted();
        } else {
            jitsiView.setVideoEnable();
        }
        if (muted) {
            jitsiView.setAudioMuted();
        } else {
            jitsiView.setAudioEnable();
        }

        // runOnUiThread runs at once on the main thread and posts otherwise, so the button shows
        // whichever path called onJoined.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openFloatingButton.setVisibility(View.VISIBLE);
            }
        });
        memberAdapter.onConferenceJoined();
        // Group calls start timing when joined; single calls wait for a second participant in
        // updateMembers.
        if (!CallTypeUtil.isSingle(callType)) {
            startCallTimer();
        }
    }

    private void startCallTimer() {
        // The flag is set before the timer starts so later member updates do not restart it.
        timerStarted = true;
        callStartTime = System.currentTimeMillis();
        callDurationTimer.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result for the overlay request is consumed here; a refusal reaches the delegate at
        // the bottom.
        if (requestCode == REQUEST_OVERLAY_PERMISSION
                && resultCode == Activity.RESULT_OK) {
            return;
        }
        // A granted screen capture hands the result data to ScreenCaptureState; a refusal only
        // shows a toast.
        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                ScreenCaptureState.onCaptureGranted(data);
            } else {
                Toast.makeText(this, "拒绝录屏", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Every other request code is forwarded to the Jitsi delegate.
        JitsiMeetActivityDelegate.onActivityResult(this,
                requestCode, resultCode, data);
    }

    public void sendCallRequest() {
        // Sends a type-123 message to the peer and restarts the 3-second ring timer; the timer
        // calls back here for each retry.
        callRinging = true;
        ChatMessage callingMessage = new ChatMessage();
        callingMessage.setType(123);
        callingMessage.setFromUserId(appConfig.getSelf().getUserId());
        callingMessage.setFromUserName(appConfig.getSelf().getNickName());
        callingMessage.setToUserId(toUserId);
        callingMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        callingMessage.setTimeSend(TimeUtil.now());
        ChatMessageHelper.setServiceAndTargetIds(callingMessage, serviceId, realToId);
        appConfig.sendChatMessage(toUserId, callingMessage);
        ringTimeoutTimer.start();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onInterruptCall(EventNotifyByTag eventNotifyByTag) {
        // Only the "Interrupt_Call" tag ends the call; any other tag is ignored.
        if (eventNotifyByTag.tag.equals("Interrupt_Call")) {
            sendBroadcast(new Intent("com.altarel.imClose_Floating"));
            leaveCall();
        }
    }

    /**
     * Fires once after 3000 ms; the 1000 ms ticks do nothing.
     */
    CountDownTimer ringTimeoutTimer = new CountDownTimer(3000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The timer is not cancelled in leaveCall, so a finishing activity skips the rest.
            if (isFinishing()) {
                return;
            }
            // Without network a dialog asks the user to check it, and confirming leaves the call;
            // nothing is resent.
            if (!NetworkUtil.isNetworkAvailable(JitsiAudioMeetActivity.this)) {
                TipDialog dialog = new TipDialog(JitsiAudioMeetActivity.this);
                dialog.setTip(getString(R.string.check_network), () -> leaveFromDialog());
                dialog.show();
            } else {
                if (CallTypeUtil.isSingle(callType)) {
                    if (callRinging) {
                        // retryCount grows by one per unanswered round. The first request plus ten
                        // retries makes eleven requests, and the call ends at the eleventh
                        // timeout, about 33 s after the first request.
                        if (retryCount == 10) {
                            Log.e(TAG, "true-->" + TimeUtil.now());
                            if (!isDestroyed()) {
                                callEndTime = System.currentTimeMillis();
                                // The end message goes out before leaving; since the single-call
                                // timer usually has not started, callStartTime is 0 and the
                                // reported duration is 0.
                                JitsiAudioMeetActivity.this.postCallEndMessage(
                                        (int) (callEndTime - callStartTime) / 1000);
                                Toast.makeText(JitsiAudioMeetActivity.this,
                                        getString(R.string.tip_opposite_offline_auto__end_call),
                                        Toast.LENGTH_SHORT).show();
                                leaveCall();
                            }
                        } else {
                            retryCount++;
                            Log.e(TAG, "true-->" + retryCount + "，" + TimeUtil.now());

                            sendCallRequest();
                        }
                    } else {
                        // After the peer has answered with type 123, callRinging is false and the
                        // request is still sent again, which sets callRinging and restarts the
                        // count from 0.
                        Log.e(TAG, "false-->" + TimeUtil.now());
                        sendCallRequest();
                    }
                }
            }

        }

        private void leaveFromDialog() {
            JitsiAudioMeetActivity.this.leaveCall();
        }
    };
    private boolean waitingForPeer = true;
    private int retryCount;

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCallingMessage(BusyNotifyEvent busyNotifyEvent) {
        // Only a type-123 message from this call's peer counts; it resets the retry count and
        // clears callRinging.
        if (busyNotifyEvent.message.getType() == 123
                && busyNotifyEvent.message.getFromUserId().equals(toUserId)) {
            waitingForPeer = false;
            Log.e(TAG, "MessageCallingEvent-->" + TimeUtil.now());
            retryCount = 0;
            callRinging = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCallRejected(ChatMessageEvent event) {
        // Events from any user other than fromUserId or toUserId are ignored.
        if (!(event.message.getFromUserId().equals(fromUserId) || event.message.getFromUserId()
                .equals(toUserId))) {
            return;
        }
        // On API 21 the call stays open and a dialog tells the user; hangedByPeer then suppresses
        // the end message when the conference ends. On other levels the call closes at once with
        // no end message and no cancel.
        if (Build.VERSION.SDK_INT == 21) {
            hangedByPeer = true;
            TipDialog hangUpDialog = new TipDialog(this);
            hangUpDialog.setTip(getString(R.string.av_hand_hang),
                    new TipDialog.ConfirmOnClickListener() {
                        @Override
                        public void confirm() {
                            JitsiAudioMeetActivity.this.hideSystemBars();
                        }
                    });
            hangUpDialog.show();
        } else {
            remoteHangUp = true;
            sendBroadcast(new Intent("com.altarel.imClose_Floating"));
            leaveCall();
        }
    }

    private void postCallEndMessage(int duration) {
        // callStartTime 0 means the timer never ran, and the duration, which may have overflowed
        // in the int cast, becomes 0.
        if (callStartTime == 0) {
            duration = 0;
        }

        // A peer hang-up suppresses the end event entirely.
        if (remoteHangUp) {
            return;
        }

        // Call type 1 posts CallInfo code 104, type 2 code 114 and type 7 code 144, each with text
        // such as the finished label, call kind, a comma and the formatted duration; other types
        // post nothing.
        if (callType == 1) {
            CallInfo callInfo = new CallInfo(104, serviceId, realToId,
                    toUserId,
                    getString(R.string.finished) + getString(R.string.voice_call) + ","
                            + getString(R.string.time_len) + MoneyFormatter.formatDuration(duration),
                    duration);
            EventBus.getDefault().post(callInfo);
        } else if (callType == 2) {
            CallInfo callInfo = new CallInfo(114, serviceId, realToId,
                    toUserId,
                    getString(R.string.finished) + getString(R.string.video_call) + ","
                            + getString(R.string.time_len) + MoneyFormatter.formatDuration(duration),
                    duration);
            EventBus.getDefault().post(callInfo);
        } else if (callType == 7) {
            CallInfo callInfo = new CallInfo(144, serviceId, realToId,
                    toUserId,
                    getString(R.string.finished) + getString(R.string.screen_call) + ","
                            + getString(R.string.time_len) + MoneyFormatter.formatDuration(duration),
                    duration);
            EventBus.getDefault().post(callInfo);
        }
    }

    private String getElapsedTime() {
        // Elapsed time is measured from callStartTime, so it is only meaningful after
        // startCallTimer has run.
        long elapsed = System.currentTimeMillis() - callStartTime;
        return MoneyFormatter.formatElapsed(elapsed);
    }

    private void hideSystemBars() {
        View mDecorView = getWindow().getDecorView();
        // Hides the navigation and status bars on the decor view.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private RecordService recordService;

    private ServiceConnection recordConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // When the service connects it takes the service from the binder and configures it
            // with the display's width, height and density.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
            recordService = binder.getService();
            recordService.setConfig(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
        }
    };

    public void saveScreenRecord() {

        // The path comes from the "IMScreenRecord" preference; only an existing file ending in
        // ".mp4" (case ignored) is saved as a VideoFile owned by the current user.
        String videoPath = PreferenceUtil.getString(
                getApplicationContext(), "IMScreenRecord");
        File savedFile = new File(videoPath);
        if (savedFile.exists()) {
            if (savedFile.getName().trim().toLowerCase().endsWith(".mp4")) {
                VideoFile video = new VideoFile();
                video.setCreateTime(
                        TimeUtil.toSeconds(parseFileTime(savedFile.getName())));
                video.setFileLength(getVideoDuration(savedFile.getPath()));
                video.setFileSize(savedFile.length());
                video.setFilePath(savedFile.getPath());
                video.setOwnerId(appConfig.getSelf().getUserId());
                VideoDao.getInstance().save(video);
            }
        }
    }

    private long parseFileTime(String name) {
        // The file name without its extension must be a number: "12345.mp4" gives 12345, and a
        // name that is not numeric throws NumberFormatException.
        return Long.parseLong(name.substring(0, name.lastIndexOf('.')));
    }

    private long getVideoDuration(String filePath) {
        // Falls back to 10 seconds when the file cannot be opened or prepared; otherwise a 65,400
        // ms duration gives 65. The player is released in both cases.
        long duration = 10;//默认10秒钟
        MediaPlayer mp = new MediaPlayer();
        try {

            mp.setDataSource(filePath);
            mp.prepare();
            duration = mp.getDuration() / 1000;//结果单位为毫秒
        } catch (Exception e) {
            e.printStackTrace();
        }
        mp.release();
        return duration;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents, such as one from the notification, are passed on to the Jitsi delegate.
        JitsiMeetActivityDelegate.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the foreground closes the floating window and removes the ongoing
        // notification, id 888.
        if (CallState.inCall) {
            sendBroadcast(new Intent("com.altarel.imClose_Floating"));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.cancel(888);
        inForeground = true;
    }

    @Override
    protected void onStop() {

        // Only a stop that is not a finish counts as leaving to the background.
        if (!isFinishing()) {
            boolean showNotification = true;
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningTasks(1) gives the top task; if the invite screen is on top the floating
            // service is not started.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (!list.isEmpty()) {
                ComponentName top = list.get(0).topActivity;
                if (TextUtils.equals(JitsiInviteActivity.class.getName(), top.getClassName())) {
                    showNotification = false;
                }
            }
            // The floating service starts only with overlay permission, but the ongoing
            // notification is posted in every background case.
            if (showNotification && FloatWindowUtil.canDrawOverlays(context)) {
                JitsiFloatService.start(getApplicationContext(), callType);
            }
            showMeetingNotification();
        }
        // Cleared before super.onStop so a pending delayed check sees the activity as in the
        // background.
        inForeground = false;
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)//必须在这个线程中处理事件处理，而不能在非UI线程中处理
    public void onBackgroundEvent(MessageEventBG messageEventBG) {
        // A true flag schedules a check 200 ms later; the notification appears only if the
        // activity is still not in the foreground by then.
        if (messageEventBG.flag) {
            ActivityThreadUtil.postDelayed(this, this::showNotificationIfBackground, 200L);
        }
    }

    private void showNotificationIfBackground(JitsiAudioMeetActivity activity) throws Exception {
        if (!inForeground) {
            showMeetingNotification();
        }
    }

    private void showMeetingNotification() {

        // The content intent relaunches this activity; FLAG_UPDATE_CURRENT replaces the extras of
        // an existing pending intent with request code 0.
        Intent input = new Intent(context, JitsiAudioMeetActivity.class);
        PendingIntent pendingIntentContent = PendingIntent.getActivity(getApplicationContext(),
                0, input, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);


        NotificationCompat.Builder builder = null;

        // From API 26 a "meeting" channel with no sound is created, which is allowed to happen on
        // each call; earlier versions use the builder without a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel mChannel = new NotificationChannel("meeting", getString(R.string.meeting),
                    NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(this, mChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        // Ongoing and not auto-cancelled, so the user cannot swipe it away; the text shows the
        // audio label for audio calls and the video label for every other type.
        builder.setContentTitle(peerName).setContentIntent(pendingIntentContent)
                .setContentText(getString(R.string.tip_meet_background_place_holder,
                        CallTypeUtil.isAudio(callType) ?
                                getString(R.string.chat_audio) :
                                getString(R.string.chat_with_video))).setWhen(
                        System.currentTimeMillis()).setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(false).setOngoing(true).setDefaults(Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.mipmap.ic_launcher);


        Notification notification = builder.build();
        // Id 888 is shared with the cancel calls in onResume and onDestroy, so each new post
        // replaces the previous notification.
        notificationManager.notify(888, notification);
    }

    @Override
    protected void onDestroy() {
        // When the room icon is shown and only the local user is left in memberSet, a CallInfo
        // with code 129 is posted with fromUserId and the meet-ended text.
        if ((findViewById(R.id.ysq_iv).getVisibility() == View.VISIBLE)) {
            if (memberSet.size() == 1) {
                EventBus.getDefault().post(
                        new CallInfo(129, fromUserId,
                                getString(R.string.tip_audio_meet_end), 0));
            }
        }
        // CallState is still set here because reset comes later in this method, so the floating
        // window is closed.
        if (CallState.inCall) {
            sendBroadcast(new Intent("com.altarel.imClose_Floating"));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.cancel(888);

        // onHostPause may throw during teardown; any Throwable is ignored so the rest of the
        // cleanup still runs.
        try {
            JitsiMeetActivityDelegate.onHostPause(this);
        } catch (Throwable e) {

        }
        CallState.reset();
        // Cancelling the ring timer stops the resend loop from firing after the activity is gone.
        ringTimeoutTimer.cancel();

        // The back event is passed to the Jitsi delegate, then the view is disposed and the host
        // is reported destroyed.
        JitsiMeetActivityDelegate.onBackPressed();

        if (jitsiView != null) {

            jitsiView.dispose();
        }
        JitsiMeetActivityDelegate.onHostDestroy(this);

        EventBus.getDefault().unregister(this);
        // An active recording is stopped and saved before unbinding; unbindService throws
        // IllegalArgumentException when the connection is not bound, and that is ignored.
        if (Build.VERSION.SDK_INT >= 21 && this.recordConnection != null) {
            if (recordService != null && this.recordService.isRunning()) {
                this.recordService.stopRecord();
                saveScreenRecord();
            }
            try {
                this.unbindService(this.recordConnection);
            } catch (IllegalArgumentException e) {
            }
        }
        // Cancelling the duration timer stops its broadcasts and label updates.
        if (callDurationTimer != null) {
            callDurationTimer.cancel();
        }
        Log.e(TAG, "onDestory");
        super.onDestroy();
    }

    /**
     * Back presses are swallowed, so the call ends only through hang-up or the other ending paths.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        // Permission results are forwarded so the Jitsi delegate can complete its own permission
        // requests.
        JitsiMeetActivityDelegate
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode,
            PermissionListener listener) {
        // Jitsi permission requests go through the delegate, which reports back to the given
        // listener.
        JitsiMeetActivityDelegate.requestPermissions(this, permissions, requestCode, listener);

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        android.util.Log.d(
                TAG,
                "onPointerCaptureChanged() called with: hasCapture = [" + hasCapture + "]");
    }
}
