/*
 * Hosts the visitor grading fragment and returns RESULT_OK to the caller once a grade is accepted.
 * start throttles entry using the static lastGradeTime, which VisitorGradeFragment sets after a
 * successful submit. It also passes friendId, toId and packetId as extras, and the activity hands
 * these on unchanged as the fragment's arguments.
 */
package com.altarel.im.chat.service.visitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;

import java.util.concurrent.TimeUnit;

public class VisitorGradeActivity extends BaseActivity implements VisitorGradeFragment.OnGradeListener {

    // 上次打分的时间
    public static long lastGradeTime;

    /**
     * 进入访客打分页面，距上次打分不足10秒时只提示
     *
     * @param activity    {@link Activity}
     * @param requestCode 打分完成回调时的requestCode
     * @param friendId    好友ID
     * @param toId        服务组ID
     * @param packetId    消息的 packetId，用于标记已打分的消息，为空时不标记
     */
    public static void start(Activity activity, int requestCode,
                             String friendId, String toId, @Nullable String packetId) {
        // Example: with lastGradeTime 1000 and now 9000, 8000 < 10000, so only the toast shows. At
        // its initial 0 the check passes.
        if (System.currentTimeMillis() - lastGradeTime < TimeUnit.SECONDS.toMillis(10)) {
            ToastUtil.showToast(activity, activity.getString(R.string.service_tip_grade_too_fast));
            return;
        }
        Intent intent = new Intent(activity, VisitorGradeActivity.class);
        intent.putExtra("toId", toId);
        intent.putExtra("packetId", packetId);
        intent.putExtra("friendId", friendId);
        // The result reaches the caller's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_visitor_grade);

        initViews();
    }

    /**
     * 隐藏ActionBar，设置标题并把参数传给Fragment
     */
    private void initViews() {
        // getSupportActionBar() must not be null here; the layout supplies its own back button and
        // title view instead.
        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left)
                .setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.tv_title_center))
                .setText(R.string.service_title_grade);

        // The fragment is declared in the layout, so it exists only after setContentView. It
        // receives the same extras Bundle that start built.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        fragment.setArguments(getIntent().getExtras());
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onGradeSubmitted() {
        // Returning the launch intent hands the caller back its own toId, packetId and friendId.
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
