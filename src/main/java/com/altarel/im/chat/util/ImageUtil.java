/*
 * Small picture helpers. isImage judges by file extension alone, and getImageSize reads dimensions
 * without decoding pixels. saveBitmap writes a bitmap as PNG into the shared image collection
 * through the MediaStore and can report the outcome in a toast.
 */
package com.altarel.im.chat.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.altarel.im.R;

import java.io.OutputStream;

/** Pictures by their file name, their size, and saving one to the gallery. */
public class ImageUtil {
    public static boolean isImage(String name) {
        if (name == null) {
            return false;
        }
        // The check ignores case, so photo.JPG counts; the file's content is not examined.
        String lower = name.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif");
    }

    /** [width, height] of the picture file (0, 0 when it is none). */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no bitmap is allocated, and decodeFile's null return is
        // ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // outWidth and outHeight are -1 when the file cannot be decoded, and max clamps that to 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
    /** Saves the picture to the gallery; tells the user the outcome when toast is true. */
    public static void saveBitmap(Context context, Bitmap bitmap, boolean toast) {
        boolean saved = false;
        if (bitmap != null) {
            ContentValues values = new ContentValues();
            // A millisecond timestamp in the name keeps successive saves distinct.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "img_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // insert can return null; in that case nothing is written and saved stays false.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    // The quality of 100 has no effect on PNG, which is lossless. saved is true
                    // only if a stream opened and compress succeeded.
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
