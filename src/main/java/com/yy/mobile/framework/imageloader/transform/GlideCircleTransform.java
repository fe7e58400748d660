/*
 * Crops a bitmap to a circle whose diameter is its shorter side, centered along the longer side.
 * The transform ignores the requested output size, so a 300x200 input always gives a 200x200
 * result. The result bitmap comes from the pool when available, otherwise a new ARGB_8888 bitmap
 * is created.
 */
package com.yy.mobile.framework.imageloader.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public class GlideCircleTransform extends YYBitmapTransformation {



    /**
     * For a 100x200 input: size 100, r 50, sy 50, so source (0,50)-(100,150) is drawn into
     * (0,0)-(100,100). For 200x100: sx 50, dx 150, so source (50,0)-(150,100) is drawn. r uses
     * integer division, so an odd side rounds down.
     */
    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        int size = 0;
         int	s_width	=	source.getWidth();
         int	s_height	=	source.getHeight();

         float	sx	=	0.0f;
         float	sy	=	0.0f;
         float	r=0;
         float	dx=s_width;
         float	dy=s_height;

         // 取短边为边长，长边居中裁剪
         if	(s_width	<=	s_height)	{
             size	=	s_width;
             r	=	s_width	/	2;
             dx = size;
             dy = size;
             sy	=	(s_height	-	s_width)	/	2;

         }	else	{
             size	=	s_height;
             sx	=	(s_width	-	s_height)	/	2;
             r	=	s_height	/	2;
             dy = s_height;
             dx = s_width - sx;
         }
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        Rect src	=	new Rect((int)sx,	(int)sy,	(int)dx,	(int)sy + size);
        Rect	dis	=	new	Rect(0,	0,	(int)dy,	(int)dy);
        RectF rf = new RectF(dis);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // A rounded rectangle whose corner radius is half its side is a full circle. It serves
        // only as an opaque mask, and its gray color does not appear in the output.
        canvas.drawRoundRect(rf, r, r, paint);
        // SRC_IN keeps source pixels only where the mask was drawn. The mode must be set after the
        // mask is painted and before the bitmap is drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, src, dis, paint);

         return	result;
    }

    /**
     * The id is constant per class, since the crop takes no parameters.
     */
    public String getCacheId() {
        return getClass().getName();
    }




    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
