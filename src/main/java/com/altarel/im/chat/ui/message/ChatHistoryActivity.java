/*
 * Loads one stored message of the signed-in user's chat with the given peer, reads its content as
 * a JSON array of message JSON strings, and lists each inner message as one formatted text row.
 */
package com.altarel.im.chat.ui.message;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.db.dao.ChatDao;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.MoneyFormatter;

import java.util.ArrayList;
import java.util.List;

/** The messages of a forwarded chat history (the stored message msg_id of conversation userId). */
public class ChatHistoryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup is keyed by the signed-in user's id, the userId extra and the msg_id extra; a
        // null result leaves the list empty and the title unchanged.
        ChatMessage history = ChatDao.getInstance().getMessage(appConfig.getSelf().getUserId(),
                getIntent().getStringExtra("userId"), getIntent().getStringExtra("msg_id"));
        List<String> lines = new ArrayList<>();
        if (history != null) {
            setTitle(history.getObjectId());
            for (String json : JSON.parseArray(history.getContent(), String.class)) {
                lines.add(MoneyFormatter.format(new ChatMessage(json), true));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        setContentView(list);
    }
}
