/*
 * Shows an image message as a picture clipped to the sent or received bubble shape, loaded with
 * Glide from the local file path when one is set and from the message content otherwise.
 */
package com.altarel.im.chat.view.chatHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.view.CustomShapeTransformation;
import com.bumptech.glide.Glide;

/** An image message, cut to the bubble's shape. */
class ImageHolder extends BaseChatHolder {
    ImageView image;

    @Override
    public void initViews(View convertView) {
        image = convertView.findViewById(R.id.chat_image);
        warpView = image;
    }

    @Override
    public void bind(ChatMessage chatMessage) {
        // A non-empty file path wins over the content, so a picture that has a path on the device
        // is shown from that path.
        String source = TextUtils.isEmpty(chatMessage.getFilePath()) ? chatMessage.getContent() : chatMessage.getFilePath();
        // isSend picks the bubble_to shape for own messages and bubble_from for others; the
        // placeholder shows until loading ends.
        Glide.with(context).load(source).placeholder(R.drawable.image_placeholder)
                .transform(new CustomShapeTransformation(context, isSend ? R.drawable.bubble_to : R.drawable.bubble_from))
                .into(image);
    }

    @Override
    protected void onItemClick(View view) {
    }

    @Override
    public int getLayoutRes(boolean isFrom) {
        return isFrom ? R.layout.chat_from_item_image : R.layout.chat_to_item_image;
    }
}
