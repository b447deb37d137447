/*
 * Shows a dice-roll bubble. A message not yet flagged downloaded plays the rolling animation, then
 * after two seconds is flagged and shows its final face; an already flagged message shows its face
 * at once. Each bind also marks the message played in ChatDao under the other party's id.
 */
package com.altarel.im.chat.view.chatHolder;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.db.dao.ChatDao;
import com.altarel.im.chat.bean.message.ChatMessage;

/**
 * 骰子
 */
public class DiceHolder extends BaseChatHolder {

    ImageView diceView;

    @Override
    public void initViews(View convertView) {
        diceView = convertView.findViewById(R.id.chat_image);
        warpView = convertView.findViewById(R.id.chat_warp_view);
    }

    /**
     * 绑定View
     *
     * @param chatMessage 会话
     */
    @Override
    public void bind(ChatMessage chatMessage) {
        if (!chatMessage.isDownload()) {
            diceView.setBackgroundResource(R.drawable.dice_frame);
            // The cast relies on dice_frame being an animation-list; stopping a running animation
            // first lets start() replay it from the first frame.
            AnimationDrawable anim = (AnimationDrawable) diceView.getBackground();
            if (anim.isRunning()) {
                anim.stop();
            }
            anim.start();
            new Handler().postDelayed(() -> markDownloaded(chatMessage), 2000);
        } else {
            showDice(chatMessage.getContent());
        }

        if (isGroupChat)
            ChatDao.getInstance().markPlayed(chatId, chatMessage.getToUserId(), chatMessage.getPacketId());
        else {
            if (chatMessage.isMySend())
                ChatDao.getInstance().markPlayed(chatId, chatMessage.getToUserId(), chatMessage.getPacketId());
            else
                ChatDao.getInstance().markPlayed(chatId, chatMessage.getFromUserId(), chatMessage.getPacketId());
        }
    }

    @Override
    public boolean hasWarpView() {
        return true;
    }

    private void markDownloaded(ChatMessage chatMessage) {
        chatMessage.setDownload(true);
        // Reference comparison: the face is drawn only if this holder still shows the same message
        // after the delay.
        if (chatMessage == this.chatMessage) {
            showDice(chatMessage.getContent());
        }
    }

    private void showDice(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // Everything from the last dot on is dropped, so "4.0" becomes 4 and draws drawable
        // dice_4, while "1.2.3" becomes "1.2", fails to parse, and draws nothing.
        if (content.contains(".")) {
            content = content.substring(0, content.lastIndexOf("."));
        }
        int pos;
        try {
            pos = Integer.valueOf(content);
        } catch (Exception e) {
            return;
        }

        int res_id = MyApplication.getInstance().getResources().getIdentifier("dice_" + pos, "drawable", MyApplication.getInstance().getPackageName());
        diceView.setBackgroundResource(res_id);
    }

    @Override
    public int getLayoutRes(boolean isFrom) {
        return isFrom ? R.layout.chat_from_item_dice : R.layout.chat_to_item_dice;
    }

    @Override
    protected void onItemClick(View view) {

    }
}
