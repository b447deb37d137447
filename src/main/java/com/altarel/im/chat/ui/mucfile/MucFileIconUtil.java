/*
 * Maps an integer file type code to a drawable by indexing a fixed table and sets it on an image
 * view.
 */
package com.altarel.im.chat.ui.mucfile;

import android.widget.ImageView;

import com.altarel.im.R;

/** The icon of a file type code (2 mp3 … 11 apk). */
public class MucFileIconUtil {
    public static void setIconByType(int type, ImageView view) {
        int[] icons = {R.drawable.ic_muc_flie_type_what, R.drawable.ic_muc_flie_type_what,
                R.drawable.ic_muc_flie_type_y, R.drawable.ic_muc_flie_type_v, R.drawable.ic_muc_flie_type_p,
                R.drawable.ic_muc_flie_type_x, R.drawable.ic_muc_flie_type_w, R.drawable.ic_muc_flie_type_z,
                R.drawable.ic_muc_flie_type_t, R.drawable.ic_muc_flie_type_what, R.drawable.ic_muc_flie_type_f,
                R.drawable.ic_muc_flie_type_a};
        // The table has twelve entries, indexes 0 to 11; codes 0, 1 and 9, negative codes and
        // codes of 12 or more all get the same fallback drawable.
        view.setImageResource(type >= 0 && type < icons.length ? icons[type] : R.drawable.ic_muc_flie_type_what);
    }
}
