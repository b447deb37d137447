/*
 * Renders a call-record chat bubble. initViews looks up the icon, text and wrapper views once,
 * then bind fills them for each message: the text comes from MoneyFormatter and the icon is picked
 * from the message type. Clicks do nothing, and getLayoutRes chooses between the incoming and
 * outgoing call layouts.
 */
package com.altarel.im.chat.view.chatHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.util.MoneyFormatter;

class CallHolder extends BaseChatHolder {

    /**
     * 图标
     */
    ImageView icon;
    /**
     * 内容
     */
    TextView content;

    @Override
    public void initViews(View convertView) {
        icon = convertView.findViewById(R.id.chat_text_img);
        content = convertView.findViewById(R.id.chat_text);
        warpView = convertView.findViewById(R.id.chat_warp_view);
    }

    /**
     * 绑定View
     *
     * @param chatMessage 会话
     */
    @Override
    public void bind(ChatMessage chatMessage) {
        // The text is set the same way for every type, so the switch below only changes the icon.
        content.setText(MoneyFormatter.format(chatMessage));

        // Types not listed in the switch leave the icon as it already was.
        switch (chatMessage.getType()) {
            case 103:
            case 104:
                icon.setImageResource(R.mipmap.end_of_voice_call_icon);
                break;
            case 130:
                icon.setImageResource(R.drawable.talk_chat_tool_icon);
                break;
            case 120:
                icon.setImageResource(R.mipmap.end_of_voice_call_icon);
                break;
            case 113:
            case 114:
            case 115:
                icon.setImageResource(R.mipmap.video_call_closed_icon);
                break;
            case 124:

                // Type 124 picks its icon from the object id. Exactly "0" gives the voice-call
                // icon, and any other value, null included, gives the video-call icon.
                if (TextUtils.equals(this.chatMessage.getObjectId(), String.valueOf(0))) {
                    icon.setImageResource(R.mipmap.end_of_voice_call_icon);
                } else {
                    icon.setImageResource(R.mipmap.video_call_closed_icon);
                }
                break;
            case 143:
            case 144:
                icon.setImageResource(R.drawable.screen_chat_tool_meeting_icon);
                break;

            case 145:
                icon.setImageResource(R.drawable.screen_chat_tool_meeting_icon);
                break;
        }
    }

    @Override
    public boolean hasWarpView() {
        return true;
    }

    @Override
    public int getLayoutRes(boolean isFrom) {
        return isFrom ? R.layout.chat_from_item_call : R.layout.chat_to_item_call;
    }

    @Override
    protected void onItemClick(View view) {

    }
}
