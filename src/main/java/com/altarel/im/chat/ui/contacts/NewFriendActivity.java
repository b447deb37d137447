/*
 * Lists the signed-in user's incoming friend-request records and lets the user add, agree to,
 * reply to or unblock each sender. The records are read from MessageDao on a background thread and
 * handed to the UI thread through a Handler. Row buttons in NewFriendAdapter reach
 * adapterListener, which routes them to addFriend, showVerifyDialog then sendVerifyMessage, or
 * removeFromBlacklist. Each of these calls the server or writes local storage, sends a
 * NewFriendMessage through appConfig, and then either replaces the row in place or reloads the
 * whole list. The shared messages list backs the adapter, and loadNewFriends replaces its contents
 * wholesale. The activity is registered with XmppManager from onCreate to onDestroy, so an
 * incoming friend message triggers a reload while the screen exists.
 */
package com.altarel.im.chat.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.adapter.NewFriendAdapter;
import com.altarel.im.chat.db.dao.ChatDao;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.db.dao.MessageDao;
import com.altarel.im.chat.bean.AddAttentionResult;
import com.altarel.im.chat.bean.AttentionUser;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.bean.message.NewFriendMessage;
import com.altarel.im.chat.broadcast.BroadcastHelper;
import com.altarel.im.chat.helper.FriendHelper;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.helper.ShareHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.nearby.UserSearchActivity;
import com.altarel.im.chat.util.ClickThrottle;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.ShareDialog;
import com.altarel.im.chat.view.VerifyDialog;
import com.altarel.im.chat.xmpp.listener.NewFriendListener;
import com.altarel.im.chat.xmpp.XmppManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

/**
 * Implements NewFriendListener so that XmppManager can call onNewFriendMessage while this activity
 * is registered.
 */
public class NewFriendActivity extends BaseActivity implements NewFriendListener {
    /**
     * Cached once in onCreate and used as the owner id for every DAO query and update in this
     * screen.
     */
    private String userId;

    private PullToRefreshListView refreshList;
    /**
     * The same list object is handed to the adapter, so clearing or filling it and then calling
     * notifyDataSetChanged redraws the rows. Positions reported by the adapter callbacks index
     * straight into this list.
     */
    private List<NewFriendMessage> messages;
    private NewFriendAdapter adapter;

    /**
     * Created during field initialisation, which happens on the main thread, so the runnables
     * posted to it run on the main thread and can touch the list and the adapter.
     */
    private Handler handler = new Handler();
    private ShareDialog shareDialog;

    /**
     * Adding a friend passes type 0 and agreeing passes type 1 to addFriend, and the only
     * difference is the toast text. Feedback opens the dialog with type 1.
     */
    private NewFriendAdapter.NewFriendActionListener adapterListener = new NewFriendAdapter.NewFriendActionListener() {

        @Override
        public void onAddFriend(int position) {
            addFriend(position, 0);
        }

        @Override
        public void onRemoveBlacklist(int position) {
            removeFromBlacklist(position);
        }

        @Override
        public void onAgree(int position) {
            addFriend(position, 1);
        }

        @Override
        public void onFeedback(int position) {
            showVerifyDialog(position, 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        userId = appConfig.getSelf().getUserId();
        messages = new ArrayList<NewFriendMessage>();
        initTitleBar();
        initList();
        // Paired with removeNewFriendListener in onDestroy, so callbacks reach this activity only
        // between those two calls.
        XmppManager.getInstance().addNewFriendListener(this);
        // Opening the screen marks the records read and resets the new-friend unread count for
        // this user before the first load.
        FriendManager.getInstance().markUserMessageRead(userId, "10001");
        MessageDao.getInstance().markNewFriendRead(userId);
        MessageDao.getInstance().resetNewFriendUnread(userId);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> onBackClick(v));

        TextView titleTv = findViewById(R.id.tv_title_center);
        titleTv.setText(getString(R.string.new_firend));
        TextView secondaryButton = findViewById(R.id.tv_title_right);
        secondaryButton.setText(getString(R.string.add_friends));
        // The add-friends button is hidden entirely, not just disabled, when the privilege flag
        // forbids adding friends.
        secondaryButton.setVisibility(appConfig.getPrivilege().isAddFriendDisabled() ? View.GONE : View.VISIBLE);
        secondaryButton.setOnClickListener(v -> onAddFriendClick(v));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onAddFriendClick(View view) {
        UserSearchActivity.start(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XmppManager.getInstance().removeNewFriendListener(this);
    }

    private void onContactsClick(View view) {
        startActivity(new Intent(context, ContactsActivity.class));
    }

    private void initList() {
        findViewById(R.id.ll1).setOnClickListener(v -> onContactsClick(v));
        findViewById(R.id.ll2).setOnClickListener(v -> onShareClick(v));

        refreshList = findViewById(R.id.pull_refresh_list);
        // Only pulling down from the top starts a refresh. The refresh reruns loadNewFriends,
        // whose posted runnable calls onRefreshComplete to end the indicator.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new NewFriendAdapter(this, appConfig.getSelf().getUserId(), messages, adapterListener);
        refreshList.getRefreshableView().setAdapter(adapter);

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNewFriends();
            }
        });
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header row, so positions are shifted by one
                NewFriendMessage message = messages.get(position - 1);
                // Passes the sender's user id and nickname as the "userId" and "nickName" extras.
                openTalkHistory(message);
            }
        });


    }

    /**
     * 分享界面
     */
    private void onShareClick(View view) {
        // A new dialog is built on every click, and the field keeps only the most recent one.
        shareDialog = new ShareDialog(context, shareListener);
        shareDialog.show();
    }

    /**
     * 分享监听
     */
    private ShareDialog.ShareListener shareListener = new ShareDialog.ShareListener() {

        @Override
        public void onShareToSession() {
            // The title and the description are both the app name followed by the share suffix,
            // and the link comes from the config's shareUrl.
            ShareHelper.shareToSession(context, getString(R.string.app_name) + getString(R.string.suffix_share_content),
                    getString(R.string.app_name) + getString(R.string.suffix_share_content), appConfig.getConfig().shareUrl);
        }

        @Override
        public void onShareToTimeline() {
            ShareHelper.shareToTimeline(context, MyApplication.getInstance().getString(R.string.app_name) + getString(R.string.suffix_share_content),
                    MyApplication.getInstance().getString(R.string.app_name) + getString(R.string.suffix_share_content), appConfig.getConfig().shareUrl);
        }
    };

    private void openTalkHistory(NewFriendMessage message) {
        Intent intent = new Intent(this, TalkHistoryActivity.class);
        intent.putExtra("userId", message.getUserId());
        intent.putExtra("nickName", message.getNickName());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back to the foreground, so changes made on other
        // screens appear here.
        loadNewFriends();
    }

    private void loadNewFriends() {
        // The DAO query runs on a plain background thread. Only the result is posted back through
        // the handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                long startMillis = System.currentTimeMillis();
                final List<NewFriendMessage> friends = MessageDao.getInstance().getNewFriendMessages(userId);

                // keep the refresh indicator visible for at least 200 ms
                long timeDelta = 200 - (System.currentTimeMillis() - startMillis);
                // For example, a query that took 50 ms gives a delay of 150 ms, and one that took
                // 300 ms gives -100, which is clamped to 0.
                long delayMillis = timeDelta >= 0 ? timeDelta : 0;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Clearing and refilling happen together inside the main-thread runnable,
                        // so the adapter never reads a half-built list. A null or empty result
                        // leaves the screen empty.
                        messages.clear();
                        if (friends != null && friends.size() > 0) {
                            messages.addAll(friends);
                        }
                        adapter.notifyDataSetChanged();
                        // Called even when the load came from onResume rather than a pull, and it
                        // ends any indicator that is showing.
                        refreshList.onRefreshComplete();
                    }
                }, delayMillis);
            }
        }).start();
    }

    /**
     * 添加好友或同意加好友请求
     */
    private void addFriend(int position, int type) {
        // Rapid repeat taps are dropped here, before the loading dialog or any request.
        if (!ClickThrottle.canClick()) {
            return;
        }

        // The row is captured before the request; the callback writes back to that row only while
        // the list still holds it (a reload in the meantime replaces the rows).
        NewFriendMessage message = messages.get(position);

        LoadingHelper.showLoading(this);
        HashMap<String, String> map = new HashMap<String, String>();
        // The request carries the user's access token and the id of the row's sender.
        map.put("access_token", appConfig.getSelfStatus().accessToken);
        map.put("toUserId", message.getUserId());
        HttpClient.request()
                .url(appConfig.getConfig().friendsAttentionAdd)
                .params(map)
                .build()
                .execute(new JsonCallback<AddAttentionResult>(AddAttentionResult.class) {
                    @Override
                    public void onResponse(ApiResponse<AddAttentionResult> r) {
                        // Both the success path and the error path dismiss the loading dialog
                        // first, so it cannot stay on screen.
                        LoadingHelper.dismissLoading();
                        // When the check fails, this callback changes no local state.
                        if (ResponseChecker.checkSuccess(context, r)) {
                            int textId = type == 0 ? R.string.add_friend_succ : R.string.agreed;
                            ToastUtil.show(NewFriendActivity.this, textId);
                            // Builds a type 501 message from self to the row's sender. The message
                            // is sent, stored with flag 2, and takes over the row.
                            NewFriendMessage newMessage = NewFriendMessage.createWillSendMessage(
                                    appConfig.getSelf(), 501, null, message);
                            appConfig.sendNewFriendMessage(message.getUserId(), newMessage);
                            MessageDao.getInstance().saveMessageWithFlag(newMessage, 2);
                            FriendHelper.addFriendExtraOperation(userId, message.getUserId());
                            int at = messages.indexOf(message);
                            if (at >= 0) {
                                messages.set(at, newMessage);
                            }
                            adapter.notifyDataSetChanged();
                            // Sets the sender's stored state to 12 and passes the original row
                            // message to notifyNewFriend. The broadcast then asks other screens to
                            // refresh.
                            MessageDao.getInstance().updateState(message.getUserId(), 12);
                            XmppManager.getInstance().notifyNewFriend(userId, message, true);
                            BroadcastHelper.broadcastUpdateUi(NewFriendActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(NewFriendActivity.this);
                    }
                });
    }

    /**
     * 显示资料填写弹出框
     */
    public void showVerifyDialog(final int position, final int type) {

        // Type 0 uses the say-hello title and hint. Any other type uses the feedback string for
        // both the title and the hint.
        int titleId = type == 0 ? R.string.say_hello_dialog_title : R.string.feedback;
        String hint = type == 0 ? getString(R.string.say_hello_dialog_hint) : getString(R.string.feedback);

        NewFriendMessage newFriendMessage = messages.get(position);


        // The dialog opens with an empty prefilled text. Confirming forwards the entered memo with
        // the same position and type, and cancelling does nothing.
        LoadingHelper.showVerifyDialog(this, getString(titleId), newFriendMessage.getNickName(), hint, "", 0,
                new VerifyDialog.VerifyListener() {

                    @Override
                    public void onConfirm(String memo) {
                        sendVerifyMessage(position, type, memo);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * 发送验证消息
     */
    public void sendVerifyMessage(int position, int type, String info) {
        // A null or empty memo is rejected with a toast before anything is saved or sent.
        if (TextUtils.isEmpty(info)) {
            ToastUtil.showToast(context, getString(R.string.name_connot_null));
            return;
        }

        NewFriendMessage message = messages.get(position);
        // The message type passed to createWillSendMessage: 500 for type 0, 502 otherwise.
        int messageType = type == 0 ? 500 : 502;
        NewFriendMessage preMsg = NewFriendMessage.createWillSendMessage(appConfig.getSelf(), messageType, info, message);
        MessageDao.getInstance().saveMessage(preMsg);
        // A current state of 11 or 15 becomes 15, and any other state becomes 14. For example, a
        // row in state 12 moves to 14.
        if (message.getState() == 11 || message.getState() == 15) {
            MessageDao.getInstance().updateState(message.getUserId(), 15);
        } else {
            MessageDao.getInstance().updateState(message.getUserId(), 14);
        }
        // Stores the reply text with the send time of the new message as the row's last content.
        MessageDao.getInstance().updateLastContent(message.getUserId(), info, preMsg.getTimeSend());
        appConfig.sendNewFriendMessage(message.getUserId(), preMsg);

        // Copies the reply into the one-to-one chat store between this user and the sender, marked
        // as sent by self, so it also shows up in that conversation.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(1);
        chatMessage.setFromUserId(userId);
        chatMessage.setFromUserName(appConfig.getSelf().getNickName());
        chatMessage.setToUserId(message.getUserId());
        chatMessage.setContent(info);
        chatMessage.setMessageState(1);
        chatMessage.setMySend(true);
        // The packet id is a random UUID with its dashes removed, which leaves 32 hex characters.
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        chatMessage.setTimeSend(TimeUtil.now());
        ChatDao.getInstance().saveMessage(userId, message.getUserId(), chatMessage);

        ToastUtil.show(this, R.string.feedback_succ);
        // The reload is asynchronous. The notify call below redraws the current rows at once, and
        // the reloaded rows appear when the posted runnable runs.
        loadNewFriends();
        adapter.notifyDataSetChanged();
    }

    /**
     * 黑名单移除
     */
    private void removeFromBlacklist(final int position) {
        // The row is captured before the request, and both callbacks use this object rather than
        // the position.
        final NewFriendMessage message = messages.get(position);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("toUserId", message.getUserId());
        LoadingHelper.showLoading(this);
        HttpClient.request()
                .url(appConfig.getConfig().friendsBlacklistDelete)
                .params(params)
                .build()
                .execute(new JsonCallback<AttentionUser>(AttentionUser.class) {
                    @Override
                    public void onResponse(ApiResponse<AttentionUser> r) {
                        LoadingHelper.dismissLoading();
                        if (!ResponseChecker.checkSuccess(context, r)) {
                            return;
                        }

                        // Defaults to status 0 when the response carries no data. The status is
                        // then written as the friend status for this owner and user pair.
                        int status = 0;
                        if (r.getData() != null) {
                            AttentionUser au = r.getData();
                            status = au.getStatus();

                        }

                        FriendManager.getInstance().updateFriendStatus(message.getOwnerId(), message.getUserId(), status);
                        NewFriendMessage newMessage = null;
                        // Status 1 sends a 503 message. Status 2 sends a 508 message and also runs
                        // the friend-add bookkeeping. Any other status sends nothing and leaves
                        // newMessage null.
                        if (status == 1) {
                            newMessage = NewFriendMessage.createWillSendMessage(appConfig.getSelf(), 503, null,
                                    message);
                            appConfig.sendNewFriendMessage(message.getUserId(), newMessage);
                        } else if (status == 2) {
                            newMessage = NewFriendMessage.createWillSendMessage(appConfig.getSelf(), 508, null,
                                    message);
                            appConfig.sendNewFriendMessage(message.getUserId(), newMessage);
                            FriendHelper.addFriendExtraOperation(message.getOwnerId(), message.getUserId());
                        }
                        // The success toast runs whatever status came back; the row is replaced
                        // only when a message was sent, and only while the list still holds it.
                        ToastUtil.show(NewFriendActivity.this, R.string.remove_blacklist_succ);
                        int at = messages.indexOf(message);
                        if (newMessage != null && at >= 0) {
                            messages.set(at, newMessage);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(NewFriendActivity.this);
                    }
                });
    }

    @Override
    public boolean onNewFriendMessage(NewFriendMessage newFriendMessage) {
        loadNewFriends();
        return true;
    }

    @Override
    public void onNewFriendStateChanged(String fromUserId, NewFriendMessage newFriend, int state) {
    }
}
