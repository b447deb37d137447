/*
 * Lets the user choose which friends belong in one list of the privacy setting, named by the
 * intent extra, and sends that choice to the server. The extra is used as a field name of
 * PrivacySetting. loadSelected reads that field by reflection into selectedIds, and a successful
 * submit writes the new list back through the same Field and saves the setting locally. Friends
 * are loaded through ActivityThreadUtil, sorted into letter sections, and shown in a checkbox list
 * with a side letter bar and a search box, while the horizontal strip shows one avatar per id in
 * selectedIds. Selection is kept in two places, as the id list and as status 100 or 101 on each
 * Friend, and the click handlers update both.
 */
package com.altarel.im.chat.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;


import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.ChatHelper;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.PrivacySetting;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.helper.PrivacySettingHelper;
import com.altarel.im.chat.sortlist.FriendSorter;
import com.altarel.im.chat.sortlist.SideBar;
import com.altarel.im.chat.sortlist.SortItem;
import com.altarel.im.chat.sortlist.SortedList;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.util.ActivityThreadUtil;
import com.altarel.im.chat.util.DensityUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.util.ViewFinder;
import com.altarel.im.chat.view.CircleImageView;
import com.altarel.im.chat.view.HorizontalListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 隐私设置的各种list中选择管理好友的界面
 */
public class PrivacyWhitelistActivity extends BaseActivity {

	/**
	 * Intent extra key. Its value must be the name of a declared PrivacySetting field holding a
	 * List<String>, and it is also sent as the name of the request parameter on submit.
	 */
	public static final String listTypeKey = "KEY_LIST_TYPE";

	//选择好友时的好友列表
	private ListView listView;
	private SortedList<Friend> friendSortList;
	private List<Friend> friends;
	/**
	 * sortedFriends is the full sectioned list. filteredFriends holds the search matches and is
	 * what the list shows while searching is true, so click positions index into it during a
	 * search.
	 */
	private List<SortItem<Friend>> sortedFriends, filteredFriends;
	//搜索框
	private EditText searchEditText;
	/**
	 * True while the search box holds text. It decides which list a click position refers to.
	 */
	private boolean searching;
	//列表右侧输入字母选择选项
	private SideBar sideBar;
	private TextView dialogText;
	//已经选择的好友
	private HorizontalListView selectedListView;
	/**
	 * Ids of the chosen friends in the order they were picked. The avatar strip and the OK button
	 * count read this list directly.
	 */
	private List<String> selectedIds;
	//确定选择的按钮
	private Button okButton;
	private FriendListAdapter friendAdapter;
	private SelectedAvatarAdapter selectedAdapter;
	//当前登录的用户id
	private String userId;
	private String listType;
	/**
	 * Reflected field named by listType. It is kept so the submit callback can write the new list
	 * into a freshly read setting.
	 */
	private Field listField;
	private PrivacySetting setting;

	public static void start(Context context, String listType) {
		Intent intent = new Intent(context, PrivacyWhitelistActivity.class);
		intent.putExtra(listTypeKey, listType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contacts);
		userId = appConfig.getSelf().getUserId();
		friends = new ArrayList<>();
		sortedFriends = new ArrayList<>();
		filteredFriends = new ArrayList<>();
		friendSortList = new SortedList<>();
		friendAdapter = new FriendListAdapter();
		selectedIds = new ArrayList<>();

		// Must run before initViews, because the OK button label and the avatar adapter read
		// selectedIds.
		loadSelected();
		selectedAdapter = new SelectedAvatarAdapter();

		initTitleBar();
		initViews();
	}

	/**
	 * 于本地加载一些基本的信息，主要是从PrivacySettingHelper中获得已经有的选择的好友
	 */
	private void loadSelected() {
		listType = getIntent().getStringExtra(listTypeKey);
		setting = PrivacySettingHelper.getPrivacySetting(PrivacyWhitelistActivity.this);
		List<String> selectedIds;
		try {
			// getDeclaredField throws if listType is null or names no field. In that case the
			// method returns early with the selection left empty.
			listField = PrivacySetting.class.getDeclaredField(listType);
			listField.setAccessible(true);
			// Unchecked cast: the field is assumed to hold a List<String>.
			selectedIds = (List<String>) listField.get(setting);
		} catch (Exception e) {
			ChatHelper.logException(e);
			return;
		}

		Log.e(TAG, "" + listType+": " + String.valueOf(selectedIds));

		// A null or empty stored list leaves the selection empty. Copying the ids with addAll
		// means toggling friends does not change the list held by setting.
		if (null != selectedIds && !selectedIds.isEmpty()) {
			this.selectedIds.addAll(selectedIds);
		}
	}

	private void initTitleBar() {
		getSupportActionBar().hide();

		//返回按钮
		findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.select_group_members));
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		listView = findViewById(R.id.list_view);
		listView.setAdapter(friendAdapter);

		// 横向的滚动显示已经选择的好友头像
		selectedListView = findViewById(R.id.horizontal_list_view);
		selectedListView.setAdapter(selectedAdapter);

		// 按钮样式
		okButton = findViewById(R.id.ok_btn);
		ButtonStyler.apply(context, okButton);

		sideBar = findViewById(R.id.sidebar);
		sideBar.setVisibility(View.VISIBLE);
		dialogText = findViewById(R.id.text_dialog);

		sideBar.setTextView(dialogText);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Section numbers are first-letter character codes. A result of -1 means no friend
				// starts with that letter, so the list is not scrolled.
				int position = friendAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

		// 搜索框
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
				searching = true;
				filteredFriends.clear();
				String keyWord = searchEditText.getText().toString();
				// An empty query ends searching and puts the full sorted list back.
				if(TextUtils.isEmpty(keyWord)) {
					searching = false;
					friendAdapter.updateItems(sortedFriends);
					return;
				}
				Friend friend;
				for (int i = 0; i < sortedFriends.size(); i++) {
					friend = sortedFriends.get(i).getBean();
					// Matches on the remark name when it is set, otherwise on the nickname, using
					// a case-sensitive substring test. For example, "an" matches "Jordan" but not
					// "ANNA".
					String name = !TextUtils.isEmpty(friend.getRemarkName()) ? friend.getRemarkName() : friend.getNickName();
					if(name.contains(keyWord)) {
						filteredFriends.add(sortedFriends.get(i));
					}
				}
				friendAdapter.updateItems(filteredFriends);
			}
		});

		okButton.setText(getString(R.string.add_chat_ok_btn, selectedIds.size()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Friend clickFriend;
				// The position indexes whichever list is currently shown.
				if(searching) {
					clickFriend = filteredFriends.get(position).bean;
				} else {
					clickFriend = sortedFriends.get(position).bean;
				}
				// The clicked friend is looked up in sortedFriends by userId, and both references
				// get the same status. The filtered items come from sortedFriends, so the status
				// also holds when the search is cleared.
				for (int i = 0; i < sortedFriends.size(); i++) {
					Friend changeFriend = sortedFriends.get(i).getBean();
					if (changeFriend.getUserId().equals(clickFriend.getUserId())) {
						// 100: 已选择, 101: 未选择
						if(clickFriend.getStatus() != 100) {
							// Status 100 adds the id to selectedIds and status 101 removes it,
							// which keeps the avatar strip and the button count in step with the
							// checkboxes.
							clickFriend.setStatus(100);
							changeFriend.setStatus(100);
							addSelected(clickFriend.getUserId());
						} else {
							clickFriend.setStatus(101);
							changeFriend.setStatus(101);
							removeSelected(clickFriend.getUserId());
						}
						if(searching) {
							friendAdapter.updateItems(filteredFriends);
						} else {
							friendAdapter.updateItems(sortedFriends);
						}
					}
				}
			}
		});

		selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Avatar positions match selectedIds indexes, because the avatar adapter reads
				// that list in order.
				String unSelectId = selectedIds.remove(position);
				for (int i = 0; i < sortedFriends.size(); i++) {
					Friend changeFriend = sortedFriends.get(i).getBean();
					if (changeFriend.getUserId().equals(unSelectId)) {
						changeFriend.setStatus(101);
						// updateItems only ever sets status 100 for selected ids, so the explicit
						// 101 above is what clears this friend's checkbox.
						friendAdapter.updateItems(searching ? filteredFriends : sortedFriends);
					}
				}
				selectedAdapter.notifyDataSetInvalidated();
				okButton.setText(getString(R.string.add_chat_ok_btn, selectedIds.size()));
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("Privacy", "" + String.valueOf(selectedIds));
				submitWhitelist(selectedIds);
			}
		});

		loadFriends();
	}

	private void submitWhitelist(final List<String> selected) {
		Map<String, String> params = new HashMap<>();
		params.put("access_token", appConfig.getSelfStatus().accessToken);
		params.put("userId", userId);
		// The ids are joined with commas, so ["a","b"] is sent as "a,b". An empty selection is
		// sent as an empty string, which clears the list.
		params.put(listType, TextUtils.join(",", selected));

		HttpClient.request().url(appConfig.getConfig().updatePrivacyUrl)
				.params(params)
				.build()
				.execute(new JsonCallback<Void>(Void.class) {
					@Override
					public void onResponse(ApiResponse<Void> response) {
						LoadingHelper.dismissLoading();
						if (ResponseChecker.checkSuccess(PrivacyWhitelistActivity.this, response)) {
							Toast.makeText(PrivacyWhitelistActivity.this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
							// Re-reads the stored setting, puts the submitted list into the
							// listType field and persists it. The activity closes after that, or
							// after a reflection failure shows an error toast.
							PrivacySetting setting = PrivacySettingHelper.getPrivacySetting(PrivacyWhitelistActivity.this);
							try {
								listField.set(setting, selected);
							} catch (IllegalAccessException e) {
								ChatHelper.logException(e);
								ToastUtil.showToast(PrivacyWhitelistActivity.this, getString(R.string.tip_unkown_error_place_holder, listType));
								finish();
								return;
							}
							PrivacySettingHelper.savePrivacySetting(context, setting);
							finish();
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						// A network error keeps the screen open with the selection intact, so the
						// user can press OK again.
						LoadingHelper.dismissLoading();
						ToastUtil.showError(context);
					}
				});
	}

	/**
	 * 加载好友列表
	 */
	private void loadFriends() {
		// onLoadError is passed as the error handler and fetchFriendsInBackground as the task.
		LoadingHelper.showLoading(this);
		ActivityThreadUtil.doInBackground(this, err -> onLoadError(err),
				callback -> fetchFriendsInBackground(callback));
	}

	private void onLoadError(Throwable err) throws Exception {
		ChatHelper.logError("", err);
		// Both the loading dismissal and the toast are posted through runOnUiThread.
		ActivityThreadUtil.runOnUiThread(this, activity -> {
			LoadingHelper.dismissLoading();
			ToastUtil.show(activity, R.string.data_exception);
		});
	}

	private void fetchFriendsInBackground(ActivityThreadUtil.ResultCallback callback) throws Exception {
		List<Friend> friends = FriendManager.getInstance().getAllFriends(userId);
		// Keeps only entries whose room flag is 0.
		friends.removeIf(friend -> friend.getRoomFlag() != 0);

		final Map<String, SortItem<Friend>> existMap = new HashMap<>();
		// FriendSorter fills existMap, which tells the side bar which letters exist, and returns
		// the friends grouped by the first letter of their show name.
		final List<SortItem<Friend>> sortedFriends = FriendSorter.sort(friends, existMap, Friend::getShowName);

		// Fields and views are changed only inside the uiThread task. updateItems then marks the
		// preselected friends with status 100.
		callback.uiThread((ActivityThreadUtil.ActivityTask<PrivacyWhitelistActivity>) activity -> {
			LoadingHelper.dismissLoading();
			sideBar.setExistMap(existMap);
			this.friends = friends;
			this.sortedFriends = sortedFriends;
			friendAdapter.updateItems(sortedFriends);
		});
	}

	/**
	 * 向选择好友列表添加一个id
	 * @param selectId 好友的id
	 */
	private void addSelected(String selectId) {
		// Called only after the clicked friend was not marked 100.
		selectedIds.add(selectId);

		selectedAdapter.notifyDataSetInvalidated();
		okButton.setText(getString(R.string.add_chat_ok_btn, selectedIds.size()));
	}

	private void removeSelected(String unSelectId) {
		// Every entry equal to the id is removed.
		for (int i = 0; i < selectedIds.size(); i++) {
			if (selectedIds.get(i).equals(unSelectId)) {
				selectedIds.remove(i);
			}
		}

		selectedAdapter.notifyDataSetInvalidated();
		okButton.setText(getString(R.string.add_chat_ok_btn, selectedIds.size()));
	}

	/**
	 * Shows one 37dp circular avatar per selected id. The id is passed to the loader both as the
	 * name and as the user id.
	 */
	private class SelectedAvatarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return selectedIds.size();
		}

		@Override
		public Object getItem(int position) {
			return selectedIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView =  new CircleImageView(context);
				int px = DensityUtil.dp2px(context, 37.0F);
				convertView.setLayoutParams(new AbsListView.LayoutParams(px, px));
			}
			ImageView imageView = (ImageView) convertView;
			final String userId = selectedIds.get(position);
			AvatarLoader.getInstance().displayAvatar(userId, userId, imageView, true);
			return convertView;
		}
	}

	/**
	 * Shows whatever list updateItems last set. As a SectionIndexer, it uses first-letter
	 * character codes as section numbers.
	 */
	private class FriendListAdapter extends BaseAdapter implements SectionIndexer {
		List<SortItem<Friend>> items;

		public FriendListAdapter() {
			items = new ArrayList<>();
		}

		/**
		 * Keeps a reference to the given list, not a copy. It marks friends whose ids are in
		 * selectedIds with status 100 but never resets the others, so deselecting relies on the
		 * click handlers setting 101.
		 */
		public void updateItems(List<SortItem<Friend>> items) {
			this.items = items;
			for (SortItem<Friend> item: items) {
				if (selectedIds.contains(item.bean.getUserId())) {
					item.bean.setStatus(100);
				}
			}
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.row_select_contacts, parent, false);
			}
			TextView catagoryTextView = ViewFinder.find(convertView, R.id.catagory_title);
			CheckBox checkBox = ViewFinder.find(convertView, R.id.check_box);
			ImageView userAvatarImageView = ViewFinder.find(convertView, R.id.avatar_img);
			TextView userNameTextView = ViewFinder.find(convertView, R.id.user_name_tv);

			// Show the letter header only for the first item of each section
			if (position == getPositionForSection(getSectionForPosition(position))) {
				catagoryTextView.setVisibility(View.VISIBLE);
				catagoryTextView.setText(items.get(position).getFirstLetter());
			} else {
				catagoryTextView.setVisibility(View.GONE);
			}

			final Friend friend = items.get(position).getBean();
			if (null != friend) {
				AvatarLoader.getInstance().displayAvatar(friend.getShowName(), friend.getUserId(), userAvatarImageView, true);
				userNameTextView.setText(TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName());
				// Rows are reused, so the checkbox is always set from the friend's status rather
				// than left from a previous row.
				checkBox.setChecked(false);

				if (friend.getStatus() == 100) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
			}
			return convertView;
		}

		@Override
		public int getPositionForSection(int sec) {
			for (int i = 0; i < getCount(); i++) {
				char ch = items.get(i).getFirstLetter().toUpperCase().charAt(0);
				if (ch == sec) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// The letter is not upper-cased here, so the header test above only matches when the
			// sorter files friends under upper-case letters.
			return items.get(position).getFirstLetter().charAt(0);
		}

		@Override
		public Object[] getSections() {
			// No section array is supplied; scrolling by letter goes through the side bar instead.
			return null;
		}
	}

}
