/*
 * Shows the current user's saved items as a list that loads page by page. It fetches pages of ten
 * from the server and converts each item into a PublicMessage for the adapter. The first display
 * and every refresh restart at page 0, and reaching the last visible row while scrolling fetches
 * the next page until a short page comes back. Two lists hold the raw items and their converted
 * messages at matching indexes, and removal and click handling rely on that. In forward mode a tap
 * returns the chosen item as JSON to the calling activity; in select mode a tap toggles its
 * emojiId in MyCollection.selectedIds, capped at 20.
 */
package com.altarel.im.chat.ui.me.collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.ChatHelper;
import com.altarel.im.chat.adapter.CollectionAdapter;
import com.altarel.im.chat.bean.circle.PublicMessage;
import com.altarel.im.chat.bean.collection.CollectionEvery;
import com.altarel.im.chat.bean.collection.Message;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.BaseFragment;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.SelectionFrame;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class CollectionFragment extends BaseFragment {

    /**
     * Raw server items, kept index-aligned with messages: each page is appended to both in the
     * same order, so index i in one matches index i in the other.
     */
    private List<CollectionEvery> collections = new ArrayList<>();
    /**
     * Items requested per page; a reply of exactly this many keeps scroll paging enabled.
     */
    public static final int PAGE_SIZE = 10;
    public SwipeRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private CollectionAdapter adapter;
    // 是否加载中
    private boolean loading;
    // 翻页参数
    private int pageIndex;
    // 是否允许翻页
    private boolean enableScrollLoad = true;
    // 收藏选取类型
    private int type;
    // 是否选择转发模式
    private boolean forward;
    // 选择模式
    private boolean selectMode;
    /**
     * Converted display rows handed to the adapter in initView; every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<PublicMessage> messages = new ArrayList<>();
    /**
     * type is sent as the server's "type" filter; forward switches taps from selecting items to
     * returning the picked item to the calling activity.
     */
    public CollectionFragment(int type, boolean forward) {
        this.type = type;
        this.forward = forward;
    }

    /**
     * Only the first initialisation builds the views and starts a refreshing load; later calls do
     * nothing.
     */
    @Override
    protected void onInit(Bundle savedInstanceState, boolean isInit) {
        if (isInit) {
            initView();
            loadData(true);
        }
    }



    /**
     * Reapplies the stored select mode, which may have been set while the fragment was paused or
     * before the adapter existed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.setSelectMode(selectMode);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * May be called before initView; the value is then only stored and reaches the adapter in
     * onResume.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (adapter != null) {
            adapter.setSelectMode(selectMode);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches are collected first and removed afterwards so the loop indices stay valid; because
     * the two lists are index-aligned, the item at the same index in collections is dropped with
     * each selected message. The selection map itself is left unchanged here.
     */
    public void removeSelected() {
        if (adapter != null && collections != null && messages != null) {
            List<PublicMessage> removeMessages = new ArrayList<>();
            List<CollectionEvery> removeEvery = new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                if (MyCollection.selectedIds.containsKey(messages.get(i).getEmojiId())) {
                    removeMessages.add(messages.get(i));
                    removeEvery.add(collections.get(i));
                }
            }
            messages.removeAll(removeMessages);
            collections.removeAll(removeEvery);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 配置收藏列表页面
     */
    private void initView() {
        refreshLayout = findViewById(R.id.srlCollection);
        // 配置下拉刷新
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        recyclerView = findViewById(R.id.srvCollection);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        adapter = new CollectionAdapter(requireContext(), appConfig, messages);
        // Item type 2 is used when taps pick items (forward mode, or select mode already on when
        // the view is built), type 1 otherwise.
        if (forward || selectMode) {
            adapter.setItemType(2);
        } else {
            adapter.setItemType(1);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Example: with 10 rows loaded, stopping with row 9 visible matches itemCount - 1
                // and requests the next page, but only if no load is in flight and the last page
                // was full.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 绑定LayoutManager的类型
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        //获取可视范围内最后一个position
                        int lastVisibleItemPosition = -1;
                        // Any other layout manager leaves the position at -1, which matches
                        // itemCount - 1 only when the list is empty.
                        if (layoutManager instanceof LinearLayoutManager) {
                            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        }
                        //获取view的总数量
                        int itemCount = layoutManager.getItemCount();
                        // 返回最后一个位置
                        if (lastVisibleItemPosition == itemCount - 1) {
                            // 若未加载中
                            if (!loading) {
                                // 加载下一页
                                if (enableScrollLoad) {
                                    // 记录翻页
                                    pageIndex++;
                                    // The page index is advanced before the request; a failed
                                    // request rolls it back, so the next scroll asks again.
                                    Log.e("CF", "enableScrollLoad = true，触发翻页，mPagerIndex-->" + pageIndex);
                                    // 加载收藏
                                    loadData(false);
                                } else {
                                    Log.e("CF", "enableScrollLoad = false，不触发翻页，mPagerIndex-->" + pageIndex);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        adapter.setOnItemClickListener(holder -> onItemClick(holder));
    }

    /**
     * The layout argument is not used; the spinner is stopped by finishRefresh in the load
     * callbacks.
     */
    private void onRefresh(RefreshLayout layout) {
        loadData(true);
    }

    /**
     * 收藏Item被点击时调用
     *
     * @param holder ViewHolder
     */
    private void onItemClick(CollectionAdapter.ViewHolder holder) {
        // 若是作为选择收藏的页面
        if (forward) {
            // 获取Item位置
            int position = holder.getAdapterPosition();
            // 获取选择收藏项
            CollectionEvery collection = collections.get(position);
            // 收藏信息不为空
            if (collection != null) {
                // 询问是否发送
                SelectionFrame frame = new SelectionFrame(requireContext());
                // Nothing is returned until the user confirms; cancelling leaves the list open and
                // unchanged.
                frame.setContent(null, getString(R.string.tip_confirm_send), new SelectionFrame.SelectionListener() {
                    @Override
                    public void onConfirm() {
                        Intent data = new Intent();
                        try {
                            // For target types 1 and 2, items of type 8 or 9 are returned as the
                            // raw collection JSON, while other types return the converted
                            // PublicMessage at the same index with isDynamicTrill set; any other
                            // target type returns the raw collection. Each path sets RESULT_OK and
                            // closes the host activity.
                            if (collection.getTargetType() == 1 || collection.getTargetType() == 2) {
                                if (collection.getType() == 8 || collection.getType() == 9) {
                                    data.putExtra("data", JSON.toJSONString(collection));
                                    requireActivity().setResult(Activity.RESULT_OK, data);
                                    requireActivity().finish();
                                } else {
                                    data.putExtra("data", JSON.toJSONString(messages.get(position)));
                                    data.putExtra("isDynamicTrill", true);
                                    requireActivity().setResult(Activity.RESULT_OK, data);
                                    requireActivity().finish();
                                }
                            } else {
                                data.putExtra("data", JSON.toJSONString(collection));
                                requireActivity().setResult(Activity.RESULT_OK, data);
                                requireActivity().finish();
                            }
                        } catch (JSONException e) {
                            // A serialisation failure keeps the activity open and shows a parse
                            // error toast instead.
                            ToastUtil.showToast(requireActivity(), getString(R.string.parse_exception));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                frame.show();
            } else {
                // Reached when the list holds a null entry at the tapped index.
                ChatHelper.logError();
                // 提示系统错误
                ToastUtil.show(requireContext(), R.string.tip_server_error);
            }
        } else {
            if (selectMode) {
                int position = holder.getAdapterPosition();
                // Select mode toggles by emojiId: a selected item is removed, and an unselected
                // one is added unless 20 are already chosen, in which case a toast is shown and
                // nothing changes. Example: with 20 ids stored, tapping a new item is rejected,
                // but tapping one of the 20 still deselects it.
                if (MyCollection.selectedIds.containsKey(messages.get(position).getEmojiId())) {
                    MyCollection.selectedIds.remove(messages.get(position).getEmojiId());
                } else {
                    if (MyCollection.selectedIds.size() == 20) {
                        ToastUtil.showToast(requireContext(), getString(R.string.select_over));
                        return;
                    }
                    MyCollection.selectedIds.put(messages.get(position).getEmojiId(), messages.get(position).getEmojiId());
                }
                // The list is redrawn first, then the host is told through onSelectionChanged when
                // it is a MyCollection.
                adapter.notifyDataSetChanged();
                if (requireActivity() instanceof MyCollection) {
                    ((MyCollection) requireActivity()).onSelectionChanged();
                }
            }
        }
    }



    /**
     * 获取收藏
     */
    private void loadData(boolean refresh) {
        // The loading flag blocks scroll paging until either callback clears it.
        loading = true;
        // A refresh restarts at page 0 and empties both lists and the screen before the request,
        // so the new first page replaces the old items instead of being appended.
        if (refresh) {
            pageIndex = 0;
            collections.clear();
            messages.clear();
            adapter.notifyDataSetChanged();
        }
        // Type 6 is sent as 7; because the field itself is changed, every later request from this
        // fragment also sends 7.
        if (this.type == 6) {
            type += 1;
        }
        // The progress dialog shown here is dismissed in both callbacks.
        LoadingHelper.showLoading(requireActivity());
        Map<String, String> map = new HashMap<>();
        // 当前用户的id
        map.put("userId", appConfig.getSelf().getUserId());
        // 页面大小
        map.put("pageSize", String.valueOf(PAGE_SIZE));
        // 页码
        map.put("pageIndex", String.valueOf(pageIndex));
        // 收藏的类型
        map.put("type", String.valueOf(type));
        HttpClient.request()
                .url(appConfig.getConfig().collectListUrl)
                .params(map)
                .build()
                .execute(new JsonListCallback<CollectionEvery>(CollectionEvery.class) {
                    @Override
                    public void onResponse(ListResponse<CollectionEvery> response) {
                        // The flag and dialog are reset before the isAdded check, so they are
                        // cleared even when the fragment is gone.
                        loading = false;
                        LoadingHelper.dismissLoading();
                        // A reply that lands after the fragment left its screen has nothing to show.
                        if (!isAdded()) {
                            return;
                        }
                        refreshLayout.finishRefresh();
                        // On a failed check the lists and the empty view stay as they were; the
                        // refresh spinner has already been stopped.
                        if (ResponseChecker.checkSuccess(requireContext(), response)) {
                            List<CollectionEvery> list = response.getData();
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            // Example: a page of 10 keeps paging on and a page of 7 turns it off;
                            // a full last page leads to one more request, which returns 0 items
                            // and turns it off.
                            enableScrollLoad = list.size() == PAGE_SIZE;
                            if (list.size() > 0) {
                                collections.addAll(list);
                                appendMessages(list);
                            }
                            // The empty placeholder follows the total item count, not just this
                            // page.
                            findViewById(R.id.llEmpty).setVisibility(collections.size() == 0 ? View.VISIBLE : View.GONE);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        loading = false;
                        LoadingHelper.dismissLoading();
                        if (!refresh) {
                            pageIndex--;
                        }
                        if (!isAdded()) {
                            return;
                        }
                        refreshLayout.finishRefresh();
                        ToastUtil.showNetworkError(requireContext());
                    }
                });
    }

    /**
     * Converts each server item into a PublicMessage and appends it in order, so messages stays
     * index-aligned with collections, then redraws once for the whole page.
     */
    private void appendMessages(List<CollectionEvery> list) {
        for (int i = 0; i < list.size(); i++) {
            CollectionEvery every = list.get(i);
            PublicMessage message = new PublicMessage();
            // Items with no recipient are attributed to the current user; otherwise the recipient
            // id and name are shown.
            if (TextUtils.isEmpty(every.getToUserId())) {
                message.setUserId(appConfig.getSelf().getUserId());
                message.setNickName(appConfig.getSelf().getNickName());
            } else {
                message.setUserId(every.getToUserId());
                message.setNickName(every.getToUserName());
            }
            message.setTime(list.get(i).getCreateTime());
            message.setMessageId(every.getCollectMsgId());
            message.setFileName(every.getFileName());
            message.setTargetType(every.getTargetType());
            message.setTargetName(every.getTargetName());
            message.setToUserId(every.getToUserId());
            message.setToUserName(every.getToUserName());
            // For target type 4 the recipient fields are taken from the target id and name
            // instead.
            if (every.getTargetType() == 4) {
                message.setToUserId(every.getTargetId());
                message.setToUserName(every.getTargetName());
            }
            String filename = every.getFileName();
            // Keeps only the part after the last '/': "a/b/c.png" becomes "c.png", and a name
            // without '/' stays whole because lastIndexOf returns -1. A null name throws inside
            // substring and the catch stores null.
            try {
                message.setFileName(filename.substring(filename.lastIndexOf('/') + 1));
            } catch (Exception e) {
                message.setFileName(filename);
            }
            message.setEmojiId(list.get(i).getEmojiId());
            // Body text defaults to collectContent; item types with no branch below keep that text
            // and get no body type.
            PublicMessage.Body body = new PublicMessage.Body();
            body.setText(every.getCollectContent());
            // Type mapping: 5 is text (1), 1 is images (2), 8 is images (8), 4 is audio (3), 2 is
            // video (4), 9 is video (9), 3 is a file (5) and 7 is a link card (6). For type 5 the
            // item's own collectContent is replaced by msg, so the raw entry in collections
            // changes too.
            if (every.getType() == 5) {
                body.setType(1);
                every.setCollectContent(every.getMsg());
                body.setText(every.getCollectContent());
            } else if (every.getType() == 1 || every.getType() == 8) {
                body.setType(2);
                if (every.getType() == 8) {
                    body.setType(8);
                }
                List<PublicMessage.Resource> images = new ArrayList<>();
                // 获取全部图片资源
                String imageUrl = every.getUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    String[] array = imageUrl.split(",");
                    for (String s : array) {
                        PublicMessage.Resource image = new PublicMessage.Resource();
                        image.setOriginalUrl(s);
                        images.add(image);
                    }
                }
                body.setImages(images);
            } else if (every.getType() == 4) {
                body.setType(3);
                List<PublicMessage.Resource> audios = new ArrayList<>();
                PublicMessage.Resource audio = new PublicMessage.Resource();
                audio.setLength(every.getFileLength());
                audio.setSize(every.getFileSize());
                audio.setOriginalUrl(every.getUrl());
                audios.add(audio);
                body.setAudios(audios);
            } else if (every.getType() == 2 || every.getType() == 9) {
                body.setType(4);
                List<PublicMessage.Resource> videos = new ArrayList<>();
                PublicMessage.Resource video = new PublicMessage.Resource();
                video.setOriginalUrl(every.getUrl());
                video.setLength(every.getFileLength());
                video.setSize(every.getFileSize());
                videos.add(video);
                body.setVideos(videos);
                if (every.getType() == 9) {
                    body.setType(9);
                }
            } else if (every.getType() == 3) {
                body.setType(5);
                List<PublicMessage.Resource> files = new ArrayList<>();
                PublicMessage.Resource file = new PublicMessage.Resource();
                file.setOriginalUrl(every.getUrl());
                file.setLength(every.getFileLength());
                file.setSize(every.getFileSize());
                files.add(file);
                body.setFiles(files);
            } else if (every.getType() == 7) {
                // Type 7 keeps its link data as JSON in msg, which is parsed into Message for the
                // url, image and title.
                Message sdkMessage = JSON.parseObject(every.getMsg(), Message.class);
                body.setType(6);
                body.setSdkUrl(sdkMessage.getUrl());
                body.setSdkIcon(sdkMessage.getImg());
                body.setSdkTitle(sdkMessage.getTitle());
            }
            message.setBody(body);
            messages.add(message);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collection;
    }

}
