/*
 * Lists a room's members and lets the current user choose one of them as the new group owner.
 * onCreate reads the room id and builds the title bar. It then loads the members on a background
 * thread, sorts them by card name and hands them to the adapter and side bar on the UI thread.
 * Typing in the search box narrows the shown list, and the searching flag tells the click handler
 * which list a row index refers to. A click records the chosen member and enables the confirm
 * button, whose dialog sends the transfer request and updates local data on success.
 */
package com.altarel.im.chat.ui.message.multi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.db.dao.RoomMemberManager;
import com.altarel.im.chat.bean.RoomMember;
import com.altarel.im.chat.ChatHelper;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.sortlist.FriendSorter;
import com.altarel.im.chat.sortlist.SideBar;
import com.altarel.im.chat.sortlist.SortItem;
import com.altarel.im.chat.sortlist.SortedList;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.util.ViewFinder;
import com.altarel.im.chat.util.ActivityThreadUtil;
import com.altarel.im.chat.view.SelectionFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class GroupTransferActivity extends BaseActivity {
    private ListView listView;

    private SideBar sideBar;
    private EditText searchEdit;
    private TextView dialogText;
    private String roomId;
    /**
     * Full member list sorted by card name; it is replaced, not mutated, once loading finishes.
     */
    private List<SortItem<RoomMember>> members;
    /**
     * Search results taken from members in their sorted order; cleared and refilled on every text
     * change.
     */
    private List<SortItem<RoomMember>> filterMembers;
    private TransferAdapter adapter;
    /**
     * True while the search box is non-empty, meaning the adapter is showing filterMembers instead
     * of members.
     */
    private boolean searching;
    private SortedList<RoomMember> sortHelper;

    /**
     * Set only by a row click, so it is non-null whenever the confirm button can be clicked.
     */
    private String selectedName;
    private String selectedUserId;
    private TextView rightTitle;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        roomId = getIntent().getStringExtra("roomId");
        groupId = getIntent().getStringExtra("");
        initTitleBar();
        // initData starts the background load, and its UI-thread callback uses adapter, which
        // initViews creates; initViews must have run before that callback arrives.
        initData();
        initViews();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(this.getString(R.string.group_member));
        rightTitle = findViewById(R.id.tv_title_right);
        // The confirm button starts dimmed and is brightened only once a member is picked.
        rightTitle.setAlpha(0.5f);
        rightTitle.setText(this.getString(R.string.sure));
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectionFrame frame = new SelectionFrame(context);
                frame.setContent(null, getString(R.string.tip_set_group_owner_place_holder, selectedName),
                        new SelectionFrame.SelectionListener() {

                            @Override
                            public void onConfirm() {
                                transferOwner();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                frame.show();
            }
        });
        // setOnClickListener makes a view clickable, so this must come after it to keep confirm
        // disabled until a row is clicked.
        rightTitle.setClickable(false);
        sideBar = findViewById(R.id.sidebar);
    }

    private void initData() {
        members = new ArrayList<>();
        filterMembers = new ArrayList<>();
        sortHelper = new SortedList<>();
        LoadingHelper.showLoading(this);
        ActivityThreadUtil.doInBackground(this, this::onLoadError, this::loadMembers);
    }

    /**
     * Runs on the background thread, so it reports the error there and moves the loading and toast
     * work to the UI thread.
     */
    private void onLoadError(Throwable e) throws Exception {
        ChatHelper.reportError("", e);
        ActivityThreadUtil.runOnUiThread(this, GroupTransferActivity::showLoadError);
    }

    /**
     * Static and given the activity as a parameter, matching the task form ActivityThreadUtil
     * passes back on the UI thread.
     */
    private static void showLoadError(GroupTransferActivity activity) throws Exception {
        LoadingHelper.dismissLoading();
        ToastUtil.show(activity, R.string.data_exception);
    }

    private void loadMembers(ActivityThreadUtil.ResultCallback callback) throws Exception {
        List<RoomMember> roomMembers = RoomMemberManager.getInstance().getRoomMembers(roomId, appConfig.getSelf().getUserId());
        Map<String, SortItem<RoomMember>> map = new HashMap<>();
        // FriendSorter fills map as a side result while returning the list sorted by card name;
        // both are handed to the UI thread together.
        List<SortItem<RoomMember>> sortedMembers = FriendSorter.sort(roomMembers, map, GroupTransferActivity::getMemberName);
        callback.uiThread((ActivityThreadUtil.ActivityTask<GroupTransferActivity>) activity ->
                this.applyMembers(map, sortedMembers, activity)
        );
    }

    private static String getMemberName(RoomMember m) {
        return m.getCardName();
    }

    private void applyMembers(final Map<String, SortItem<RoomMember>> map, final List<SortItem<RoomMember>> sortedMembers, GroupTransferActivity activity) throws Exception {
        LoadingHelper.dismissLoading();
        sideBar.setExistMap(map);
        // The adapter was built with the earlier empty list, so it must be pointed at the new list
        // through setItems to refresh.
        members = sortedMembers;
        adapter.setItems(members);
    }

    private void initViews() {
        listView = findViewById(R.id.list_view);
        adapter = new TransferAdapter(members);
        listView.setAdapter(adapter);
        dialogText = findViewById(R.id.text_dialog);
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(final String s) {
                // The touched letter is compared with upper-cased first letters; -1 means no
                // member starts with it, so the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        searchEdit = findViewById(R.id.search_et);
        searchEdit.setHint(getString(R.string.search));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // searching is set first and reset for empty text, so it always matches the list
                // passed to setItems below.
                searching = true;
                filterMembers.clear();
                String filter = searchEdit.getText().toString();
                if (TextUtils.isEmpty(filter)) {
                    searching = false;
                    adapter.setItems(members);
                } else {
                    for (int i = 0; i < members.size(); i++) {
                        String name = members.get(i).getBean().getCardName();
                        // The match is a case-sensitive substring test: filter "an" keeps "Hannah"
                        // but not "Anna".
                        if (name.contains(filter)) {
                            filterMembers.add(members.get(i));
                        }
                    }
                    adapter.setItems(filterMembers);
                }


            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RoomMember member;
                // position indexes the list the adapter currently shows, so the searching flag
                // picks the same list here.
                if (searching) {
                    member = filterMembers.get(position).bean;
                } else {
                    member = members.get(position).bean;
                }
                selectedUserId = member.getUserId();
                selectedName = member.getCardName();
                // Redraws the rows so the check mark moves to the newly selected member.
                adapter.notifyDataSetChanged();
                rightTitle.setAlpha(1.0f);
                rightTitle.setClickable(true);
            }
        });
    }

    /**
     * Sends the owner transfer for roomId with the access token and the selected user id; the
     * loading indicator is dismissed on every path.
     */
    private void transferOwner() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        params.put("", selectedUserId);
        LoadingHelper.showLoading(this);
        HttpClient.request().url(appConfig.getConfig().roomTransferUrl).params(params).build().execute(new JsonCallback<Void>(Void.class) {
            @Override
            public void onResponse(ApiResponse<Void> result) {
                onResult(result);
            }

            public void onResult(ApiResponse<Void> response) {
                LoadingHelper.dismissLoading();
                // On a failed response the loading indicator is gone but the activity stays open,
                // so the user can retry.
                if (ResponseChecker.checkSuccess(context, response)) {
                    // Marks the current user's own role as 3; getView shows any role other than 1
                    // or 2 as an ordinary member.
                    RoomMemberManager.getInstance().updateRoomMemberRole(roomId, appConfig.getSelf().getUserId(), 3);
                    FriendManager.getInstance().updateOwner(appConfig.getSelf().getUserId(), groupId, selectedUserId);
                    // The broadcast, RESULT_OK and finish run only after the request succeeded and
                    // local data was updated.
                    sendBroadcast(new Intent("com.altarel.imQC_FINISH"));
                    setResult(RESULT_OK);
                    finish();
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
     * Shows members with a letter header above the first row of each letter group. Sections are
     * the char codes of first letters, not indexes into getSections, which returns null.
     */
    class TransferAdapter extends BaseAdapter implements SectionIndexer {
        List<SortItem<RoomMember>> items = new ArrayList<>();

        TransferAdapter(List<SortItem<RoomMember>> sItems) {
            // Keeps a reference to the caller's list rather than a copy, so later changes to that
            // list show after notifyDataSetChanged.
            this.items = sItems;
        }

        public void setItems(List<SortItem<RoomMember>> sItems) {
            items = sItems;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the list is filtered or
            // replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.row_transfer, parent, false);
            }
            // Rows are recycled through convertView, so every visibility and text below is set on
            // each call and no stale value is left from an earlier row.
            View view = ViewFinder.find(convertView, R.id.view);
            TextView categoryTitle = ViewFinder.find(convertView, R.id.catagory_title);
            ImageView avatarImg = ViewFinder.find(convertView, R.id.avatar_img);
            TextView roles = ViewFinder.find(convertView, R.id.roles);
            TextView userName = ViewFinder.find(convertView, R.id.user_name_tv);
            ImageView selectedIv = ViewFinder.find(convertView, R.id.selected_iv);
            // 根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);

            // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                view.setVisibility(View.GONE);
                categoryTitle.setVisibility(View.VISIBLE);
                categoryTitle.setText(items.get(position).getFirstLetter());
            } else {
                view.setVisibility(View.VISIBLE);
                categoryTitle.setVisibility(View.GONE);
            }
            // The last row always hides the R.id.view element, even when it is not the first of
            // its group.
            if (position == items.size() - 1) {
                view.setVisibility(View.GONE);
            }
            RoomMember member = items.get(position).getBean();
            if (member != null) {
                AvatarLoader.getInstance().displayAvatar(member.getCardName(), member.getUserId(), avatarImg, true);
                // Role 1 is shown as owner, 2 as manager and any other value as an ordinary
                // member.
                if (member.getRole() == 1) {
                    roles.setBackgroundResource(R.drawable.bg_role1);
                    roles.setText(getString(R.string.group_owner));
                } else if (member.getRole() == 2) {
                    roles.setBackgroundResource(R.drawable.bg_role2);
                    roles.setText(getString(R.string.group_manager));
                } else {
                    roles.setBackgroundResource(R.drawable.bg_role3);
                    roles.setText(getString(R.string.group_role_normal));
                }
                userName.setText(member.getCardName());
                // The empty check means no row is marked before a selection; after that only the
                // member with the stored user id shows the check mark.
                if (!TextUtils.isEmpty(selectedUserId) && member.getUserId().equals(selectedUserId)) {
                    selectedIv.setVisibility(View.VISIBLE);
                } else {
                    selectedIv.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            // A linear scan from the top, so it returns the first match; getView calls it once per
            // drawn row.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = items.get(i).getFirstLetter();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值
         */
        @Override
        public int getSectionForPosition(int position) {
            // Returns the raw first char without upper-casing, while getPositionForSection
            // compares upper-cased chars.
            return items.get(position).getFirstLetter().charAt(0);
        }


    }
}
