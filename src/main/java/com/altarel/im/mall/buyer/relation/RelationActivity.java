/*
 * Shows a fixed page with no data loading. start() opens it with no extras, and onCreate sets the
 * layout and wires the custom title bar, whose left icon finishes the activity.
 */
package com.altarel.im.mall.buyer.relation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;

public class RelationActivity extends BaseActivity {
    public static void start(Context context) {
        Intent starter = new Intent(context, RelationActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_relation);

        initTitleBar();
    }

    private void initTitleBar() {
        // The action bar is hidden because the layout supplies its own title bar with
        // iv_title_left and tv_title_center.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> onBackClick(v));
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.mall_label_my_relation);
    }

    private void onBackClick(View view) {
        finish();
    }


}
