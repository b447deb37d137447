package com.altarel.im.chat.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.altarel.im.MyApplication;

import java.io.File;

/**
 * Pictures from the camera or the album, and the crop step: each opens the system screen for a
 * result; the files live in the app's cache folder.
 */
public class PictureUtil {

    /** A new file URI in the cache folder for a photo or crop result (type 1: picture). */
    public static Uri createImageUri(Activity activity, int type) {
        // Files under getCacheDir may be deleted by the system when storage runs low.
        File dir = new File(activity.getCacheDir(), "pictures");
        // The result is not checked; mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        // The millisecond stamp and the type keep names apart, as in "IMG_<millis>_1.jpg".
        return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + "_" + type + ".jpg"));
    }

    public static void takePhoto(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full photo to output, and the result Intent
        // carries no thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickFromAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void crop(Activity activity, Uri source, Uri output, int requestCode, int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        // The crop comes back in the output file, not as a bitmap inside the result Intent, which
        // keeps the result small.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The file path of the picture an album result names. */
    public static String getPathFromIntent(Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        // A file: URI already holds the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A content URI is looked up in the media store for its DATA path.
        String[] column = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = MyApplication.getInstance().getContentResolver().query(uri, column, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        // The last fallback is the URI's path, which for a content URI is not a file on disk.
        return uri.getPath();
    }
}
