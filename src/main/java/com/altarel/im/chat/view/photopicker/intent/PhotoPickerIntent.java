/*
 * An Intent aimed at PhotoPickerActivity whose setters each store one option as an extra under the
 * activity's key constants, so the caller builds the options first and then starts the picker for
 * a result.
 */
package com.altarel.im.chat.view.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.altarel.im.chat.view.photopicker.PhotoPickerActivity;
import com.altarel.im.chat.view.photopicker.SelectModel;

import java.util.ArrayList;

/**
 * Opens the photo picker; its result holds "select_result" (the picked paths) and
 * "select_result_Original" (whether to send the originals).
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setSelectModel(SelectModel model) {
        // The enum travels as a Serializable extra, which the activity compares against
        // SelectModel.SINGLE.
        putExtra(PhotoPickerActivity.EXTRA_SELECT_MODEL, model);
    }

    public void setShowCamera(boolean showCamera) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera);
    }

    public void setMaxTotal(int total) {
        // If this is left unset, the activity allows 9.
        putExtra(PhotoPickerActivity.EXTRA_MAX_TOTAL, total);
    }

    public void setSelectedPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPickerActivity.EXTRA_SELECTED, paths);
    }

    public void setShowVideo(boolean showVideo) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_VIDEO, showVideo);
    }
}
