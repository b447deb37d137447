package com.altarel.im.chat.view.chatHolder;

import android.graphics.Point;
import android.view.View;

import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.service.bean.Question;

/**
 * 聊天内容监听器
 */
public interface ChatMessageListener {

    /**
     * ItemView被长按
     *
     * @param view    view
     * @param at      at点
     * @param holder ViewHolder
     * @param msg     消息
     */
    void onLongClick(View view, Point at, BaseChatHolder holder, ChatMessage msg);

    /**
     * 聊天内容被点击
     * @param view view
     * @param holder ViewHolder
     * @param msg 消息
     */
    void onContentClick(View view, BaseChatHolder holder, ChatMessage msg);

    /**
     * 回复消息被点击
     * @param view view
     * @param holder ViewHolder
     * @param msg 消息
     * @param question 问题
     */
    void onQuestionClick(View view, BaseChatHolder holder, ChatMessage msg, Question question);

    /**
     * 重新发送消息
     */
    void onMessageResend(ChatMessage message);

    /**
     * Unlike the other callbacks, this one passes only the URL, with no view, holder or message.
     */
    void onUrlClick(String url);

    /**
     * Avatar taps have their own callbacks, apart from onContentClick and onLongClick.
     */
    void onAvatarClick(View view, BaseChatHolder holder, ChatMessage chatMessage);

    void onAvatarLongClick(View view, BaseChatHolder holder, ChatMessage chatMessage);

}
