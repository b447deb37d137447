package com.altarel.im.chat.ui.circle.range;

import android.os.Bundle;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;

/**
 * Posting a file to the user's space: a screen with its title bar and title.
 */
public class SendFileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_plain);
        // The layout has its own title bar, so the action bar is hidden. The back arrow simply
        // finishes without any result.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.me_send_file);
    }
}
