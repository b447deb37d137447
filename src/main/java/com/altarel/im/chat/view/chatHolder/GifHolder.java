/*
 * Shows a built-in animated sticker. bind maps the message content to a drawable through
 * GifUtil.GifMap and sets it on the GifImageView, which also serves as the wrapper view; clicks do
 * nothing.
 */
package com.altarel.im.chat.view.chatHolder;

import android.view.View;
import android.widget.RelativeLayout;

import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.util.DensityUtil;
import com.altarel.im.chat.util.GifUtil;

import pl.droidsonroids.gif.GifImageView;

class GifHolder extends BaseChatHolder {

    GifImageView gifView;

    @Override
    public void initViews(View convertView) {
        gifView = convertView.findViewById(R.id.chat_gif_view);
        warpView = gifView;
    }

    /**
     * 绑定View
     *
     * @param chatMessage 会话
     */
    @Override
    public void bind(ChatMessage chatMessage) {
        int gif_res = GifUtil.GifMap.getResId(chatMessage.getContent());
        // A result of -1 means no match; the image is then cleared and the margins are left
        // untouched.
        if (gif_res != -1) {
            // Converts 20dp to pixels for the current screen density.
            int margin = DensityUtil.dp2px(context, 20.0F);
            ((RelativeLayout.LayoutParams) gifView.getLayoutParams()).setMargins(margin, 0, margin, 0);
            gifView.setImageResource(gif_res);
        } else {
            gifView.setImageBitmap(null);
        }
    }

    @Override
    public boolean hasWarpView() {
        return true;
    }

    @Override
    public int getLayoutRes(boolean isFrom) {
        return isFrom ? R.layout.chat_from_item_gif : R.layout.chat_to_item_gif;
    }

    @Override
    protected void onItemClick(View view) {

    }

}
