/*
 * Lets the seller edit a list of specification blocks, each a title and a list of values, and
 * returns them to the caller. start serializes the blocks to JSON in an intent extra, and onCreate
 * reads them back with parseResult into the blocks list. BlockAdapter edits that same list in
 * place as the user types. The title-bar action toggles a delete mode, and OK checks every block
 * before handing the list back as JSON under the same extra.
 */
package com.altarel.im.mall.business.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the specification blocks (a title and its values) of goods not yet published; OK hands
 * them back as JSON in the extra "KEY_SPECIFICATION_LIST".
 */
public class SetSpecificationActivity extends BaseActivity {
    /**
     * The same key serves the start intent and the result, so parseResult reads either.
     */
    private static final String EXTRA_SPECIFICATION_LIST = "KEY_SPECIFICATION_LIST";
    private final List<SpecificationBlock> blocks = new ArrayList<>();
    private BlockAdapter adapter;
    private TextView rightActionView;
    /**
     * False shows the Edit label; true shows the checkboxes and the Delete label.
     */
    private boolean editing;

    public static void start(Activity activity, int requestCode, List<SpecificationBlock> blocks) {
        Intent intent = new Intent(activity, SetSpecificationActivity.class);
        intent.putExtra(EXTRA_SPECIFICATION_LIST, JSON.toJSONString(blocks));
        activity.startActivityForResult(intent, requestCode);
    }

    /** The blocks of a result (or start) intent, or null when it has none. */
    public static List<SpecificationBlock> parseResult(Intent data) {
        String json = data.getStringExtra(EXTRA_SPECIFICATION_LIST);
        // JSON.parseArray builds new block objects, so the list returned is not the one given to
        // start.
        return json == null ? null : JSON.parseArray(json, SpecificationBlock.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_specification);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.mall_goods_specification);
        rightActionView = findViewById(R.id.tv_title_right);
        rightActionView.setText(R.string.edit);
        rightActionView.setOnClickListener(v -> onTitleRightClick());
        List<SpecificationBlock> given = parseResult(getIntent());
        if (given != null) {
            blocks.addAll(given);
        }
        // Makes sure there is at least one row to type into when the caller passes no list or an
        // empty one.
        if (blocks.isEmpty()) {
            blocks.add(new SpecificationBlock());
        }
        RecyclerView recyclerView = findViewById(R.id.rvBlock);
        // No save button here, since onSave is null, and the change listener does nothing; on OK
        // the blocks are read straight from the list.
        adapter = new BlockAdapter(blocks, null, block -> {
        });
        recyclerView.setAdapter(adapter);
        findViewById(R.id.btnAddBlock).setOnClickListener(v -> {
            blocks.add(new SpecificationBlock());
            // Only the new last row is announced, so rows being typed into stay bound as they are.
            adapter.notifyItemInserted(blocks.size() - 1);
        });
        findViewById(R.id.btnOk).setOnClickListener(v -> onOkClick());
    }

    private void onTitleRightClick() {
        // A click while editing first deletes the checked blocks. This must come before
        // setEditing, which clears the selection.
        if (editing) {
            adapter.removeBlocks(adapter.getSelectedBlocks());
        }
        editing = !editing;
        rightActionView.setText(editing ? R.string.delete : R.string.edit);
        adapter.setEditing(editing);
    }

    private void onOkClick() {
        // Stops at the first bad block and checks its title before its values: a block titled
        // "Color" with no values shows the empty-content tip. If every block was deleted, there is
        // nothing to check and "[]" is returned.
        for (SpecificationBlock block : blocks) {
            if (TextUtils.isEmpty(block.title)) {
                ToastUtil.show(context, R.string.mall_tip_specification_title_empty);
                return;
            }
            if (block.values.isEmpty()) {
                ToastUtil.show(context, R.string.mall_tip_specification_content_empty);
                return;
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SPECIFICATION_LIST, JSON.toJSONString(blocks)));
        finish();
    }

    /** One specification: its server id (none before it is saved), title and values. */
    public static class SpecificationBlock {
        public String id;
        public String title;
        public List<SpecificationValue> values = new ArrayList<>();

        /**
         * The values are new objects, so changing a value in the copy leaves this block's values
         * alone; id and title are the same strings.
         */
        public SpecificationBlock copy() {
            SpecificationBlock copy = new SpecificationBlock();
            copy.id = id;
            copy.title = title;
            for (SpecificationValue value : values) {
                copy.values.add(new SpecificationValue(value.value));
            }
            return copy;
        }

        @Override
        public String toString() {
            return "SpecificationBlock{id='" + id + "', title='" + title + "', values=" + values + '}';
        }
    }

    public static class SpecificationValue {
        public String value;

        public SpecificationValue() {
        }

        public SpecificationValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public interface BlockListener {
        void onBlock(SpecificationBlock block);
    }

    /**
     * The blocks, each with a title field, a field of comma-separated values and, given onSave, a
     * save button; in editing mode each has a box to select it for removal.
     */
    public static class BlockAdapter extends RecyclerView.Adapter<BlockAdapter.BlockHolder> {
        private final List<SpecificationBlock> blocks;
        /**
         * Blocks checked in editing mode. They are matched by object identity, because
         * SpecificationBlock keeps Object's equals.
         */
        private final List<SpecificationBlock> selected = new ArrayList<>();
        private final BlockListener onSave;
        private final BlockListener onChange;
        private boolean editing;

        public BlockAdapter(List<SpecificationBlock> blocks, BlockListener onSave, BlockListener onChange) {
            // The list is held, not copied, so removals and typed text change the caller's list
            // directly.
            this.blocks = blocks;
            this.onSave = onSave;
            this.onChange = onChange;
        }

        public List<SpecificationBlock> getSelectedBlocks() {
            return new ArrayList<>(selected);
        }

        public void removeBlock(SpecificationBlock block) {
            blocks.remove(block);
            selected.remove(block);
            notifyDataSetChanged();
        }

        public void removeBlocks(List<SpecificationBlock> list) {
            blocks.removeAll(list);
            selected.removeAll(list);
            notifyDataSetChanged();
        }

        public void setEditing(boolean editing) {
            this.editing = editing;
            selected.clear();
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public BlockHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (parent instanceof RecyclerView && ((RecyclerView) parent).getLayoutManager() == null) {
                ((RecyclerView) parent).setLayoutManager(new LinearLayoutManager(parent.getContext()));
            }
            return new BlockHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mall_item_specification_block, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BlockHolder holder, int position) {
            SpecificationBlock block = blocks.get(position);
            // Cleared while the fields are filled, so each watcher's afterTextChanged returns
            // early: it neither writes this text into a block nor calls onChange. The row is then
            // tied to its block.
            holder.block = null;
            holder.title.setText(block.title);
            // Joins the toString of each value, which is its text: values A and B show as "A,B".
            holder.values.setText(TextUtils.join(",", block.values));
            holder.block = block;
            holder.check.setVisibility(editing ? View.VISIBLE : View.GONE);
            // Removes the listener left by the block this recycled holder showed before, so
            // restoring the checked state doesn't add or remove the wrong block.
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(selected.contains(block));
            holder.check.setOnCheckedChangeListener((v, checked) -> {
                if (checked) {
                    selected.add(block);
                } else {
                    selected.remove(block);
                }
            });
            holder.save.setVisibility(onSave == null ? View.GONE : View.VISIBLE);
            holder.save.setOnClickListener(v -> onSave.onBlock(block));
        }

        @Override
        public int getItemCount() {
            return blocks.size();
        }

        class BlockHolder extends RecyclerView.ViewHolder {
            final EditText title;
            final EditText values;
            final CheckBox check;
            final View save;
            /**
             * The block this row shows now; null while the row is being bound.
             */
            SpecificationBlock block;

            BlockHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.etBlockTitle);
                values = itemView.findViewById(R.id.etBlockValues);
                check = itemView.findViewById(R.id.cbBlock);
                save = itemView.findViewById(R.id.btnSaveBlock);
                // Each field gets one watcher, added once per holder; through block, it follows
                // whichever block the holder is bound to.
                title.addTextChangedListener(new Watcher(true));
                values.addTextChangedListener(new Watcher(false));
            }

            /** Writes the typed title or values into the block the row shows. */
            class Watcher implements TextWatcher {
                private final boolean isTitle;

                Watcher(boolean isTitle) {
                    this.isTitle = isTitle;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (block == null) {
                        return;
                    }
                    if (isTitle) {
                        block.title = s.toString().trim();
                    } else {
                        // Replaces all the values on every edit: " a, ,b " becomes the two values
                        // a and b, with each piece trimmed and empty pieces dropped.
                        block.values.clear();
                        for (String value : s.toString().split(",")) {
                            if (!value.trim().isEmpty()) {
                                block.values.add(new SpecificationValue(value.trim()));
                            }
                        }
                    }
                    onChange.onBlock(block);
                }
            }
        }
    }
}
