/*
 * Fills one grid page of call members. A Member can be built from an app user or from a conference
 * participant, and it is identified by its email. The adapter keeps the list it is given by
 * reference, so the pager's subList views and later field updates appear on the next getView. Each
 * cell shows a name and an avatar, and it is dimmed when the member's connection quality is low.
 */
package com.altarel.im.chat.call.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.Participant;
import com.altarel.im.chat.bean.User;
import com.altarel.im.chat.helper.AvatarLoader;

import java.util.List;
import java.util.Objects;

/** One page of a call's members: avatar and name each. */
public class MemberAdapter extends BaseAdapter {
    /** A member of the call, known by the email of its conference identity (userId@example.com). */
    public static class Member {
        /**
         * The identity key: equals and hashCode use only this field, so two Members with the same
         * email are equal even if their names differ.
         */
        public String email;
        public String name;
        /**
         * These two fields are package-private so MemberPagerAdapter can set them; null means no
         * report has arrived yet.
         */
        Double audioLevel;
        Double connectionQuality;

        public static Member fromUser(User user) {
            Member member = new Member();
            // The email is the user id with a fixed domain appended, so it begins with the user
            // id, and MemberPagerAdapter's startsWith lookups depend on that.
            member.email = user.getUserId() + "@example.com";
            member.name = user.getNickName();
            return member;
        }

        public static Member fromParticipant(Participant participant) {
            Member member = new Member();
            member.email = participant.getEmail();
            member.name = participant.getName();
            return member;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Member && Objects.equals(email, ((Member) o).email);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(email);
        }
    }

    private final List<Member> members;

    /**
     * Package-private so only MemberPagerAdapter builds it; the list is not copied.
     */
    MemberAdapter(List<Member> members) {
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Member getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when the GridView offers one, and the cell layout is inflated only
        // when it does not.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_member, parent, false);
        Member member = members.get(position);
        ((TextView) view.findViewById(R.id.tvName)).setText(member.name);
        // The avatar lookup uses the user id taken back out of the email.
        AvatarLoader.getInstance().displayAvatar(member.name, AvatarLoader.getUserIdFromEmail(member.email),
                (ImageView) view.findViewById(R.id.ivHead), true);
        // A quality below 33.4 draws the cell at half opacity: 20.0 gives 0.5, while 50.0 or null
        // gives 1. The alpha is set on every bind, so a reused cell does not keep another member's
        // dimming.
        view.setAlpha(member.connectionQuality != null && member.connectionQuality < 33.4 ? 0.5f : 1f);
        return view;
    }
}
