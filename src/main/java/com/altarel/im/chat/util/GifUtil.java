package com.altarel.im.chat.util;

import com.altarel.im.R;

/** The built-in animated stickers, by name. */
public class GifUtil {
    public static class GifMap {
        private static final String[] NAMES = {"smile", "wave"};
        /**
         * RES[i] is the sticker for NAMES[i]; both arrays must keep the same length and order.
         */
        private static final int[] RES = {R.drawable.gif_smile, R.drawable.gif_wave};

        /** The sticker's drawable, or -1 for an unknown name. */
        public static int getResId(String name) {
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equals(name)) {
                    return RES[i];
                }
            }
            // Callers must check for -1 before using the result as a resource; a null name also
            // ends here.
            return -1;
        }
    }
}
