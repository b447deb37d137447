/*
 * Base for chat row holders: attach binds the shared views and wires listeners once per item view,
 * and show fills those views for each message before handing off to the subclass's bind.
 * Subclasses find their own views in initViews and set warpView there; the touch, click and
 * long-press listeners are attached only if warpView is set. A click runs the subclass's
 * onItemClick before the listener's onContentClick, and a long press reports the raw screen point
 * of the last touch-down.
 */
package com.altarel.im.chat.view.chatHolder;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.db.dao.ChatDao;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.util.TimeUtil;

/**
 * One row of the chat: the sender's avatar, the time and the message's own view (warpView); a
 * tap on the message goes to {@link #onItemClick}, a long press to the listener. chatId is the
 * signed-in user, userId the conversation (a user or a room).
 */
public abstract class BaseChatHolder {
    Context context;
    ChatMessage chatMessage;
    boolean isSend;
    boolean isGroupChat;
    String chatId;
    String userId;
    View warpView;
    View timeView;
    View extraView;
    ImageView avatarView;
    ChatMessageListener listener;
    /**
     * Last ACTION_DOWN position in raw screen coordinates, overwritten on each press and read by
     * the long-click listener.
     */
    private final Point touch = new Point();

    public abstract void initViews(View convertView);

    public abstract void bind(ChatMessage chatMessage);

    protected abstract void onItemClick(View view);

    public abstract int getLayoutRes(boolean isFrom);

    public boolean hasWarpView() {
        return false;
    }

    public boolean isCardStyle() {
        return false;
    }

    /** Sets the row up on its view, once. */
    public void attach(Context context, View itemView, boolean isSend, boolean isGroupChat, String chatId,
                       String userId, ChatMessageListener listener) {
        this.context = context;
        this.isSend = isSend;
        this.isGroupChat = isGroupChat;
        this.chatId = chatId;
        this.userId = userId;
        this.listener = listener;
        timeView = itemView.findViewById(R.id.time_tv);
        extraView = itemView.findViewById(R.id.chat_extra_view);
        avatarView = itemView.findViewById(R.id.chat_head_iv);
        // Runs after the fields above are set and before the warpView check, because subclasses
        // assign warpView here.
        initViews(itemView);
        if (warpView != null) {
            warpView.setOnTouchListener((v, e) -> {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    touch.set((int) e.getRawX(), (int) e.getRawY());
                }
                // Returns false so the event still reaches the click and long-click handling.
                return false;
            });
            warpView.setOnClickListener(v -> {
                onItemClick(v);
                // Reads chatMessage at click time, so it is the message most recently passed to
                // show; the listener is called without a null check.
                listener.onContentClick(v, this, chatMessage);
            });
            warpView.setOnLongClickListener(v -> {
                listener.onLongClick(v, touch, this, chatMessage);
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }
    }

    /** Shows the message in the row. */
    public void show(ChatMessage message) {
        chatMessage = message;
        // timeSend is multiplied by 1000, so it is kept in seconds and the formatter receives
        // milliseconds; 1000 s becomes 1000000 ms.
        if (timeView instanceof TextView) {
            timeView.setVisibility(View.VISIBLE);
            ((TextView) timeView).setText(TimeUtil.formatDateTime(message.getTimeSend() * 1000));
        }
        if (extraView instanceof TextView) {
            // State 2 shows the send-failed text; any other state sets empty text, which clears
            // text left by an earlier message in a reused row.
            extraView.setVisibility(View.VISIBLE);
            ((TextView) extraView).setText(message.getMessageState() == 2 ? getString(R.string.msg_send_failed) : "");
        }
        if (avatarView != null) {
            AvatarLoader.getInstance().displayAvatar(message.getFromUserName(), message.getFromUserId(), avatarView, true);
        }
        // The subclass binds last, after chatMessage is set and the shared views are filled.
        bind(message);
    }

    public ChatMessage getMessage() {
        return chatMessage;
    }

    String getString(int resId) {
        return context.getString(resId);
    }

    /** Marks the message read (kept in the conversation's store). */
    void markRead(ChatMessage message) {
        message.setSendRead(true);
        // After the flag is set in memory, the stored copy is updated under the signed-in user and
        // the conversation.
        ChatDao.getInstance().updateMessage(chatId, userId, message);
    }
}
