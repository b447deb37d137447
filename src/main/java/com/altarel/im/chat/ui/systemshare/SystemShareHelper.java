/*
 * Turns an Android share intent received by an activity into a chat message. Text shares set the
 * message content directly. Shared streams are copied into the app cache and typed as image, video
 * or file by their MIME prefix. handleShare drives the flow: it calls the stream and type checks,
 * then copySharedFile, which also records the application context in a static field. It returns
 * true when the share cannot be used, showing a toast or a dialog that finishes the activity once
 * dismissed.
 */
package com.altarel.im.chat.ui.systemshare;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.ChatHelper;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.util.ImageUtil;
import com.altarel.im.chat.util.IntentHelper;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.util.log.UriUtils;
import com.altarel.im.chat.view.TipDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;

import okio.BufferedSink;
import okio.Okio;

public class SystemShareHelper {


    /**
     * Assigned the application context by copySharedFile; the copy itself reads files through the
     * context passed in.
     */
    private static Context context;

    /**
     * 分享到聊天
     * 消息被转发到了APP里
     *
     * @return 是否存在错误
     */
    public static boolean handleShare(Activity activity, ChatMessage message) {

        Intent intent = activity.getIntent();
        IntentHelper.checkIntent(intent);

        // A null intent or a missing MIME type cannot be classified, so true is returned and the
        // message is left untouched.
        if (intent == null) {

            return true;
        }
        if (TextUtils.isEmpty(intent.getType())) {

            return true;
        }

        if (getSharedStream(intent) == null) {//分享字符串

            if (isTextShare(intent)) {//文本

                message.setType(1);
                message.setContent(getSharedText(intent));
            }

        } else {//分享文件

            if (isImageShare(intent)) {//图片

                message.setType(2);
            } else if (isVideoShare(intent)) {//视频

                message.setType(6);
            } else {//文件

                message.setType(9);
            }

            File file = copySharedFile(activity, intent);
            if (file == null) {

                ToastUtil.showToast(activity, activity.getString(R.string.tip_file_cache_failed));
                return true;
            }
            if (message.getType() == 2) {//图片

                // Only images get dimensions; the two values from getImageSize are stored as
                // strings in location_x and location_y.
                int size[] = ImageUtil.getImageSize(file.getPath());
                message.setLocation_x(String.valueOf(size[0]));
                message.setLocation_y(String.valueOf(size[1]));
            }

            message.setFilePath(file.getPath());
            message.setFileSize((int) file.length());
        }

        if (message.getType() == 0) {//未识别到这个类型，类型可能是不常用的类型或是被识别成不可识别的类型

            ToastUtil.showToast(activity, activity.getString(R.string.tip_share_type_not_supported));
            TipDialog tipDialog = new TipDialog(activity);
            tipDialog.setTip(activity.getString(R.string.tip_share_type_not_supported), null);
            // Dismissing the dialog finishes the activity; the method itself returns true without
            // waiting.
            tipDialog.setOnDismissListener(di -> finishOnDismiss(activity, di));
            tipDialog.show();
            return true;
        }

        return false;
    }

    private static void finishOnDismiss(Activity activity, DialogInterface di) {
        activity.finish();
    }

    /**
     * 获取分享来的文本
     */
    public static String getSharedText(Intent intent) {

        if (intent == null) {

            return null;
        }
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * 获取分享来的文件路径
     */
    public static Uri getSharedStream(Intent intent) {

        if (intent == null) {

            return null;
        }
        return intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /**
     * 将分享来的文件拷贝到自己的文件夹下
     */
    public static File copySharedFile(Context context, Intent intent) {

        SystemShareHelper.context = context.getApplicationContext();
        Uri shareUri = getSharedStream(intent);
        if (shareUri == null) {
            return null;
        }

        String uriPath = shareUri.toString();

        try {
            // Decoding turns escapes such as %20 into characters, so the last segment becomes a
            // readable name; on failure the raw string is kept.
            uriPath = URLDecoder.decode(uriPath, "UTF-8");
        } catch (Exception e) {
            ChatHelper.handleException(e);
        }

        String fileName = uriPath.substring(uriPath.lastIndexOf("/") + 1);

        String type = intent.getType();
        if (!TextUtils.isEmpty(type)) {

            // E.g. image/jpeg maps to jpg, so photo becomes photo.jpg while photo.jpg stays as it
            // is.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (!TextUtils.isEmpty(extension)) {

                extension = "." + extension;
                if (!fileName.endsWith(extension)) {

                    fileName += extension;
                }
            } else {

                // When the MIME type maps to no extension, the name comes from the path UriUtils
                // resolves for the URI instead.
                String realPath = UriUtils.getPath(MyApplication.getInstance(), shareUri);
                fileName = new File(realPath).getName();
            }
        }

        try {
            // Copies land in cacheDir/SystemShare, and a share with the same name replaces the
            // earlier copy, since Okio.sink writes the file from the start.
            File fileDir = new File(context.getCacheDir(), "SystemShare");
            if (!fileDir.exists()) {

                fileDir.mkdirs();
            }

            File file = new File(fileDir, fileName);

            // try-with-resources closes both streams even when copying throws; the exception then
            // reaches the outer catch and null is returned.
            try (InputStream inputStream = context.getContentResolver().openInputStream(shareUri);
                 BufferedSink bufferedSink = Okio.buffer(Okio.sink(file))) {
                bufferedSink.writeAll(Okio.source(inputStream));
                bufferedSink.flush();
            }

            return file;

        } catch (Exception e) {

            ChatHelper.handleException(e);
        }
        return null;
    }

    /**
     * 将分享来的文件cp到自己的目录
     */
    public static String getSharedFilePath(Context context, Intent intent) {

        // Runs the same copy as copySharedFile and returns only its path, or null when the copy
        // fails.
        File file = copySharedFile(context, intent);
        if (file == null) {
            return null;
        }
        return file.getPath();
    }

    /**
     * 是否分享了文本
     */
    public static boolean isTextShare(Intent intent) {

        return hasTypePrefix(intent, "text") && !TextUtils.isEmpty(getSharedText(intent));
    }

    /**
     * 是否分享了图片
     */
    public static boolean isImageShare(Intent intent) {

        // Image and video checks both need a stream as well as the matching type prefix.
        return hasStream(intent) && hasTypePrefix(intent, "image");
    }

    /**
     * 是否分享了视频
     */
    public static boolean isVideoShare(Intent intent) {

        return hasStream(intent) && hasTypePrefix(intent, "video");
    }

    /**
     * 是否分享了文件路径
     */
    public static boolean hasStream(Intent intent) {

        return getSharedStream(intent) != null;
    }

    //是否分享了此类型
    private static boolean hasTypePrefix(Intent intent, String prefix) {

        if (intent == null) {
            return false;
        }
        String type = intent.getType();
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        // A plain, case-sensitive prefix match on the whole MIME string, so image matches
        // image/png.
        return type.startsWith(prefix);
    }
}
