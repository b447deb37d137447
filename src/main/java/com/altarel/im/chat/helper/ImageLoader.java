/*
 * Wraps Glide for three uses: loading into an ImageView as a still picture or as an animated GIF,
 * or as a Bitmap handed to a callback.
 */
package com.altarel.im.chat.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altarel.im.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads pictures from their URL (or file path) with Glide.
 */
public class ImageLoader {
    public static void loadImage(Context context, String url, ImageView imageView) {
        // The placeholder shows while loading and stays if the load fails.
        Glide.with(context).load(url).placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).into(imageView);
    }

    public static void loadGif(Context context, String url, ImageView imageView) {
        Glide.with(context).asGif().load(url).placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).into(imageView);
    }

    public static void loadBitmap(Context context, String url, BitmapCallback onLoaded, ErrorCallback onError) {
        // A CustomTarget made without a size asks Glide for the picture at its original size.
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                onLoaded.onBitmap(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Glide's own cause is not passed on; only the URL in the message names the failed
                // load.
                onError.onError(new Exception("could not load " + url));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    public interface ErrorCallback {
        void onError(Exception e);
    }
}
