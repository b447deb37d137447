package com.altarel.im.chat.ui.tool;

import android.os.Bundle;
import android.widget.ImageView;

import com.altarel.im.R;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.ui.base.BaseActivity;

/**
 * Shows one picture large: the full-size avatar of the user whose id the extra "image_uri" holds;
 * a tap closes it.
 */
public class SingleImagePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image_preview);
        getSupportActionBar().hide();
        ImageView image = findViewById(R.id.ivPreview);
        // The extra named "image_uri" holds a user id, and that id is passed as both of the first
        // two arguments.
        String userId = getIntent().getStringExtra("image_uri");
        AvatarLoader.getInstance().displayAvatar(userId, userId, image, false);
        // A tap anywhere on the picture closes the screen.
        image.setOnClickListener(v -> finish());
    }
}
