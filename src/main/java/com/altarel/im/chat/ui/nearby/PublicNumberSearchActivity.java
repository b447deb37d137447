/*
 * Filters the signed-in user's locally stored public numbers by a typed key each time the search
 * button is pressed, with no server call. Two parallel lists keep the matches: found holds the
 * Friend objects and names holds their display names for the adapter. A tapped row's position
 * therefore picks the Friend whose chat is opened.
 */
package com.altarel.im.chat.ui.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.message.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the user's public numbers by name; a result opens its chat.
 */
public class PublicNumberSearchActivity extends BaseActivity {
    private final List<Friend> found = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PublicNumberSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        setTitle(R.string.public_number);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        ListView list = findViewById(R.id.user_search_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> ChatActivity.start(this, found.get(position)));
        findViewById(R.id.user_search_btn).setOnClickListener(v -> search());
    }

    private void search() {
        String key = ((EditText) findViewById(R.id.user_search_et)).getText().toString().trim();
        // Both lists are cleared together and filled together, keeping index i in names aligned
        // with found.
        found.clear();
        names.clear();
        for (Friend f : FriendManager.getInstance().getPublicNumbers(appConfig.getSelf().getUserId())) {
            // The match is a case-sensitive substring test, and an empty key matches every public
            // number.
            if (f.getShowName().contains(key)) {
                found.add(f);
                names.add(f.getShowName());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
