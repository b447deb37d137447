/*
 * Shows a tip message as its plain content text, in a single layout.
 */
package com.altarel.im.chat.view.chatHolder;

import android.view.View;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;

/** A tip line (type 10) in the middle of the chat. */
class TipHolder extends BaseChatHolder {
    TextView text;

    @Override
    public void initViews(View convertView) {
        text = convertView.findViewById(R.id.chat_text);
    }

    @Override
    public void bind(ChatMessage chatMessage) {
        text.setText(chatMessage.getContent());
    }

    @Override
    protected void onItemClick(View view) {
    }

    @Override
    public int getLayoutRes(boolean isFrom) {
        // The same layout is used whether the tip came from the user or a peer.
        return R.layout.chat_item_tip;
    }
}
