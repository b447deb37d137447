/*
 * Shows a chat-history card. The title comes from the object id, and the content is a JSON array
 * of serialized messages, of which up to the first three are previewed. A tap opens
 * ChatHistoryActivity with the user id and this message's packet id.
 */
package com.altarel.im.chat.view.chatHolder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.ui.message.ChatHistoryActivity;
import com.altarel.im.chat.util.MoneyFormatter;
import com.altarel.im.chat.util.TextUtil;

import java.util.List;

/**
 * 聊天记录
 */
class HistoryHolder extends BaseChatHolder {

    TextView title;
    TextView history1;
    TextView history2;
    TextView history3;

    @Override
    public void initViews(View convertView) {
        title = convertView.findViewById(R.id.tv_history_title);
        history1 = convertView.findViewById(R.id.chat_history_tv1);
        history2 = convertView.findViewById(R.id.chat_history_tv2);
        history3 = convertView.findViewById(R.id.chat_history_tv3);
        warpView = convertView.findViewById(R.id.chat_warp_view);
    }

    /**
     * 绑定View
     *
     * @param chatMessage 会话
     */
    @Override
    public void bind(ChatMessage chatMessage) {
        title.setText(chatMessage.getObjectId());
        String chatMessages = chatMessage.getContent();
        // All rows are hidden first so a reused view never keeps rows from an earlier message;
        // only parsed entries turn theirs back on.
        history1.setVisibility(View.GONE);
        history2.setVisibility(View.GONE);
        history3.setVisibility(View.GONE);
        // Any parse failure is swallowed. Rows filled before the failure stay visible and the rest
        // stay hidden.
        try {
            List<String> list = JSON.parseArray(chatMessages, String.class);
            // Entries past the third are ignored: an array of five shows three rows, and an array
            // of two leaves the third row hidden.
            for (int i = 0; i < 3; i++) {
                if (i < list.size()) {
                    ChatMessage chat = new ChatMessage(list.get(i));
                    if (i == 0) {
                        showItem(history1, chat);
                    } else if (i == 1) {
                        showItem(history2, chat);
                    } else if (i == 2) {
                        showItem(history3, chat);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onItemClick(View view) {
        Intent intent = new Intent(context, ChatHistoryActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("msg_id", chatMessage.getPacketId());
        context.startActivity(intent);
    }

    private void showItem(TextView tv, ChatMessage chat) {
        // Each preview goes through MoneyFormatter twice, once on the message and once on the
        // resulting text, and then becomes a spannable before display.
        String content = MoneyFormatter.format(chat, true);
        content = MoneyFormatter.formatContent(content);
        CharSequence sequence = TextUtil.toSpannable(content, true);
        tv.setVisibility(View.VISIBLE);
        tv.setText(sequence);
    }

    @Override
    public int getLayoutRes(boolean isFrom) {
        return isFrom ? R.layout.chat_from_item_history : R.layout.chat_to_item_history;
    }

    @Override
    public boolean hasWarpView() {
        return true;
    }
}
