/*
 * Shows the user's public-number contacts, loaded from FriendManager, in a SlideListView whose
 * rows carry a delete action. Tapping a row opens a chat with that contact, except that the entry
 * with id "1100" opens the payment screen instead. That entry is dropped from the list when
 * payment is disabled in the config. Deleting asks for confirmation in a SelectionFrame, calls the
 * server, sends a 505 message, updates the local stores, broadcasts an update-UI event and removes
 * the row. A BroadcastReceiver registered from onCreate to onDestroy reloads the list when the
 * matching action arrives. It may replace the friends field with a new list, and the adapter picks
 * this up because it reads the field on every call.
 */
package com.altarel.im.chat.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.im.R;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.db.dao.MessageDao;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.bean.message.NewFriendMessage;
import com.altarel.im.chat.broadcast.BroadcastHelper;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.helper.FriendHelper;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.pay.sk.SKPayActivity;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.message.ChatActivity;
import com.altarel.im.chat.ui.nearby.PublicNumberSearchActivity;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.util.ViewFinder;
import com.altarel.im.chat.view.HeadView;
import com.altarel.im.chat.view.SelectionFrame;
import com.altarel.im.chat.xmpp.XmppManager;
import com.altarel.slidelistview.SlideBaseAdapter;
import com.altarel.slidelistview.SlideListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class PublishNumberActivity extends BaseActivity {

    private SlideListView listView;
    private FriendAdapter adapter;
    /**
     * The adapter has no list of its own and reads this field directly, so both removal and
     * reassignment, followed by notifyDataSetChanged, update the rows.
     */
    private List<Friend> friends;

    /**
     * A value of 0 means no row has been opened yet. Together with the 1000 ms interval below, it
     * gates row taps.
     */
    private long lastClickTime;
    private long clickInterval = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initTitleBar();
        initList();
        // Registered here and unregistered in onDestroy; the receiver reloads the list when a
        // matching update-UI broadcast arrives. Android 14 asks whether other apps may send to it.
        if (Build.VERSION.SDK_INT >= 26) registerReceiver(cardUpdateReceiver, BroadcastHelper.getUpdateUiFilter(), RECEIVER_NOT_EXPORTED);
        else registerReceiver(cardUpdateReceiver, BroadcastHelper.getUpdateUiFilter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(cardUpdateReceiver);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> onBackClick(v));

        TextView titleTv = findViewById(R.id.tv_title_center);
        titleTv.setText(R.string.public_number);
        // The search icon and its click handler are set only when the config enables public-number
        // search.
        if (appConfig.getConfig().enablePublicNumberSearch) {
            ImageView secondaryButton = findViewById(R.id.iv_title_right);
            secondaryButton.setImageResource(R.mipmap.search_icon);
            secondaryButton.setOnClickListener(v -> onSearchClick(v));
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSearchClick(View view) {
        PublicNumberSearchActivity.start(this);
    }

    private void initList() {
        // A null result from the DAO is replaced with an empty list, so getCount and the lookups
        // by position stay valid.
        friends = FriendManager.getInstance().getPublicNumbers(appConfig.getSelf().getUserId());
        if (friends == null) {
            friends = new ArrayList<Friend>();
        }
        // Only the first entry with id "1100" is removed. The break stops the loop right after the
        // removal, so the shifted indices are never visited.
        if (!appConfig.getConfig().enablePayment) {
            for (int i = 0; i < friends.size(); i++) {
                if (friends.get(i).getUserId().equals("1100")) {
                    friends.remove(i);
                    break;
                }
            }
        }
        listView = findViewById(R.id.notice_account_lv);
        adapter = new FriendAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses elapsedRealtime, which does not move with wall-clock changes. For example,
                // taps at 5000 ms and 5600 ms are 600 ms apart, so the second is ignored and does
                // not update lastClickTime.
                long timeElapsed = SystemClock.elapsedRealtime();
                long interval = timeElapsed - lastClickTime;
                if (lastClickTime != 0 && interval < clickInterval) {
                    return;
                }
                lastClickTime = timeElapsed;
                Friend friend = friends.get(position);

                // A null entry is skipped, but the tap time has already been recorded at this
                // point.
                if (friend == null) {
                    return;
                }

                if (friend.getUserId().equals("1100")) {
                    startActivity(new Intent(context, SKPayActivity.class));
                } else {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("friend", friend);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * An inner class, so it reads the current value of the outer friends field each time it is
     * called.
     */
    class FriendAdapter extends SlideBaseAdapter {

        FriendAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLeftLayoutId(int position) {
            return 0;
        }

        @Override
        public int getFrontLayoutId(int position) {
            return R.layout.item_notice_account;
        }

        @Override
        public int getRightLayoutId(int position) {
            return R.layout.item_notice_right;
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return getFriend(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public Friend getFriend(int position) {
            return friends.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as it is. Only a missing one is built through the base
            // class's createConvertView.
            if (convertView == null) {
                convertView = createConvertView(position);
            }

            HeadView headView = ViewFinder.find(convertView, R.id.notice_iv);
            TextView nickNameTv = ViewFinder.find(convertView, R.id.notice_tv);
            Friend friend = getFriend(position);
            if (friend != null) {
                AvatarLoader.getInstance().displayAvatar(friend.getNickName(), friend.getUserId(), headView, true);
                // A non-empty remark name is shown in preference to the nickname.
                nickNameTv.setText(
                        !TextUtils.isEmpty(friend.getRemarkName()) ? friend.getRemarkName() : friend.getNickName());
            }
            // The delete listener is set again on every bind, so a recycled view always carries
            // the position it currently shows.
            ViewFinder.find(convertView, R.id.delete_tv)
                    .setOnClickListener(v -> onDeleteClick(position, v));
            return convertView;
        }

        private void onDeleteClick(int position, View view) {
            showDeleteDialog(position);
        }
    }

    private void showDeleteDialog(int position) {
        Friend friend = friends.get(position);
        // A row whose status is 0 ignores the delete tap without any message.
        if (friend.getStatus() == 0) {
            return;
        }

        // The entries with ids "10000" and "1100" cannot be deleted, and a toast explains this
        // instead of opening the dialog.
        if (friend.getUserId().equals("10000")
                || friend.getUserId().equals("1100")) {
            Toast.makeText(context, getString(R.string.tip_not_allow_delete), Toast.LENGTH_SHORT).show();
            return;
        }

        SelectionFrame frame = new SelectionFrame(this);
        frame.setContent(getString(R.string.delete_public_number), getString(R.string.ask_delete_public_number),
                new SelectionFrame.SelectionListener() {

                    @Override
                    public void onConfirm() {
                        deletePublicNumber(position, 1);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        frame.show();
    }

    /**
     * 删除公众号
     *
     * @param position 位置
     */
    private void deletePublicNumber(final int position, final int type) {
        final Friend friend = friends.get(position);
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("toUserId", friend.getUserId());
        LoadingHelper.showLoading(this);
        HttpClient.request()
                .url(appConfig.getConfig().publicNumberDelete)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> r) {
                        LoadingHelper.dismissLoading();
                        // Only result code 1 counts as success. Otherwise the server's message is
                        // shown if there is one, or a generic server-error toast if not.
                        if (r.getResultCode() == 1) {
                            NewFriendMessage newMessage = NewFriendMessage.createWillSendMessage(
                                    appConfig.getSelf(), 505, null, friend);
                            // Sends the 505 message to the public number, so the other side learns of it.
                            appConfig.sendNewFriendMessage(friend.getUserId(), newMessage);
                            // Runs the friend-delete bookkeeping for the pair of self and the
                            // deleted contact.
                            FriendHelper.deleteFriendExtraOperation(appConfig.getSelf().getUserId(), newMessage.getUserId());
                            // Builds a placeholder chat message holding self's nickname and stores
                            // it as the last chat message of the conversation with id "10001".
                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setContent(getString(R.string.has_delete_public_number_place_holder,
                                    appConfig.getSelf().getNickName()));
                            chatMessage.setTimeSend(TimeUtil.now());
                            FriendManager.getInstance().updateLastChatMessage(appConfig.getSelf().getUserId(), "10001",
                                    chatMessage);
                            // The content is replaced before saving, so the stored record reads as
                            // the delete text followed by the contact's nickname.
                            newMessage.setContent(getString(R.string.delete_firend_public) + friend.getNickName());
                            MessageDao.getInstance().saveMessage(newMessage);
                            // Sets the deleted contact's stored state to 16 before the new-friend
                            // notification and the broadcast.
                            MessageDao.getInstance().updateState(friend.getUserId(), 16);
                            XmppManager.getInstance().notifyNewFriend(appConfig.getSelf().getUserId(), newMessage, true);
                            BroadcastHelper.broadcastUpdateUi(context);
                            // The deleted number's row is removed; a list reloaded meanwhile no
                            // longer holds it.
                            friends.remove(friend);
                            adapter.notifyDataSetChanged();

                        } else if (!TextUtils.isEmpty(r.getResultMsg())) {
                            ToastUtil.showToast(context, r.getResultMsg());
                        } else {
                            ToastUtil.show(context, R.string.tip_server_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        // Any request failure shows a generic error toast through the application
                        // context.
                        ToastUtil.showError(getApplicationContext());
                    }
                });
    }

    private BroadcastReceiver cardUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only this exact action reloads the list. Other intents that match the filter are
            // ignored.
            if (intent.getAction().equals("com.altarel.im.action.cardcast.update_ui")) {
                // Repeats initList's loading steps: a null result becomes an empty list, and the
                // "1100" entry is dropped when payment is disabled.
                friends = FriendManager.getInstance().getPublicNumbers(appConfig.getSelf().getUserId());
                if (friends == null) {
                    friends = new ArrayList<Friend>();
                }
                if (!appConfig.getConfig().enablePayment) {
                    for (int i = 0; i < friends.size(); i++) {
                        if (friends.get(i).getUserId().equals("1100")) {
                            friends.remove(i);
                            break;
                        }
                    }
                }
                // Guards against a broadcast arriving before the adapter has been assigned.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    };
}
