/*
 * Lists the messages CourseManager has recorded as lines of text, reusing the goods-collection
 * list layout with its own title. Each message becomes a string through MoneyFormatter.format, in
 * recorded order. The layout's empty view shows when nothing has been recorded. The list is read
 * only in onCreate, so messages recorded later appear only when the screen is opened again.
 */
package com.altarel.im.chat.course;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.MoneyFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's local course: the texts of the messages recorded from the chat (CourseManager).
 */
public class LocalCourseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_collection_list);
        // The layout's own title bar stands in for the action bar, and its left icon closes the
        // screen.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.me_local_course);
        List<String> texts = new ArrayList<>();
        for (ChatMessage message : CourseManager.getInstance().getMessages()) {
            texts.add(MoneyFormatter.format(message));
        }
        ListView list = findViewById(R.id.lvGoods);
        // The empty view is set before the adapter, so an empty course shows the empty text at
        // once.
        list.setEmptyView(findViewById(R.id.tvEmpty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, texts));
    }
}
