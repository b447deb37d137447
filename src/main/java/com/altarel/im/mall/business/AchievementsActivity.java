/*
 * Shows a plain screen for the shop's performance. It reuses the shared plain layout, hides the
 * action bar in favour of the layout's own title bar, whose left icon closes the screen, and sets
 * that bar's title.
 */
package com.altarel.im.mall.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;

/**
 * The shop's achievements: a screen with its title bar and title.
 */
public class AchievementsActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AchievementsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_plain);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.mall_my_performance);
    }
}
