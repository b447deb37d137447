/*
 * Lists the device's images, newest first, from MediaStore in a checkable ListView and returns the
 * checked paths. onCreate reads the select model and the limit from the intent, loads the paths
 * once and wires the title bar. The item click handler keeps the number of checks within the
 * limit, and onDone gathers the checked positions into the result intent under the keys that
 * PhotoPickerIntent documents.
 */
package com.altarel.im.chat.view.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo picker: lists the pictures on the device; the user checks up to the allowed number
 * and confirms.
 */
public class PhotoPickerActivity extends BaseActivity {
    /**
     * These extra keys are shared with PhotoPickerIntent, which writes them.
     */
    public static final String EXTRA_SELECT_MODEL = "select_model";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_MAX_TOTAL = "max_total";
    public static final String EXTRA_SELECTED = "selected_paths";
    public static final String EXTRA_SHOW_VIDEO = "show_video";

    private final List<String> paths = new ArrayList<>();
    private ListView listView;
    private int maxTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        getSupportActionBar().hide();
        // If the intent carries no limit, up to 9 pictures may be checked.
        maxTotal = getIntent().getIntExtra(EXTRA_MAX_TOTAL, 9);
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.album);
        TextView done = findViewById(R.id.tv_title_right);
        done.setText(R.string.finish);
        done.setOnClickListener(v -> onDone());

        // Only the DATA column (the file path) is read, sorted by DATE_ADDED descending.
        // Try-with-resources closes the cursor and skips a null one, which leaves the list empty.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        listView = findViewById(R.id.lvPhotos);
        // Only SelectModel.SINGLE gives single choice; MULTI or a missing extra gives multiple
        // choice.
        listView.setChoiceMode(getIntent().getSerializableExtra(EXTRA_SELECT_MODEL) == SelectModel.SINGLE
                ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The tap has already toggled the item. For example, with maxTotal 9 a tenth check
            // makes the count 10, so that check is undone at once and a toast names the limit.
            if (listView.getCheckedItemCount() > maxTotal) {
                listView.setItemChecked(position, false);
                ToastUtil.showToast(this, getString(R.string.tip_select_max, maxTotal));
            }
        });
    }

    private void onDone() {
        ArrayList<String> picked = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            // Positions never checked read as false, and the picked paths keep the list's
            // newest-first order.
            if (checked.get(i)) {
                picked.add(paths.get(i));
            }
        }
        Intent result = new Intent();
        result.putStringArrayListExtra("select_result", picked);
        // Originals are never requested from this screen.
        result.putExtra("select_result_Original", false);
        setResult(RESULT_OK, result);
        finish();
    }
}
