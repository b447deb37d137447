/*
 * Shows a list of mini games fetched from the server, lets the user filter it by name, and opens a
 * chosen game in a web page. loadGames requests the list with the user's access token, keeps a
 * copy in allGames and puts the same items into games, the list GameAdapter renders. Typing in the
 * search box filters allGames on a background thread and swaps the matches into games on the UI
 * thread. Clearing the box or pulling to refresh fetches the list again. games is the only list
 * the adapter reads, and each change to it is followed by notifyDataSetChanged.
 */
package com.altarel.im.chat.ui.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.im.R;
import com.altarel.im.chat.ChatHelper;
import com.altarel.im.chat.bean.MiniGameBean;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.tool.WebViewActivity;
import com.altarel.im.chat.util.ActivityThreadUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.ClearEditText;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

//小游戏入口
public class MiniGameActivity extends BaseActivity {

    private SwipeRecyclerView gameRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private ClearEditText searchEdit;

    //适配器
    GameAdapter adapter;

    private TextView titleView;

    /**
     * The items currently on screen. This list object is cleared and refilled in place rather than
     * replaced, so the adapter, which reads this field on every bind and count, always sees the
     * current contents.
     */
    private List<MiniGameBean> games = new ArrayList<>();
    //服务端返回的全部游戏，搜索只在其中筛选；每次加载换成新列表，后台筛选读的旧列表不会被改动
    private volatile List<MiniGameBean> allGames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_game);
        initTitleBar();
        // initViews must run before initSearch and loadGames, because the text watcher uses
        // searchEdit and the response handler uses adapter and refreshLayout.
        initViews();
        initSearch();
        loadGames();
    }

    //初始化标题
    private void initTitleBar() {
        //隐藏原生的标题栏
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClick);
        titleView = findViewById(R.id.tv_title_center);
        titleView.setText(getString(R.string.mini_game));

    }

    //关闭小游戏页面
    private void onBackClick(View view) {
        finish();
    }

    //游戏界面 布局
    private void initViews() {
        gameRecyclerView = findViewById(R.id.mini_game_rv);
        refreshLayout = findViewById(R.id.refreshLayout);
        searchEdit = findViewById(R.id.search_edit);
        //通过布局管理器 将RecyclerView显示出来
        gameRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //创建适配器
        adapter = new GameAdapter();
        //加载适配器
        gameRecyclerView.setAdapter(adapter);
        //刷新
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
    }

    //下拉刷新时清空搜索或重新加载游戏数据
    private void onRefresh(final RefreshLayout refreshLayout) {
        clearSearchOrReload();
    }

    //游戏搜索
    private void initSearch() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // An emptied box reloads from the server instead of copying allGames back, so
                // removing the keyword also refreshes the data.
                if (TextUtils.isEmpty(keyword)) {
                    //如果内容为空了，则切换到所有数据加载
                    loadGames();
                }else {
                    // The filter runs off the UI thread. Any exception it throws reaches the first
                    // callback, which reports it together with the keyword.
                    ActivityThreadUtil.doInBackground(this,
                            (e) -> ChatHelper.reportError("" + keyword + "", e),
                            (async) -> {
                                 List<MiniGameBean>  filteredGames= filterGames(keyword);
                                 // filterGames returns null when nothing has been loaded yet, and
                                 // then the visible list is left unchanged. A search with no
                                 // matches returns an empty list and clears the screen.
                                 if (filteredGames != null) {
                                       async.uiThread((o) -> showResults(filteredGames));
                                 }
                    });
                }
            }

            // Replaces the displayed items in place with the matches, keeping the adapter's list
            // object the same.
            private void showResults(List<MiniGameBean> filteredGames) throws Exception {
                if (games != null && adapter != null) {
                    games.clear();
                    games.addAll(filteredGames);
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }

    //根据关键字筛选游戏
    public List<MiniGameBean> filterGames(String keyword) throws Exception{
        List<MiniGameBean>  filteredGames = null;
        // Returning null here means there is nothing to search in, which callers treat differently
        // from an empty result.
        if (allGames != null && allGames.size() != 0) {
            filteredGames = new ArrayList<>();
            for (MiniGameBean game : allGames) {
                if (game != null) {
                    // This is a case-sensitive substring match: the keyword "ab" matches "Tab" but
                    // not "AB".
                    if (game.gameName.contains(keyword)) {
                        filteredGames.add(game);
                    }
                }
            }
        }
        return filteredGames;
    }

    private void clearSearchOrReload() {
        // The text is trimmed, so a box holding only spaces counts as empty and leads straight to
        // a reload.
        String searchText = searchEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(searchText)) {
            // Clearing the text fires afterTextChanged with an empty string, which calls
            // loadGames, so both branches end in a reload.
            searchEdit.setText("");
        }else {
            loadGames();
        }
    }

    //加载小游戏列表
    private void loadGames() {
        Map<String, String> params = new HashMap<>();
        // The server is asked for the list on behalf of the signed-in user, identified by this
        // token.
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        HttpClient.request().url(appConfig.getConfig().miniGameUrl)
                .params(params)
                .build()
                .execute(new JsonListCallback<MiniGameBean>(MiniGameBean.class) {
                    @Override
                    public void onResponse(ListResponse<MiniGameBean> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(ListResponse<MiniGameBean> response) {
                        try {
                            if (games != null) {
                                if (response != null && response.getData() != null) {
                                    // allGames gets its own copy, so the later clear and addAll on
                                    // games cannot change a list that a background filter may be
                                    // iterating.
                                    allGames = new ArrayList<>(response.getData());
                                    games.clear();
                                    games.addAll(response.getData());
                                    adapter.notifyDataSetChanged();
                                    // Ends the pull-to-refresh animation once the new list is
                                    // shown. onError ends it as well.
                                    refreshLayout.finishRefresh();
                                }
                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        refreshLayout.finishRefresh();
                        ToastUtil.showNetworkError(MiniGameActivity.this);
                    }
                });
    }

    //小游戏界面适配器
    protected class GameAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // This cast holds because onCreateViewHolder builds every holder through createHolder.
            bindHolder((GameViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }


        @NonNull
        public GameViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            //创建GameViewHolder
            return new GameViewHolder(getLayoutInflater().inflate(R.layout.item_discover_mini_game, parent, false));
        }

        public void bindHolder(@NonNull final GameViewHolder holder, int position) {
            if ((holder != null) && games != null) {
                //取出当前绑定的数据
                final MiniGameBean bean =games.get(position);
                if ( bean != null ) {
                    // The icon loads asynchronously, and its callback sets the bitmap on the
                    // holder captured at bind time.
                    ImageLoader.loadBitmap(MiniGameActivity.this, bean.iconUrl,
                            (bitmap) -> setIcon(holder, bitmap),
                            (e) -> logError(e));
                    holder.name.setText(bean.gameName);
                    holder.describe.setText(bean.describe);
                    // The listener is set again on every bind, so a reused row opens the game it
                    // currently shows.
                    holder.button.setOnClickListener( v -> openGame(bean, v));

                }
            }
        }

        private void logError(Exception e) {
        }

        private void setIcon(GameViewHolder holder, Bitmap bitmap) {
            holder.icon.setImageBitmap(bitmap);
        }

        //跳转至小游戏的页面
        private void openGame(MiniGameBean game, View view) {
            // The game is the page at jumpUrl, shown in the app's web view screen.
            WebViewActivity.start(MiniGameActivity.this, game.jumpUrl);
        }


        @Override
        public int getItemCount() {
            // A null list is reported as zero rows instead of throwing.
            return games == null ? 0 : games.size();
        }


    }


    //自定义的ViewHolder类
    private static class GameViewHolder extends RecyclerView.ViewHolder {

        //游戏图标、名字、简述、打开按钮
        public RoundedImageView icon;
        public TextView name;
        public TextView describe;
        public TextView button;

        //将界面控件绑定在holder上
        GameViewHolder(View view) {
            super(view);
            // These IDs come from item_discover_mini_game, the layout inflated in createHolder.
            icon = view.findViewById(R.id.avatar_imgS);
            name = view.findViewById(R.id.game_name_tv);
            describe = view.findViewById(R.id.describe_tv);
            button = view.findViewById(R.id.into_game);
        }

    }

}
