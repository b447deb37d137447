/*
 * Builds each new-friend row from a NewFriendMessage and the stored Friend record between the
 * signed-in user and the other user. getView picks one action for the row in a fixed priority:
 * blacklisted, already a friend, an incoming request, otherwise add. Taps are not handled here;
 * they call the NewFriendActionListener with the row position, and the owner looks up the message
 * and sends the request.
 */
package com.altarel.im.chat.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.message.NewFriendMessage;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.util.ViewFinder;

import java.util.List;

/**
 * The rows of the new-friend list: the other user, the last message and what the user can do
 * now: take them off the blacklist, agree or reply to their request, or add them.
 */
public class NewFriendAdapter extends BaseAdapter {
    private final Activity activity;
    private final String userId;
    private final List<NewFriendMessage> messages;
    private final NewFriendActionListener listener;

    public interface NewFriendActionListener {
        void onAddFriend(int position);

        void onRemoveBlacklist(int position);

        void onAgree(int position);

        void onFeedback(int position);
    }

    public NewFriendAdapter(Activity activity, String userId, List<NewFriendMessage> messages, NewFriendActionListener listener) {
        this.activity = activity;
        this.userId = userId;
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each view state below is set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_new_friend, parent, false);
        }
        TextView action = ViewFinder.find(convertView, R.id.new_friend_action);
        TextView reply = ViewFinder.find(convertView, R.id.new_friend_reply);
        NewFriendMessage m = messages.get(position);
        // A null entry is returned without being bound.
        if (m == null) {
            return convertView;
        }
        AvatarLoader.getInstance().displayAvatar(m.getNickName(), m.getUserId(), ViewFinder.find(convertView, R.id.new_friend_avatar), true);
        ((TextView) ViewFinder.find(convertView, R.id.new_friend_name)).setText(m.getNickName());
        ((TextView) ViewFinder.find(convertView, R.id.new_friend_content)).setText(describe(m));
        Friend friend = FriendManager.getInstance().getFriend(userId, m.getUserId());
        // When no record is stored, the other user counts as a stranger, so the row offers Add.
        int status = friend == null ? Friend.STATUS_STRANGER : friend.getStatus();
        // An incoming request is one not sent by the signed-in user (userId must be non-null)
        // whose type is 500 or 502; for example, a 502 from another user with no friend record
        // shows Agree and Reply.
        boolean request = !userId.equals(m.getFromUserId()) && (m.getType() == 500 || m.getType() == 502);
        // Reset first, because a recycled row may still show Reply or a disabled button from an
        // earlier item.
        reply.setVisibility(View.GONE);
        // Type 505 rows hide the action button, although the branches below still set its text and
        // listener.
        action.setVisibility(m.getType() == 505 ? View.GONE : View.VISIBLE);
        action.setEnabled(true);
        if (status == Friend.STATUS_BLACKLIST) {
            action.setText(R.string.remove_blacklist);
            action.setOnClickListener(v -> listener.onRemoveBlacklist(position));
        } else if (status >= Friend.STATUS_FRIEND) {
            action.setText(R.string.new_friend_added);
            action.setEnabled(false);
            action.setOnClickListener(null);
        } else if (request) {
            action.setText(R.string.agree);
            action.setOnClickListener(v -> listener.onAgree(position));
            reply.setVisibility(View.VISIBLE);
            reply.setOnClickListener(v -> listener.onFeedback(position));
        } else {
            action.setText(R.string.add);
            action.setOnClickListener(v -> listener.onAddFriend(position));
        }
        return convertView;
    }

    /** The message's text, or what its type means. */
    private String describe(NewFriendMessage m) {
        // Non-empty content wins; otherwise the type picks the text, and any type other than 501,
        // 503, 505 and 508 falls back to the 500 string.
        if (!TextUtils.isEmpty(m.getContent())) {
            return m.getContent();
        }
        switch (m.getType()) {
            case 501:
                return activity.getString(R.string.new_friend_501);
            case 503:
            case 508:
                return activity.getString(R.string.new_friend_508);
            case 505:
                return activity.getString(R.string.new_friend_505);
            default:
                return activity.getString(R.string.new_friend_500);
        }
    }
}
