/*
 * Shows a group's blacklisted members in a searchable pull-to-refresh list and lets the user take
 * a member off the blacklist. loadBlackList fetches the list from the server, turns each entry
 * into a RoomMember wrapped in a SortItem, refills allMembers and rebuilds blackUserIds. The
 * adapter renders whichever list it was last given: allMembers, or the search results in
 * filteredMembers. Tapping a row asks for confirmation, then removeBlackMember calls the server,
 * drops the row locally and clears the search, while every visible name comes from getDisplayName,
 * which depends on the viewer's own role and the friend remarks loaded in initData.
 */
package com.altarel.im.chat.ui.message.multi;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.ChatHelper;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.db.dao.RoomMemberManager;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.RoomMember;
import com.altarel.im.chat.bean.event.EventNotifyByTag;
import com.altarel.im.chat.bean.message.MucRoomMember;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.sortlist.FriendSorter;
import com.altarel.im.chat.sortlist.SideBar;
import com.altarel.im.chat.sortlist.SortItem;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ActivityHelper;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.util.ViewFinder;
import com.altarel.im.chat.view.SelectionFrame;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class BlackListActivity extends BaseActivity {

    private PullToRefreshListView refreshListView;
    private TextView dialogText;
    private SideBar sideBar;
    private RoomMemberAdapter adapter;
    private EditText searchEditText;
    /**
     * Group id read from the "roomId" extra; sent with every blacklist request and forwarded to
     * the more-features screen.
     */
    private String currentRoomId;
    /**
     * Full blacklist as last loaded; cleared and refilled on each successful load and shrunk by
     * one entry after a successful removal.
     */
    private List<SortItem<RoomMember>> allMembers;
    /**
     * Rows matching the current search text; only meaningful while isSearching is true.
     */
    private List<SortItem<RoomMember>> filteredMembers;

    /**
     * Chooses which list a tapped row's index refers to, so it has to agree with the list the
     * adapter was last given.
     */
    private boolean isSearching;
    /**
     * Viewer's own membership in this group, or null if not found locally; a role of 1 or 2 lets
     * getDisplayName prefer group card names.
     */
    private RoomMember myMember;
    private List<MucRoomMember> mucMembers;
    /**
     * Friend userId to non-empty remark name, filled once in initData.
     */
    private Map<String, String> remarkNames = new HashMap<>();
    /**
     * Direction of the most recent refresh gesture; while true, getView draws letter headers, and
     * a pull-up sets it false, hiding headers and the side bar.
     */
    private boolean isPullDown = true;

    //加入黑名单的群成员userId集合
    private List<String> blackUserIds = new ArrayList<>();

    /**
     * Launches the screen for one group; the id travels in the "roomId" extra that onCreate reads.
     */
    public static void start(Context context, String room) {
        Intent intent = new Intent(context, BlackListActivity.class);
        intent.putExtra("roomId", room);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_all_member);
        // The room id is set before initData and loadBlackList, which both use it.
        currentRoomId = getIntent().getStringExtra("roomId");
        // initTitleBar runs first because it assigns sideBar, which initViews then wires to the
        // letter callback.
        initTitleBar();
        // initViews builds the adapter while allMembers is still null; getCount returns 0 for a
        // null list, and loadBlackList later hands the adapter the real list.
        initViews();
        initData();
        // The first load passes false, so it stops the pull-up indicator, while the isPullDown
        // field keeps its initial true and letter headers are shown.
        loadBlackList(false);
        ActivityHelper.register(this);
    }

    private void initTitleBar() {
        // The layout supplies its own title bar, so the framework action bar is hidden.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.black_list_all);

        ImageView moreImg = findViewById(R.id.iv_title_right);
        moreImg.setImageResource(R.mipmap.more_icon);

        moreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the room id, the isBlack flag and the current blacklist ids joined by
                // commas, so two members u1 and u2 become "u1,u2".
                Intent intent = new Intent(context, GroupMoreFeaturesActivity.class);
                intent.putExtra("roomId", currentRoomId);
                intent.putExtra("isBlack", true);
                Log.e("zx", "onClick: "+blackUserIds);
                intent.putExtra("toBlackList", TextUtils.join(",", blackUserIds));
                startActivity(intent);
            }
        });

        sideBar = findViewById(R.id.sidebar);
    }

    private void initData() {
        // Both lists are created here, after the adapter already exists; the adapter first sees
        // allMembers when loadBlackList or an emptied search box calls updateData.
        allMembers = new ArrayList<>();
        filteredMembers = new ArrayList<>();
        // 本人的角色
        myMember = RoomMemberManager.getInstance().getMember(currentRoomId, appConfig.getSelf().getUserId());

        // Only friends with a non-empty remark are stored, so a containsKey hit in getDisplayName
        // always yields a non-empty name.
        List<Friend> friendList = FriendManager.getInstance().getAllFriends(appConfig.getSelf().getUserId());
        for (int i = 0; i < friendList.size(); i++) {
            if (!TextUtils.isEmpty(friendList.get(i).getRemarkName())) {
                remarkNames.put(friendList.get(i).getUserId(), friendList.get(i).getRemarkName());
            }
        }
    }

    private void initViews() {
        refreshListView = findViewById(R.id.pull_refresh_list);
        adapter = new RoomMemberAdapter(allMembers);
        refreshListView.getRefreshableView().setAdapter(adapter);

        dialogText = findViewById(R.id.text_dialog);
        // The side bar shows the touched letter in this text view.
        sideBar.setTextView(dialogText);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Passes the letter's char code as a section index; for "B" that is 66, and the
                // adapter returns the first row whose upper-cased initial is B, or -1 when no
                // member starts with it, in which case the list does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    refreshListView.getRefreshableView().setSelection(position);
                }
            }
        });

        searchEditText = findViewById(R.id.search_et);
        searchEditText.setHint(getString(R.string.search));

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pull-to-refresh is off while a query is shown, and back on once the box is empty.
                isSearching = true;
                refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                // filteredMembers is rebuilt from scratch on every edit rather than narrowed from
                // the previous result.
                filteredMembers.clear();
                String searchString = searchEditText.getText().toString();
                if (TextUtils.isEmpty(searchString)) {
                    isSearching = false;
                    // An empty box restores refreshing in both directions and shows the full list
                    // again.
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    adapter.updateData(allMembers);
                    return;
                }
                List<SortItem<RoomMember>> matchedMemberFriends = new ArrayList<>();
                for (int i = 0; i < allMembers.size(); i++) {
                    String name = getDisplayName(allMembers.get(i).getBean());
                    // Case-sensitive substring test on the displayed name: "an" finds "Dan" but
                    // not "ANDY".
                    if (name.contains(searchString)) {
                        matchedMemberFriends.add(allMembers.get(i));
                    }
                }
                filteredMembers.addAll(matchedMemberFriends);
                adapter.updateData(filteredMembers);
            }
        });

        //设置上拉下拉监听
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Records the direction so getView draws letter headers, and shows the side bar
                // used to jump between them.
                isPullDown = true;
                sideBar.setVisibility(View.VISIBLE);
                //拿到适配器数据
                loadBlackList(true);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up hides the side bar and, through the isPullDown field, the letter
                // headers too.
                isPullDown = false;
                sideBar.setVisibility(View.GONE);
                //拿到适配器数据
                loadBlackList(false);
            }
        });

        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SortItem<RoomMember> roomMemberFriendSortItem;
                if (isSearching) {
                    // Uses id, which getItemId sets to the index within the adapter's own list,
                    // rather than the ListView position; isSearching picks the list the adapter is
                    // showing.
                    roomMemberFriendSortItem = filteredMembers.get((int) id);
                } else {
                    roomMemberFriendSortItem = allMembers.get((int) id);
                }

                final RoomMember roomMemberFriend = roomMemberFriendSortItem.getBean();


                final SelectionFrame frame = new SelectionFrame(BlackListActivity.this);
                // The confirmation names the member with the same display name shown in the row;
                // cancelling does nothing.
                frame.setContent(null, getString(R.string.sure_remove_black_member_for_group, getDisplayName(roomMemberFriend)), new SelectionFrame.SelectionListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // Removal starts only after the user confirms.
                        removeBlackMember(roomMemberFriendSortItem, roomMemberFriend.getUserId());
                    }
                });
                frame.show();
            }
        });
    }

    /**
     * Asks the server to take userId off this group's blacklist, sending the access token and room
     * id; item is the row to drop locally once the server agrees.
     */
    private void removeBlackMember(final SortItem<RoomMember> item, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("roomId", currentRoomId);
        params.put("userId", userId);

        // The loading indicator is dismissed on both the response and the error path.
        LoadingHelper.showLoading(this);
        HttpClient.request().url(appConfig.getConfig().removeBlackListUrl).params(params).build().execute(new JsonCallback<Void>(Void.class) {
            @Override
            public void onResponse(ApiResponse<Void> response) {
                LoadingHelper.dismissLoading();
                // When the check fails, the list and blackUserIds stay unchanged.
                if (ResponseChecker.checkSuccess(context, response)) {
                    Toast.makeText(context, R.string.remove_black_success, Toast.LENGTH_SHORT).show();
                    // Matching by userId rather than object identity still finds the row if a
                    // reload replaced the SortItem objects while the dialog was open.
                    removeFromList(allMembers, item);
                    // notifyDataSetChanged is enough when the adapter shows allMembers, since
                    // updateData stores the list reference rather than a copy.
                    adapter.notifyDataSetChanged();
                    // Clearing the box fires afterTextChanged, which ends any search and gives the
                    // adapter allMembers again, so the removed member does not linger in a
                    // filtered view.
                    searchEditText.setText("");
                    // blackUserIds is rebuilt from the shrunken list so the more-features screen
                    // receives the current ids.
                    blackUserIds.clear();
                    for (SortItem<RoomMember> friend : allMembers) {
                        RoomMember roomMemberFriend = friend.getBean();
                        blackUserIds.add(roomMemberFriend.getUserId());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingHelper.dismissLoading();
                ToastUtil.showNetworkError(context);
            }
        });
    }

    /**
     * Removes at most the first entry whose userId equals the target's; TextUtils.equals also
     * treats two null ids as equal.
     */
    private void removeFromList(List<SortItem<RoomMember>> list, SortItem<RoomMember> target) {
        Iterator<SortItem<RoomMember>> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getBean().getUserId(), target.getBean().getUserId())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Adapter over a list it does not own; both the letter headers and the side-bar jumps rely on
     * each item's first letter.
     */
    class RoomMemberAdapter extends BaseAdapter implements SectionIndexer {
        List<SortItem<RoomMember>> items = new ArrayList<>();

        RoomMemberAdapter(List<SortItem<RoomMember>> items) {
            // Keeps the caller's list itself, so later changes to that list appear after
            // notifyDataSetChanged.
            this.items = items;
        }

        public void updateData(List<SortItem<RoomMember>> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which covers the time before allMembers is created.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row id is the index in items, which the item click handler uses to look up the
            // tapped member.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is passed in.
                convertView = LayoutInflater.from(context).inflate(R.layout.row_room_all_member, parent, false);
            }

            TextView catagoryTitle = ViewFinder.find(convertView, R.id.catagory_title);
            ImageView avatarImg = ViewFinder.find(convertView, R.id.avatar_img);
            TextView roles = ViewFinder.find(convertView, R.id.roles);
            TextView userNameTv = ViewFinder.find(convertView, R.id.user_name_tv);

            // A row shows its header only if it is the first row with that initial, e.g. in Amy,
            // Anna, Ben the header A sits over Amy and B over Ben; after a pull-up all headers are
            // hidden.
            if (isPullDown) {
                int section = getSectionForPosition(position);

                if (position == getPositionForSection(section)) {
                    catagoryTitle.setVisibility(View.VISIBLE);
                    catagoryTitle.setText(items.get(position).getFirstLetter());
                } else {
                    catagoryTitle.setVisibility(View.GONE);
                }
            } else {
                catagoryTitle.setVisibility(View.GONE);
            }

            RoomMember roomMemberFriend = items.get(position).getBean();
            if (roomMemberFriend != null) {
                // The avatar is loaded for the member's userId, with the display name also passed
                // to the loader.
                AvatarLoader.getInstance().displayAvatar(getDisplayName(roomMemberFriend), roomMemberFriend.getUserId(), avatarImg, true);
                // Role codes 1 to 5 map to owner, manager, normal member, invisible and guardian
                // labels, each with its own tint; any other code hides the label.
                switch (roomMemberFriend.getRole()) {
                    case 1:
                        roles.setText(getString(R.string.group_owner));
                        ViewCompat.setBackgroundTintList(roles, ColorStateList.valueOf(getResources().getColor(R.color.color_role1)));
                        break;
                    case 2:
                        roles.setText(getString(R.string.group_manager));
                        ViewCompat.setBackgroundTintList(roles, ColorStateList.valueOf(getResources().getColor(R.color.color_role2)));
                        break;
                    case 3:
                        roles.setText(getString(R.string.group_role_normal));
                        ViewCompat.setBackgroundTintList(roles, ColorStateList.valueOf(getResources().getColor(R.color.color_role3)));
                        break;
                    case 4:
                        roles.setText(R.string.role_invisible);
                        ViewCompat.setBackgroundTintList(roles, ColorStateList.valueOf(getResources().getColor(R.color.color_role4)));
                        break;
                    case 5:
                        roles.setText(R.string.role_guardian);
                        ViewCompat.setBackgroundTintList(roles, ColorStateList.valueOf(getResources().getColor(R.color.color_role5)));
                        break;
                    default:
                        ChatHelper.unreachable();
                        roles.setVisibility(View.GONE);
                        break;
                }
                userNameTv.setText(getDisplayName(roomMemberFriend));
            }
            return convertView;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Linear scan, so each jump costs one pass over the list; sectionIndex is a character
            // code, compared with the upper-cased first character of each item's letter.
            for (int i = 0; i < getCount(); i++) {
                if (items.get(i).getFirstLetter().toUpperCase().charAt(0) == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // A row's section is the char code of its first letter, which getView compares with
            // getPositionForSection to place headers.
            return items.get(position).getFirstLetter().charAt(0);
        }
    }

    private void searchMembers(String currentRoomId, String keyword, final List<SortItem<RoomMember>> mData) {
        mucMembers = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("roomId", currentRoomId);
        params.put("keyword", keyword);
        HttpClient.request().url(appConfig.getConfig().searchMemberUrl).params(params).build().execute(new JsonListCallback<MucRoomMember>(MucRoomMember.class) {
            @Override
            public void onResponse(ListResponse<MucRoomMember> response) {

                if (response.getResultCode() == 1) {
                    if (response.getData() != null) {
                        mucMembers = response.getData();
                        if (mucMembers.size() > 0) {
                            List<SortItem<RoomMember>> crrentMembers = new ArrayList<>();
                            for (int m = 0; m < mucMembers.size(); m++) {
                                for (int n = 0; n < mData.size(); n++) {
                                    if (TextUtils.equals(mucMembers.get(m).getUserId(), mData.get(n).getBean().getUserId())) {
                                        crrentMembers.add(mData.get(n));
                                        break;
                                    }
                                }
                                RoomMember roomMemberFriend = new RoomMember();
                                roomMemberFriend.setRoomId(BlackListActivity.this.currentRoomId);
                                roomMemberFriend.setUserId(mucMembers.get(m).getUserId());
                                roomMemberFriend.setUserName(mucMembers.get(m).getNickName());
                                if (TextUtils.isEmpty(mucMembers.get(m).getRemarkName())) {
                                    roomMemberFriend.setCardName(mucMembers.get(m).getNickName());
                                } else {
                                    roomMemberFriend.setCardName(mucMembers.get(m).getRemarkName());
                                }
                                roomMemberFriend.setRole(mucMembers.get(m).getRole());
                                roomMemberFriend.setHiding(mucMembers.get(m).getHiding());
                                roomMemberFriend.setCreateTime(mucMembers.get(m).getCreateTime());
                                filteredMembers.add(FriendSorter.toSortItem(roomMemberFriend, bean -> getDisplayName(bean)));
                                if (m == mucMembers.size() - 1) {
                                    mData.removeAll(crrentMembers);
                                    for (SortItem<RoomMember> sortItem : mData) {
                                        filteredMembers.add(sortItem);
                                    }
                                }
                            }
                        } else {
                            for (SortItem<RoomMember> sortItem : mData) {
                                filteredMembers.add(sortItem);
                            }
                        }
                        adapter.updateData(filteredMembers);
                    } else {
                        adapter.updateData(mData);
                    }
                } else {
                    adapter.updateData(mData);
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                adapter.updateData(mData);
            }

        });

    }

    /**
     * Fetches the group's blacklist; the parameter shadows the field and only decides which
     * refresh indicator to stop.
     */
    private void loadBlackList(final boolean isPullDown) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("roomId", currentRoomId);

        HttpClient.request().url(appConfig.getConfig().blackListUrl).params(params).build().execute(new JsonListCallback<MucRoomMember>(MucRoomMember.class) {
            @Override
            public void onResponse(ListResponse<MucRoomMember> response) {

                // The indicator is stopped before the result is checked, so it ends whether the
                // check passes or fails.
                if (isPullDown) {
                    refreshListView.onPullDownRefreshComplete();
                } else {
                    refreshListView.onPullUpRefreshComplete();
                }
                if (ResponseChecker.checkSuccess(context, response)) {
                    // Both lists are cleared only after a successful check, so a failed reload
                    // keeps the previous rows.
                    allMembers.clear();
                    blackUserIds.clear();
                    List<MucRoomMember> friends = response.getData();
                    for (int i = 0; i < friends.size(); i++) {
                        RoomMember roomMemberFriend = new RoomMember();
                        roomMemberFriend.setRoomId(currentRoomId);
                        roomMemberFriend.setUserId(friends.get(i).getUserId());
                        roomMemberFriend.setUserName(friends.get(i).getNickName());
                        // cardName takes the server remark when present, else the nickname;
                        // getDisplayName shows it only to owners and managers, and only when it
                        // differs from the nickname.
                        if (TextUtils.isEmpty(friends.get(i).getRemarkName())) {
                            roomMemberFriend.setCardName(friends.get(i).getNickName());
                        } else {
                            roomMemberFriend.setCardName(friends.get(i).getRemarkName());
                        }
                        roomMemberFriend.setRole(friends.get(i).getRole());
                        roomMemberFriend.setHiding(friends.get(i).getHiding());
                        roomMemberFriend.setCreateTime(friends.get(i).getCreateTime());
                        // FriendSorter receives getDisplayName to name each bean, so myMember and
                        // remarkNames have to be set by initData before the first response
                        // arrives.
                        allMembers.add(FriendSorter.toSortItem(roomMemberFriend, bean -> getDisplayName(bean)));
                    }

                    // blackUserIds mirrors allMembers entry for entry, in the same order.
                    for (SortItem<RoomMember> friend : allMembers) {
                        RoomMember roomMemberFriend = friend.getBean();
                        blackUserIds.add(roomMemberFriend.getUserId());
                    }
                    // Points the adapter at the refilled allMembers.
                    adapter.updateData(allMembers);
                }
                // Runs on every response, so a failed check still redraws the current rows.
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onError(Call call, Exception e) {
                if (isPullDown) {
                    refreshListView.onPullDownRefreshComplete();
                } else {
                    refreshListView.onPullUpRefreshComplete();
                }
                // Only a network-error toast is shown; the list keeps its previous contents.
                ToastUtil.showNetworkError(getApplicationContext());
            }
        });
    }

    /**
     * Owners and managers (role 1 or 2) see the card name when it differs from the username;
     * otherwise, and for any other viewer, a friend remark wins over the username. Example: a
     * manager viewing userName "neo" with cardName "host" sees "host"; with cardName "neo" they
     * see a stored remark, or "neo" if there is none.
     */
    private String getDisplayName(RoomMember friend) {
        if (myMember != null && (myMember.getRole() == 1 || myMember.getRole() == 2)) {
            if (!TextUtils.equals(friend.getUserName(), friend.getCardName())) {
                return friend.getCardName();
            } else {
                if (remarkNames.containsKey(friend.getUserId())) {
                    return remarkNames.get(friend.getUserId());
                } else {
                    return friend.getUserName();
                }
            }
        } else {
            if (remarkNames.containsKey(friend.getUserId())) {
                return remarkNames.get(friend.getUserId());
            } else {
                return friend.getUserName();
            }
        }
    }

    /**
     * Runs on the main thread because the handler reloads data and touches views; any tag other
     * than "Group_Add_Black_List" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventNotify(EventNotifyByTag event) {
        if (TextUtils.equals(event.tag, "Group_Add_Black_List")) {
            // Reloads as a pull-up, so the pull-up indicator is the one stopped, while the
            // isPullDown field and the header display stay as they were.
            loadBlackList(false);
        }
    }
}
