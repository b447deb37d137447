/*
 * Launches the system image-capture intent as soon as the screen is created. When the result comes
 * back, it writes the returned Bitmap to a JPEG in the app cache directory and posts the file's
 * path on the default EventBus as a VideoCompressedEvent. The activity finishes after any result,
 * whether or not a picture arrived.
 */
package com.altarel.im.chat.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.altarel.im.chat.ui.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import de.greenrobot.event.EventBus;

/**
 * Takes a picture with the device camera, keeps it as a JPEG file and posts it as a
 * {@link VideoCompressedEvent}.
 */
public class EasyCameraActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult, so only the capture result is acted on.
     */
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without EXTRA_OUTPUT the capture intent returns a small Bitmap under the "data" extra; a
        // null intent or null extras gives null here, which fails the instanceof test below.
        Object picture = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && picture instanceof Bitmap) {
            // Names the file by the current time in milliseconds, so separate captures get
            // separate files in the cache directory.
            File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
                // Posted only after compress has written to the stream; an IOException skips the
                // post, and try-with-resources closes the stream either way.
                EventBus.getDefault().post(new VideoCompressedEvent(file.getPath()));
            } catch (IOException ignored) {
                // Nothing was taken then.
            }
        }
        // Reached on every outcome (cancel, another request code, no Bitmap, write failure), so
        // the screen closes after one attempt.
        finish();
    }
}
