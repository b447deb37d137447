/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifImageView (not the real library, whose
 * native decoder cannot load on the JVM): a plain ImageView that shows the picture it is given.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A GIF does not animate here, unlike in the library.
 */
public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
