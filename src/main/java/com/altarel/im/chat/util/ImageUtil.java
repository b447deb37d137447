package com.altarel.im.chat.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.altarel.im.R;

import java.io.OutputStream;

/**
 * Picture helpers.
 */
public class ImageUtil {
    /** Saves the picture to the gallery; tells the user the outcome when toast is true. */
    public static void saveBitmap(Context context, Bitmap bitmap, boolean toast) {
        boolean saved = false;
        if (bitmap != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "img_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    saved = out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    saved = false;
                }
            }
        }
        if (toast) {
            ToastUtil.show(context, saved ? R.string.image_saved : R.string.image_save_failed);
        }
    }
}
