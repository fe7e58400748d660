/*
 * Glide bitmap transformation that redraws the source image onto a same-size ARGB_8888 bitmap with
 * rounded corners. The radius is given in dp and converted to pixels from the system display
 * density. The two-int constructor leaves the radius at 0, so corners stay square. The disk cache
 * key is built from a fixed ID plus the radius, so results with different radii are cached apart.
 */
package com.yy.pushsvc.template;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundTransform extends BitmapTransformation {
    private static final String ID = "com.yy.pushsvc.template.RoundTransform1";
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

    private static final int VERSION = 1;

    private int width;
    private int height;
    private float radius = 0f;

    /**
     * Converts dp to pixels: radius 8 at density 2.75 gives 22 px.
     */
    public RoundTransform(int radius) { // dp
        super();
        this.radius = Resources.getSystem().getDisplayMetrics().density * radius;
    }

    public RoundTransform(int width, int height) {
        super();
        this.width = width;
        this.height = height;
    }

    /**
     * outWidth and outHeight are ignored; the output always matches the source size.
     */
    @Override
    public Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        return roundCrop(pool, bitmap);
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        if (width == 0) width = source.getWidth();
        if (height == 0) height = source.getHeight();
        // Reuses a pooled bitmap of the same size when one is available, and allocates a new one
        // otherwise.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap
                    .createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader fills the rounded rectangle with the source pixels, so the corners outside
        // the arc are left untouched in the output bitmap.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The ID bytes and the radius form the disk cache key, so changing ID separates new results
        // from cached ones.
        messageDigest.update(ID_BYTES);
        // The radius is written as its four float bytes, so each radius produces a distinct key.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }


}
