/*
 * Shows the stored messages between the signed-in user and the user named by the "userId" extra as
 * plain "sender: text" rows. They are read once in onCreate, and the screen is titled with the
 * "nickName" extra.
 */
package com.altarel.im.chat.ui.contacts;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.db.dao.ChatDao;
import com.altarel.im.chat.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored messages with one user (extras "userId", "nickName"), oldest first.
 */
public class TalkHistoryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("nickName"));
        List<String> rows = new ArrayList<>();
        // Rows keep the order the store returns them in; nothing is sorted here.
        for (ChatMessage m : ChatDao.getInstance().getMessages(appConfig.getSelf().getUserId(), getIntent().getStringExtra("userId"))) {
            rows.add(m.getFromUserName() + ": " + m.getContent());
        }
        ListView list = new ListView(this);
        list.setId(R.id.contacts_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
