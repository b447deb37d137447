/*
 * Shows the user's favourites by kind, one CollectionFragment at a time, and deletes the picked
 * ones on the server. Each radio button swaps in a fresh fragment for its type and clears the
 * selection, and the select toggle passes select mode on to the current fragment. Picks live in
 * the static selectedIds map. deleteSelected sends them as one comma-joined id list and clears
 * them once the server confirms. onSelectionChanged refreshes the delete button after every
 * change, and in forward mode the select toggle is hidden.
 */
package com.altarel.im.chat.ui.me.collection;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * My favourites: a tab per kind (all, text, images, videos, files, links), each a CollectionFragment;
 * "Select" picks favourites (up to 20) and "Delete" removes them on the server. Started with the extra
 * "forward" true, a tapped favourite is returned to the caller (CollectionFragment's forward mode).
 */
public class MyCollection extends BaseActivity {
    /** The picked favourites' ids (each maps to itself). */
    public static final Map<String, String> selectedIds = new LinkedHashMap<>();
    /**
     * The fragment now shown; it is replaced on every tab change and receives the select-mode and
     * removal calls.
     */
    private CollectionFragment fragment;
    private TextView selectView;
    private TextView deleteView;
    /**
     * Whether picking is on; it is handed to each new fragment, so a tab change keeps the mode.
     */
    private boolean selectMode;
    /**
     * Read from the "forward" extra; it hides the select toggle and is passed to every fragment.
     */
    private boolean forward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        getSupportActionBar().hide();
        // The map is static and outlives the activity, so picks from an earlier visit are dropped
        // here.
        selectedIds.clear();
        forward = getIntent().getBooleanExtra("forward", false);
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.my_collection);
        selectView = findViewById(R.id.tv_title_right);
        selectView.setText(R.string.collection_select);
        selectView.setOnClickListener(v -> setSelectMode(!selectMode));
        selectView.setVisibility(forward ? View.GONE : View.VISIBLE);
        deleteView = findViewById(R.id.collection_delete);
        deleteView.setOnClickListener(v -> deleteSelected());
        RadioGroup types = findViewById(R.id.collection_types);
        // The listener is set before the check below, so checking the all button is delivered to
        // showType, which builds the first fragment.
        types.setOnCheckedChangeListener((group, checkedId) -> showType(checkedId));
        types.check(R.id.collection_all);
    }

    private void showType(int checkedId) {
        // The all button matches none of the branches and keeps type 0; the image button, for
        // example, gives 1.
        int type = 0;
        if (checkedId == R.id.collection_text) {
            type = 5;
        } else if (checkedId == R.id.collection_image) {
            type = 1;
        } else if (checkedId == R.id.collection_video) {
            type = 2;
        } else if (checkedId == R.id.collection_file) {
            type = 3;
        } else if (checkedId == R.id.collection_link) {
            type = 6;
        }
        // Picks belong to the old fragment's list, so they are dropped before it is replaced.
        selectedIds.clear();
        fragment = new CollectionFragment(type, forward);
        fragment.setSelectMode(selectMode);
        // commitNow completes the replace before this method goes on, unlike a plain commit.
        getSupportFragmentManager().beginTransaction().replace(R.id.collection_content, fragment).commitNow();
        onSelectionChanged();
    }

    private void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        selectedIds.clear();
        // While picking, the toggle reads cancel, and tapping it again leaves select mode.
        selectView.setText(selectMode ? R.string.cancel : R.string.collection_select);
        fragment.setSelectMode(selectMode);
        onSelectionChanged();
    }

    /** The picked favourites changed: shows their count on the delete button. */
    public void onSelectionChanged() {
        // The button is visible while picking, or when a pick exists outside select mode, as
        // during deleteOne. With select mode off and an empty map it is hidden.
        deleteView.setVisibility(selectMode || !selectedIds.isEmpty() ? View.VISIBLE : View.GONE);
        // The pick count is formatted into the label; for example, three picks give the delete
        // text with 3.
        deleteView.setText(getString(R.string.collection_delete, selectedIds.size()));
    }

    /** Deletes the given favourite (from its long-press menu). */
    public void deleteOne(String emojiId) {
        // Any earlier picks are discarded, so only this favourite is deleted.
        selectedIds.clear();
        selectedIds.put(emojiId, emojiId);
        deleteSelected();
    }

    /** Reports the favourite's content to the server. */
    public static void report(Context context, String emojiId) {
        // This method is static, so it takes a Context and reads the config through
        // ApiConfig.getInstance instead of the activity's appConfig field.
        HttpClient.request()
                .url(ApiConfig.getInstance(context).getConfig().collectReportUrl)
                .params(Collections.singletonMap("emojiId", emojiId))
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        if (ResponseChecker.checkSuccess(context, response)) {
                            ToastUtil.show(context, R.string.report_received);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    private void deleteSelected() {
        // With nothing picked there is no request and no loading dialog.
        if (selectedIds.isEmpty()) {
            return;
        }
        LoadingHelper.showLoading(this);
        HttpClient.request()
                .url(appConfig.getConfig().collectDeleteUrl)
                .params(Collections.singletonMap("emojiId", TextUtils.join(",", selectedIds.keySet())))
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        LoadingHelper.dismissLoading();
                        // A rejected answer only dismisses the loading dialog, and the picks stay
                        // for another try.
                        if (ResponseChecker.checkSuccess(context, response)) {
                            // The fragment removes its rows before the map is cleared, then the
                            // button count drops to zero.
                            fragment.removeSelected();
                            selectedIds.clear();
                            ToastUtil.show(context, R.string.delete_success);
                            onSelectionChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network error the picks stay, so Delete can be pressed again.
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(context);
                    }
                });
    }
}
