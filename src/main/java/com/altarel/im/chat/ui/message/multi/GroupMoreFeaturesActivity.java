package com.altarel.im.chat.ui.message.multi;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.RoomMember;
import com.altarel.im.chat.db.dao.RoomMemberManager;
import com.altarel.im.chat.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The group's other members; with "isBlack", those in the "toBlackList" ids are marked as blacklisted.
 */
public class GroupMoreFeaturesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.group_member);
        String blackIds = getIntent().getStringExtra("toBlackList");
        List<String> black = TextUtils.isEmpty(blackIds) ? new ArrayList<>() : Arrays.asList(blackIds.split(","));
        boolean isBlack = getIntent().getBooleanExtra("isBlack", false);
        List<String> rows = new ArrayList<>();
        for (RoomMember m : RoomMemberManager.getInstance().getRoomMembers(getIntent().getStringExtra("roomId"), appConfig.getSelf().getUserId())) {
            rows.add(isBlack && black.contains(m.getUserId()) ? getString(R.string.group_member_blacklisted, m.getCardName()) : m.getCardName());
        }
        ListView list = new ListView(this);
        list.setId(R.id.contacts_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
