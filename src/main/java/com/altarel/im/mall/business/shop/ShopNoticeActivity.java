/*
 * Opens an editor holding the current shop notice. Finish returns the text as typed, not trimmed,
 * as a RESULT_OK extra under "notice"; the back icon finishes without setting a result.
 */
package com.altarel.im.mall.business.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;

/**
 * Edits the shop's announcement and hands it back in the extra "notice".
 */
public class ShopNoticeActivity extends BaseActivity {

    public static void start(Activity activity, String notice) {
        Intent intent = new Intent(activity, ShopNoticeActivity.class);
        intent.putExtra("notice", notice);
        // The result always comes back under ApplyShopActivity's notice request code, whichever
        // activity starts this one.
        activity.startActivityForResult(intent, ApplyShopActivity.NOTICE_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_shop_notice);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.mall_shop_notice);
        EditText noticeEdit = findViewById(R.id.etNotice);
        noticeEdit.setText(getIntent().getStringExtra("notice"));
        TextView save = findViewById(R.id.tv_title_right);
        save.setText(R.string.finish);
        save.setOnClickListener(v -> {
            // The returned text is as typed, with no check for empty.
            setResult(RESULT_OK, new Intent().putExtra("notice", noticeEdit.getText().toString()));
            finish();
        });
    }
}
