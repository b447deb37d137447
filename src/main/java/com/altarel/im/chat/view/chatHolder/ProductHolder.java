/*
 * Shows a product message as a card: the content is parsed as a JSON object, and its title, price
 * and imageUrl fields fill the name, price and picture views of the shared card layout.
 */
package com.altarel.im.chat.view.chatHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.helper.ImageLoader;

/** A product card (type 87) the mall handed to the chat: its picture, name and price. */
class ProductHolder extends BaseChatHolder {
    ImageView image;
    TextView name;
    TextView price;

    @Override
    public void initViews(View convertView) {
        image = convertView.findViewById(R.id.iv_card_head);
        // In this layout the person_name and person_title views hold the product's name and price.
        name = convertView.findViewById(R.id.person_name);
        price = convertView.findViewById(R.id.person_title);
        warpView = convertView.findViewById(R.id.chat_warp_view);
    }

    @Override
    public void bind(ChatMessage chatMessage) {
        JSONObject product = JSON.parseObject(chatMessage.getContent());
        name.setText(product.getString("title"));
        // The price is shown exactly as the string given, with no formatting.
        price.setText(product.getString("price"));
        ImageLoader.loadImage(context, product.getString("imageUrl"), image);
    }

    @Override
    protected void onItemClick(View view) {
    }

    @Override
    public int getLayoutRes(boolean isFrom) {
        return isFrom ? R.layout.chat_from_item_card : R.layout.chat_to_item_card;
    }
}
