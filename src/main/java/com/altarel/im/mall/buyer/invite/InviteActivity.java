/*
 * Shows the invite records of one user. start packs the user id and nickname into the launching
 * intent, and onCreate reads them back, sets the title and places a RelationMemberFragment for
 * that id in the flFragment container.
 */
package com.altarel.im.mall.buyer.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;

/**
 * 邀请记录
 */
public class InviteActivity extends BaseActivity {

    private String userId;
    private String nickName;

    /**
     * onCreate reads both extras back under these same keys, so the key strings must stay in step.
     */
    public static void start(Context context, String userId, String nickName) {
        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("nickName", nickName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mall_relation_child);

        userId = getIntent().getStringExtra("userId");
        nickName = getIntent().getStringExtra("nickName");

        initTitleBar();

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one and adding again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.flFragment, RelationMemberFragment.newInstance(context, userId))
                    .commit();
        }
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClick);
        // When the id is the signed-in user's own, the title shows the own-relation label;
        // otherwise it shows a title built from the given nickname.
        if (TextUtils.equals(appConfig.getSelf().getUserId(), userId)) {
            ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.mall_label_my_relation_low);
        } else {
            ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.mall_title_somebody_invite, nickName));
        }
    }

    private void onBackClick(View view) {
        finish();
    }
}
