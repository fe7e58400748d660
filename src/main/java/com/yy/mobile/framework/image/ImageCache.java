package com.yy.mobile.framework.image;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import com.yy.mobile.framework.imageloader.ImageLoader;
import com.yy.mobile.framework.imageloader.ImageUtil;

/**
 * ImageLoader's in-process drawable cache: keys to BitmapDrawables, bounded by ImageLoader.cacheSize
 * bytes of bitmap memory.
 */
public class ImageCache extends YYLruCache<String, BitmapDrawable> {

    public ImageCache(Context context) {
        super(ImageLoader.cacheSize);
    }

    @Override
    public int sizeOf(@NonNull String key, @NonNull BitmapDrawable value) {
        return ImageUtil.getBitmapSize(value.getBitmap());
    }

    /**
     * On memory pressure: keeps at most half of the bound.
     */
    public void trim() {
        trimToSize(getMaxSize() / 2);
    }

    public void clear() {
        evictAll();
    }
}
