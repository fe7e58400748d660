/*
 * Rounds the corners of a bitmap at its own size. The radius is given in dp at construction and
 * converted to pixels with the system display density, and the requested output size is ignored.
 */
package com.yy.mobile.framework.imageloader.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public class GlideRoundTransform extends YYBitmapTransformation {

    private float radius = 0f;

    public GlideRoundTransform() {
        this(4);
    }

    public GlideRoundTransform(int dp) {
        super();
        // With density 3.0 and the default 4 dp, the radius is 12 px; a radius of 0 draws square
        // corners.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    public String getCacheId() {
        // The rounded pixel radius is appended to the class name, such as the class name followed
        // by 12, so transforms with different radii get different ids.
        return getClass().getName() + Math.round(radius);
    }

    public Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The CLAMP shader paints the source at its own coordinates, so filling the rounded rect
        // over the full bounds copies the image only inside the rounded shape.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, toTransform);
    }

    @Override public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

}
