/*
 * Splits the call's members into pages of nine and shows each page as a three-column GridView over
 * a subList of the shared list. setMembers, both update methods and onConferenceJoined change that
 * state and call notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every notify
 * rebuilds all pages from the current list. A long press on a grid calls the add-member listener,
 * but only on pages built after onConferenceJoined.
 */
package com.altarel.im.chat.call.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The call's members, nine to a page; a tap on a page asks for more members when it may. */
public class MemberPagerAdapter extends PagerAdapter {
    private static final int PAGE_SIZE = 9;

    public interface OnAddMemberListener {
        void onAddMember();
    }

    private final OnAddMemberListener addListener;
    /**
     * Starts as an empty list so getCount and instantiateItem work before setMembers is called.
     */
    private List<MemberAdapter.Member> members = new ArrayList<>();
    private boolean joined;

    public MemberPagerAdapter(OnAddMemberListener addListener) {
        this.addListener = addListener;
    }

    /**
     * Returns the live list, not a copy, so callers' changes show up at the next rebuild.
     */
    public List<MemberAdapter.Member> getMembers() {
        return members;
    }

    public void setMembers(List<MemberAdapter.Member> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    /**
     * Every member whose email begins with id is updated, and members with a null email are
     * skipped.
     */
    public void updateAudioLevel(String id, Double level) {
        for (MemberAdapter.Member member : members) {
            if (member.email != null && member.email.startsWith(id)) {
                member.audioLevel = level;
            }
        }
        notifyDataSetChanged();
    }

    public void updateConnectionQuality(String id, Double quality) {
        for (MemberAdapter.Member member : members) {
            if (member.email != null && member.email.startsWith(id)) {
                member.connectionQuality = quality;
            }
        }
        notifyDataSetChanged();
    }

    public void onConferenceJoined() {
        joined = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // 0 members give 1 page (an empty page still shows), 9 give 1, 10 give 2 and 19 give 3.
        return Math.max(1, (members.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        GridView grid = new GridView(container.getContext());
        grid.setNumColumns(3);
        // With 10 members, page 0 covers 0 to 9 and page 1 covers 9 to 10. The min on the start
        // keeps it at or below end, so subList never gets start greater than end.
        int end = Math.min(members.size(), (position + 1) * PAGE_SIZE);
        grid.setAdapter(new MemberAdapter(members.subList(Math.min(end, position * PAGE_SIZE), end)));
        // The long-press hook is decided when the page is built, and onConferenceJoined's notify
        // rebuilds pages so they pick it up.
        if (addListener != null && joined) {
            grid.setOnItemLongClickListener((parent, view, pos, id) -> {
                addListener.onAddMember();
                return true;
            });
        }
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes ViewPager destroy and re-create every page on each notify, and that
        // is what makes the in-place updates visible.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
