/*
 * Shows one shared file passed as a serializable data extra: the title and name line are its name,
 * the size line is its byte count formatted for display, and the last line is its url.
 */
package com.altarel.im.chat.ui.mucfile;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.mucfile.bean.MucFileBean;

/** A shared file: its icon (or picture), name, size and where it is. */
public class MucFileDetails extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muc_file_details);
        MucFileBean file = (MucFileBean) getIntent().getSerializableExtra("data");
        setTitle(file.getName());
        ImageView icon = findViewById(R.id.file_icon);
        // State 5 loads the url itself as a picture into the icon; any other state shows the
        // drawable chosen from the type code.
        if (file.getState() == 5) {
            ImageLoader.loadImage(this, file.getUrl(), icon);
        } else {
            MucFileIconUtil.setIconByType(file.getType(), icon);
        }
        ((TextView) findViewById(R.id.file_name)).setText(file.getName());
        ((TextView) findViewById(R.id.file_size)).setText(Formatter.formatFileSize(this, file.getSize()));
        ((TextView) findViewById(R.id.file_url)).setText(file.getUrl());
    }
}
