/*
 * Lets the user change the specification blocks of a goods item that is already published, saving
 * each block to the server as soon as it is tapped instead of at the end. onCreate fills two lists
 * from the incoming JSON. blockList is what the adapter shows; resultBlocks changes only after a
 * server call succeeds. Tapping a valid block posts it to the add URL when it has no id yet, or to
 * the modify URL otherwise. The title-bar button toggles an editing mode whose second press
 * deletes the selected blocks. The OK button, the title back icon and the back key all return
 * RESULT_OK with resultBlocks as JSON.
 */
package com.altarel.im.mall.business.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.AttributesItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class EditSpecificationActivity extends BaseActivity {
    public static final String EXTRA_GOODS_ID = "KEY_GOODS_ID";
    public static final String EXTRA_SPECIFICATION_LIST = "KEY_SPECIFICATION_LIST";
    private String goodsId;
    private SetSpecificationActivity.BlockAdapter adapter;
    private View addBlockButton;
    private View okButton;
    /**
     * Rows shown by the adapter, including blocks added locally that have not been saved yet.
     */
    private final List<SetSpecificationActivity.SpecificationBlock> blockList = new ArrayList<>();
    /**
     * The list returned to the caller. It starts with copies of the incoming blocks and changes
     * only in updateResultBlock and removeResultBlock after a successful request, so it keeps the
     * incoming order with newly added blocks at the end.
     */
    private final List<SetSpecificationActivity.SpecificationBlock> resultBlocks = new ArrayList<>();
    private TextView rightActionView;
    /**
     * True while the adapter is in selection mode and the title-right button reads delete; see
     * setEditing.
     */
    private boolean editing;

    /**
     * @param activity    启动的Activity
     * @param requestCode 启动码
     * @param goodsId     所编辑的商品ID
     * @param blocks      规格块列表
     */
    public static void start(Activity activity, int requestCode, String goodsId, List<SetSpecificationActivity.SpecificationBlock> blocks) {
        Intent intent = new Intent(activity, EditSpecificationActivity.class);
        intent.putExtra(EXTRA_GOODS_ID, goodsId);
        // Blocks travel as a fastjson string; onCreate reads them back through
        // SetSpecificationActivity.parseResult.
        intent.putExtra(EXTRA_SPECIFICATION_LIST, JSON.toJSONString(blocks));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_specification);
        initTitleBar();
        Intent intent = getIntent();
        goodsId = intent.getStringExtra(EXTRA_GOODS_ID);
        // A null result leaves both lists empty, so the screen starts with no blocks.
        List<SetSpecificationActivity.SpecificationBlock> blocks = SetSpecificationActivity.parseResult(intent);
        if (blocks != null) {
            for (SetSpecificationActivity.SpecificationBlock block : blocks) {
                blockList.add(block);
                // Each block goes into blockList as is and into resultBlocks as the object
                // block.copy() returns, so the two lists hold separate objects for the same block.
                resultBlocks.add(block.copy());
            }
        }

        RecyclerView recyclerView = findViewById(R.id.rvBlock);
        // Row clicks save the block through onItemClick; the second callback is left empty here.
        adapter = new SetSpecificationActivity.BlockAdapter(blockList, block -> onItemClick(block), block -> {
        });
        recyclerView.setAdapter(adapter);

        addBlockButton = findViewById(R.id.btnAddBlock);
        addBlockButton.setOnClickListener(this::onAddBlockClick);
        okButton = findViewById(R.id.btnOk);
        ButtonStyler.apply(this, okButton);
        okButton.setOnClickListener(this::onOkClick);

        // Hides the bottom bar of the layout named activity_set_specification, which this screen
        // shares.
        findViewById(R.id.llBottom).setVisibility(View.GONE);

        // Must run after adapter, addBlockButton, okButton and rightActionView are assigned, since
        // setEditing touches all four; it starts the screen in normal mode with the edit label.
        setEditing(false);
    }

    // 点击规格块的触发监听器
    private void onItemClick(SetSpecificationActivity.SpecificationBlock block) {
        // An invalid block only gets a toast and no request is sent.
        if (isInvalid(block)) {
            return;
        }
        // A block without an id has never been saved, so it is added under the goods id; after a
        // successful add it holds the server id and later taps modify it.
        if (TextUtils.isEmpty(block.id)) {
            addSpecification(block);
        } else {
            modifySpecification(block);
        }
    }

    // 点击添加规格块监听器
    private void onAddBlockClick(View view) {
        // The new empty block exists only locally until the user fills it in and taps it; it
        // reaches resultBlocks only if that save succeeds.
        blockList.add(new SetSpecificationActivity.SpecificationBlock());
        adapter.notifyItemInserted(blockList.size() - 1);
    }

    // 点击确定按钮监听器
    private void onOkClick(View view) {
        finishWithResult();
    }

    // 验证一个规格块是否合法
    private boolean isInvalid(SetSpecificationActivity.SpecificationBlock block) {
        // Checks stop at the first problem and show one toast: empty title, then no values, then
        // any value with empty text. For example, title "Color" with the values "Red" and "" fails
        // on the second value.
        if (TextUtils.isEmpty(block.title)) {
            ToastUtil.show(context, R.string.mall_tip_specification_title_empty);
            return true;
        }
        if (block.values.isEmpty()) {
            ToastUtil.show(context, R.string.mall_tip_specification_content_empty);
            return true;
        }
        for (SetSpecificationActivity.SpecificationValue value : block.values) {
            if (TextUtils.isEmpty(value.value)) {
                ToastUtil.show(context, R.string.mall_tip_specification_content_empty);
                return true;
            }
        }
        for (SetSpecificationActivity.SpecificationValue value : block.values) {
            if (TextUtils.isEmpty(value.value)) {
                ToastUtil.show(context, R.string.mall_tip_specification_content_empty);
                return true;
            }
        }
        return false;
    }

    // 更新规格块
    private void updateResultBlock(SetSpecificationActivity.SpecificationBlock block) {
        for (int i = 0; i < resultBlocks.size(); i++) {
            SetSpecificationActivity.SpecificationBlock local = resultBlocks.get(i);
            // Blocks are matched by id with TextUtils.equals; a replacement goes back at index i
            // so the order the caller receives stays stable.
            if (TextUtils.equals(block.id, local.id)) {
                resultBlocks.remove(i);
                resultBlocks.add(i, block.copy());
                return;
            }
        }
        // No match means a newly added block, which is appended.
        resultBlocks.add(block.copy());
    }

    // 删除规格块
    private void removeResultBlock(SetSpecificationActivity.SpecificationBlock block) {
        for (int i = 0; i < resultBlocks.size(); i++) {
            SetSpecificationActivity.SpecificationBlock local = resultBlocks.get(i);
            // Only the first block with a matching id is removed.
            if (TextUtils.equals(block.id, local.id)) {
                resultBlocks.remove(i);
                return;
            }
        }
    }

    // 修改规格块
    private void modifySpecification(SetSpecificationActivity.SpecificationBlock block) {
        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        // Here "id" is the specification's own id, whereas addSpecification puts the goods id
        // under the same key.
        params.put("id", block.id);
        // Encoded as the title, a colon, then the comma-joined values: title "Color" with the
        // values Red and Blue gives "Color:Red,Blue".
        params.put("attrubutes", block.title + ":" + TextUtils.join(",", collectContents(block)));
        HttpClient.request().url(appConfig.getConfig().modifySpecificationUrl)
                .params(params).build().execute(new JsonCallback<Void>(Void.class) {
            @Override
            public void onResponse(ApiResponse<Void> response) {
                LoadingHelper.dismissLoading();
                if (ResponseChecker.checkSuccess(context, response)) {
                    ToastUtil.show(context, R.string.mall_tip_specification_modify_success);
                    // resultBlocks is touched only after the server confirms, so a failed save
                    // leaves the caller's result unchanged.
                    updateResultBlock(block);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingHelper.dismissLoading();
                ToastUtil.showError(context);
            }
        });
    }

    // 添加规格块
    private void addSpecification(SetSpecificationActivity.SpecificationBlock block) {
        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("id", goodsId);
        params.put("attrubutes", block.title + ":" + TextUtils.join(",", collectContents(block)));
        HttpClient.request().url(appConfig.getConfig().addSpecificationUrl)
                .params(params).build().execute(new JsonCallback<AttributesItem>(AttributesItem.class) {
            @Override
            public void onResponse(ApiResponse<AttributesItem> response) {
                LoadingHelper.dismissLoading();
                if (ResponseChecker.checkSuccess(context, response)) {
                    ToastUtil.show(context, R.string.mall_tip_specification_add_success);
                    // The server id is written into the shown block itself, so the next tap on it
                    // takes the modify path, and updateResultBlock stores it under that id.
                    block.id = response.getData().getItemId();
                    updateResultBlock(block);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingHelper.dismissLoading();
                ToastUtil.showError(context);
            }
        });
    }

    // 删除已选择的项
    private void deleteSelected() {
        List<SetSpecificationActivity.SpecificationBlock> selectedItemList = adapter.getSelectedBlocks();
        // Pressing delete with nothing selected just leaves editing mode.
        if (selectedItemList.isEmpty()) {
            setEditing(false);
            return;
        }
        Log.i(TAG, "delete: selectedItemList=" + selectedItemList);
        List<SetSpecificationActivity.SpecificationBlock> selectedBlocks = adapter.getSelectedBlocks();
        List<String> idList = new ArrayList<>();
        // Unsaved blocks (no id) are removed from the adapter at once without any request; only
        // blocks with ids are sent. Example: selecting one saved block with id "7" and one unsaved
        // block removes the unsaved one now and sends attributesIds "7".
        for (SetSpecificationActivity.SpecificationBlock block : selectedBlocks) {
            if (!TextUtils.isEmpty(block.id)) {
                idList.add(block.id);
            } else {
                adapter.removeBlock(block);
            }
        }
        // If every selected block was unsaved, there is nothing to tell the server and editing
        // ends here.
        if (idList.isEmpty()) {
            setEditing(false);
            return;
        }
        LoadingHelper.showLoading(context);
        // Ids are sent as one comma-joined string, for example "3,7".
        String ids = TextUtils.join(",", idList);
        Map<String, String> params = new HashMap<>();
        params.put("attributesIds", ids);
        JsonCallback<Void> callback = new JsonCallback<Void>(Void.class) {
            @Override
            public void onResponse(ApiResponse<Void> response) {
                LoadingHelper.dismissLoading();
                if (ResponseChecker.checkSuccess(context, response)) {
                    // 移除成功
                    adapter.removeBlocks(selectedBlocks);
                    for (SetSpecificationActivity.SpecificationBlock block : selectedBlocks) {
                        removeResultBlock(block);
                    }
                    ToastUtil.show(context, R.string.mall_tip_remove_specification_success);
                    setEditing(false);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingHelper.dismissLoading();
                ToastUtil.showError(context);
            }
        };
        HttpClient.request().url(ApiConfig.getInstance(context).getConfig().removeSpecificationUrl)
                .params(params).build().execute(callback);
    }

    // 搜集内容
    private List<String> collectContents(SetSpecificationActivity.SpecificationBlock block) {
        // Keeps the values' order, which fixes their order in the comma-joined attribute text.
        List<String> values = new ArrayList<>(block.values.size());
        for (SetSpecificationActivity.SpecificationValue value : block.values) {
            values.add(value.value);
        }
        return values;
    }

    // ============================================================
    // 处理标题栏
    // ============================================================
    private void initTitleBar() {
        // The layout supplies its own title bar views, so the action bar is hidden.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back also returns RESULT_OK with resultBlocks, so changes already saved on
                // the server always reach the caller (the system back key does the same).
                finishWithResult();
            }
        });
        TextView title = findViewById(R.id.tv_title_center);
        title.setText(getString(R.string.mall_goods_specification));
        rightActionView = findViewById(R.id.tv_title_right);
        rightActionView.setOnClickListener(this::onTitleRightClick);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    // 标题右边按钮点击监听器
    private void onTitleRightClick(View view) {
        // The first press enters editing mode. The second press deletes what is selected, and
        // setEditing(false) follows when no server call is needed or the deletion succeeds.
        if (!editing) {
            setEditing(true);
        } else {
            deleteSelected();
        }
    }

    // 设置编辑模式
    private void setEditing(boolean editing) {
        this.editing = editing;
        // While editing, adding blocks and confirming are hidden, so delete is the only action.
        if (editing) {
            rightActionView.setText(getString(R.string.delete));
            addBlockButton.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        } else {
            rightActionView.setText(getString(R.string.edit));
            addBlockButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
        }
        // Keeps the adapter's mode in step with the title button and the hidden buttons.
        adapter.setEditing(editing);
    }

    // 完成，返回有数据
    private void finishWithResult() {
        Log.i(TAG, "finish: blockList=" + resultBlocks);
        Intent data = new Intent();
        // Blocks in blockList that were never saved, or whose last save failed, are not in
        // resultBlocks and so are not returned.
        data.putExtra(EXTRA_SPECIFICATION_LIST, JSON.toJSONString(resultBlocks));
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
