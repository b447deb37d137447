package com.altarel.im.chat.view.chatHolder;

import android.view.View;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.util.MoneyFormatter;

/** A text message (and any kind this chat has no own row for, as its text). */
class TextHolder extends BaseChatHolder {
    TextView text;

    @Override
    public void initViews(View convertView) {
        text = convertView.findViewById(R.id.chat_text);
        // The text view is the bubble, so warpView is the text view itself.
        warpView = text;
    }

    @Override
    public void bind(ChatMessage chatMessage) {
        // MoneyFormatter gets the whole message, not only its content, so the shown text may
        // differ from the raw content.
        text.setText(MoneyFormatter.format(chatMessage));
    }

    @Override
    protected void onItemClick(View view) {
    }

    @Override
    public int getLayoutRes(boolean isFrom) {
        return isFrom ? R.layout.chat_from_item_text : R.layout.chat_to_item_text;
    }
}
