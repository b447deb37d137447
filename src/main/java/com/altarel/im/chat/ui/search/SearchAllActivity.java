/*
 * Searches the signed-in user's local friends on each text change and lists the matching display
 * names; a tap opens the chat with the matching Friend. The activity hides the action bar and uses
 * its own title row with a back button. found and the adapter's items are filled in the same
 * order, so a row position indexes into found.
 */
package com.altarel.im.chat.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.message.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the user's friends by name; a tap opens the chat.
 */
public class SearchAllActivity extends BaseActivity {
    private final List<Friend> found = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(Context context, String type) {
        context.startActivity(new Intent(context, SearchAllActivity.class).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.search);
        ListView list = findViewById(R.id.list_view);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> ChatActivity.start(context, found.get(position)));
        EditText keyword = findViewById(R.id.search_et);
        keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including deletions, with surrounding spaces removed.
                search(s.toString().trim());
            }
        });
    }

    private void search(String keyword) {
        // Both are cleared first, so a shorter or changed keyword never leaves stale rows or
        // misaligned positions.
        found.clear();
        adapter.clear();
        // An empty keyword shows an empty list instead of every friend.
        if (keyword.isEmpty()) {
            return;
        }
        for (Friend friend : FriendManager.getInstance().getAllFriends(appConfig.getSelf().getUserId())) {
            // Friends with no display name are skipped; the test is a case-sensitive substring
            // match.
            if (friend.getShowName() != null && friend.getShowName().contains(keyword)) {
                found.add(friend);
                // ArrayAdapter.add notifies the list view itself, so no explicit refresh follows.
                adapter.add(friend.getShowName());
            }
        }
    }
}
