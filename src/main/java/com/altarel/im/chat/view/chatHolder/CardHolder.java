/*
 * Renders card-style bubbles for types 42, 43 and 45 and, for any other type, a contact-style card
 * built from the content and object id. bind sets the avatar and texts and, for received messages,
 * the unread dot. onItemClick marks the message read and then routes by type. Type 42 asks the
 * server for the room's meeting status before opening the call screen, and type 45 opens the
 * join-verification page. Every other type, 43 included, opens BasicInfoActivity for the object
 * id.
 */
package com.altarel.im.chat.view.chatHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.bean.message.MucRoom;
import com.altarel.im.chat.call.Jitsi_connecting_second;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.ui.message.multi.InviteSelfVerifyActivity;
import com.altarel.im.chat.ui.other.BasicInfoActivity;
import com.altarel.im.chat.util.ClickThrottle;
import com.altarel.im.chat.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

class CardHolder extends BaseChatHolder {

    ImageView avatar;
    TextView name;
    TextView sex;
    TextView title;
    ImageView unreadView;

    @Override
    public void initViews(View convertView) {
        avatar = convertView.findViewById(R.id.iv_card_head);
        name = convertView.findViewById(R.id.person_name);
        sex = convertView.findViewById(R.id.person_sex);
        title = convertView.findViewById(R.id.person_title);
        unreadView = convertView.findViewById(R.id.unread_img_view);
        warpView = convertView.findViewById(R.id.chat_warp_view);
    }

    @Override
    public boolean isCardStyle() {
        return true;
    }

    @Override
    public void bind(ChatMessage chatMessage) {
        // Invite types show the sender's avatar and name. Other types show the card subject
        // instead, using the content as the name and the object id as the avatar's user id.
        if (this.chatMessage.getType() == 42) {
            // 会议邀请
            AvatarLoader.getInstance().displayAvatar(chatMessage.getFromUserName(), chatMessage.getFromUserId(), avatar, true);
            name.setText(chatMessage.getFromUserName() + getString(R.string.type_meeting_invite2));
            title.setText(getString(R.string.type_meeting_invite_bottom));
        } else if (this.chatMessage.getType() == 43) {
            // 直播邀请
            AvatarLoader.getInstance().displayAvatar(chatMessage.getFromUserName(), chatMessage.getFromUserId(), avatar, true);
            name.setText(chatMessage.getFromUserName() + getString(R.string.type_live_invite2));
            title.setText(getString(R.string.type_live_invite_bottom));
        } else if (this.chatMessage.getType() == 45) {
            AvatarLoader.getInstance().displayAvatar(chatMessage.getFromUserName(), chatMessage.getFromUserId(), avatar, true);
            // Type 45 inserts both the sender's name and the message content into one format
            // string.
            name.setText(context.getString(R.string.type_invite_join_room2, chatMessage.getFromUserName(), chatMessage.getContent()));
            title.setText(getString(R.string.type_invite_join_room_bottom));
        } else {
            AvatarLoader.getInstance().displayAvatar(chatMessage.getContent(), chatMessage.getObjectId(), avatar, true);
            name.setText(String.valueOf(chatMessage.getContent()));
        }
        // The unread dot is only touched for received messages; on sent messages its visibility
        // stays as the layout or an earlier bind left it.
        if (!isSend) {
            unreadView.setVisibility(chatMessage.isSendRead() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onItemClick(View view) {
        // Returns early when ClickThrottle refuses the click, so nothing below runs for that tap.
        if (!ClickThrottle.canClick()) {
            return;
        }
        // The message is marked read and the dot hidden before routing, so even a failed meeting
        // lookup leaves the card read.
        markRead(chatMessage);
        unreadView.setVisibility(View.GONE);
        if (chatMessage.getType() == 42) {
            // 会议邀请
            checkMeetingStatus(chatMessage.getObjectId());
        } else if (chatMessage.getType() == 45) {
            // 被邀请加入群验证页面
            InviteSelfVerifyActivity.start(context, chatMessage.getObjectId(), chatMessage.getContent(), chatMessage.getFileSize(),
                    chatMessage.getFromUserId(), chatMessage.getFromUserName(), chatMessage.getTranslation());
        } else {
            BasicInfoActivity.start(context, chatMessage.getObjectId(), 2);
        }
    }

    /**
     * Posts the room JID to the configured room URL, shows a loading dialog while waiting, and
     * acts on the returned meeting status.
     */
    private void checkMeetingStatus(String jid) {
        LoadingHelper.showLoading(context);
        Map<String, String> params = new HashMap<>();
        params.put("roomJid", jid);

        HttpClient.request().url(ApiConfig.getInstance(context).getConfig().roomUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<MucRoom>(MucRoom.class) {

                    @Override
                    public void onResponse(ApiResponse<MucRoom> response) {
                        // Loading is dismissed first on both the response and error paths, so a
                        // failed check still clears the spinner.
                        LoadingHelper.dismissLoading();
                        if (!ResponseChecker.checkSuccess(MyApplication.getInstance(), response)) {
                            return;
                        }

                        MucRoom room = response.getData();
                        // A successful response with no data does nothing beyond closing the
                        // loading dialog.
                        if (room != null) {
                            // 会议未准备
                            if (room.getMeetingStatus() == 0) {
                                ToastUtil.showToast(context, CardHolder.this.getString(R.string.type_meeting_invite4));
                            } else if (room.getMeetingStatus() == 1) {
                                // Status 1 opens the call screen in mode 3; any other non-zero
                                // status, negative values included, opens it in mode 4; status 0
                                // only shows the toast above.
                                Jitsi_connecting_second.start(context, jid, chatId, 3);
                            } else {
                                Jitsi_connecting_second.start(context, jid, chatId, 4);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        // Network failures only show a toast.
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    @Override
    public int getLayoutRes(boolean isFrom) {
        return isFrom ? R.layout.chat_from_item_card : R.layout.chat_to_item_card;
    }
}
