/*
 * Lists the group members that the member store returns for this room and user, showing each by
 * card name. When the isBlack extra is true, members whose ids appear in the comma-separated
 * toBlackList extra are marked. In that mode, tapping an unmarked member asks for confirmation,
 * then posts the room id, user id and access token to the blacklist endpoint. On success it
 * broadcasts a Group_Add_Black_List tag event on the EventBus and closes.
 */
package com.altarel.im.chat.ui.message.multi;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.bean.RoomMember;
import com.altarel.im.chat.bean.event.EventNotifyByTag;
import com.altarel.im.chat.db.dao.RoomMemberManager;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.SelectionFrame;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The group's other members; with "isBlack", those in the "toBlackList" ids are marked as blacklisted,
 * and tapping another one puts them on the group's blacklist.
 */
public class GroupMoreFeaturesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.group_member);
        String roomId = getIntent().getStringExtra("roomId");
        String blackIds = getIntent().getStringExtra("toBlackList");
        // A missing or empty extra gives an empty list, so no one is marked; otherwise "a,b"
        // splits into ["a", "b"] with no trimming, so " b" would not match "b".
        List<String> black = TextUtils.isEmpty(blackIds) ? new ArrayList<>() : Arrays.asList(blackIds.split(","));
        boolean isBlack = getIntent().getBooleanExtra("isBlack", false);
        List<RoomMember> members = RoomMemberManager.getInstance().getRoomMembers(roomId, appConfig.getSelf().getUserId());
        List<String> rows = new ArrayList<>();
        for (RoomMember m : members) {
            // Rows are built in the same order as members, so a tapped position indexes straight
            // back into members.
            rows.add(isBlack && black.contains(m.getUserId()) ? getString(R.string.group_member_blacklisted, m.getCardName()) : m.getCardName());
        }
        ListView list = new ListView(this);
        list.setId(R.id.contacts_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            RoomMember member = members.get(position);
            // Outside blacklist mode, or for someone already marked, a tap does nothing.
            if (!isBlack || black.contains(member.getUserId())) {
                return;
            }
            SelectionFrame frame = new SelectionFrame(this);
            frame.setContent(null, getString(R.string.sure_add_black_member_for_group, member.getCardName()), new SelectionFrame.SelectionListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    addBlackMember(roomId, member.getUserId());
                }
            });
            frame.show();
        });
        setContentView(list);
    }

    private void addBlackMember(String roomId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        params.put("userId", userId);
        // The result carries no data, so only the success check matters; a failed check leaves the
        // screen open.
        HttpClient.request().url(appConfig.getConfig().addBlackListUrl).params(params).build().execute(new JsonCallback<Void>(Void.class) {
            @Override
            public void onResponse(ApiResponse<Void> response) {
                if (ResponseChecker.checkSuccess(context, response)) {
                    EventBus.getDefault().post(new EventNotifyByTag("Group_Add_Black_List"));
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A network failure only shows a toast; the member stays off the blacklist and the
                // screen stays open.
                ToastUtil.showNetworkError(context);
            }
        });
    }
}
