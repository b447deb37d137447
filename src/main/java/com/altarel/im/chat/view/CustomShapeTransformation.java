/*
 * Masks a loaded image with a drawable shape as a Glide bitmap transformation. transform picks an
 * output size from the screen and the source's aspect ratio, then center-crops the source to that
 * size. It draws the shape drawable onto a new bitmap and then draws the cropped image over it
 * with an SRC_IN paint, so the image survives only where the shape has pixels. The disk cache key
 * is built from the shape resource id alone, so instances with the same shapeRes share cached
 * results.
 */
package com.altarel.im.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

//自定义的样式处理方式需要重写 BitmapTransformation
public class CustomShapeTransformation extends BitmapTransformation {

    private Context context;
    private int shapeRes;
    private Paint paint;

    public CustomShapeTransformation(Context context, int shapeRes) {
        super();
        this.context= context;
        this.shapeRes = shapeRes;
        //重点注意，这样处理可以去除原图的背景，只保留形状图的背景
        paint = new Paint();
        // SRC_IN keeps the drawn image only where the shape already on the canvas is
        // non-transparent, taking the shape's alpha; everything outside the shape stays
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Drawable drawable = ContextCompat.getDrawable(context, shapeRes);
        //原始图的宽高
        int bitmapWidth = toTransform.getWidth();
        int bitmapHeight = toTransform.getHeight();
        //原始宽高比
        double bitmapRatio = bitmapWidth * 1.0 / bitmapHeight;
        int drawableWidth = 100;
        int drawableHeight = 100;
        // The requested outWidth and outHeight are not used; the longer side comes from the screen
        // and the other follows the ratio. Example: a 1200x600 source on a 1080-wide screen gives
        // 360 wide and 360/2.0 = 180 high; a 600x800 source on a 1920-high screen gives 480 high
        // and 480*0.75 = 360 wide. A zero-height source keeps 100x100.
        if (bitmapHeight != 0) {
            //如果宽度不小于高度
            if (bitmapWidth >= bitmapHeight) {
                drawableWidth = getTargetWidth();
                drawableHeight = (int) (drawableWidth / bitmapRatio);
            } else {
                drawableHeight = getTargetHeight();
                drawableWidth = (int) (drawableHeight * bitmapRatio);
            }
        }
        //Config可能为空，为空时使用ARGB_8888
        Bitmap output = pool.get(drawableWidth, drawableHeight, toTransform.getConfig() != null ? toTransform.getConfig(): Bitmap.Config.ARGB_8888);
        Bitmap image = toTransform;
        image = TransformationUtils.centerCrop(pool, image, drawableWidth, drawableHeight);
        // The pooled bitmap is returned to the pool unless centerCrop drew into it and it is still
        // in use.
        if (output != null && output != image) {
            pool.put(output);
        }
        // A new ARGB_8888 bitmap rather than a pooled one, so the area outside the shape can hold
        // transparency whatever the source's config was.
        Bitmap result = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, drawableWidth, drawableHeight);
        drawable.draw(canvas);
        canvas.drawBitmap(image, 0, 0, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getId().getBytes(StandardCharsets.UTF_8));
    }

    public String getId() {
        return "CustomShapeTransformation" + shapeRes;
    }

    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    public int getTargetWidth(){
        return getScreenWidth(context) / 3;
    }

    public int getTargetHeight() {
        return getScreenHeight(context) / 4;
    }
}
