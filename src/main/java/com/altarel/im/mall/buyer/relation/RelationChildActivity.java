/*
 * Hosts RelationChildFragment for one shop. start() passes shopId as an extra, and onCreate
 * forwards it into the fragment's arguments. The custom title bar's left icon closes the screen.
 */
package com.altarel.im.mall.buyer.relation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;

public class RelationChildActivity extends BaseActivity {
    public static void start(Context context, String shopId) {
        Intent starter = new Intent(context, RelationChildActivity.class);
        starter.putExtra("shopId", shopId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_relation_child);
        initTitleBar();

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so adding again would stack a second copy in flFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flFragment, RelationChildFragment.newInstance(context, getIntent().getStringExtra("shopId")))
                    .commit();
        }
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> onBackClick(v));
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.mall_label_my_relation_low);
    }

    private void onBackClick(View view) {
        finish();
    }
}
