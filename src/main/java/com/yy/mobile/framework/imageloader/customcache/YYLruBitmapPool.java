/*
 * Extends Glide's LRU bitmap pool in three ways: requests for the first Bitmap.Config constant are
 * served as ARGB_8888, getDirty shrinks oversized requests to the BitmapSizeOpt screen size before
 * the parent lookup, and trimMemory never trims at a level below 40. getDirty and put both lock on
 * the pool instance.
 */
package com.yy.mobile.framework.imageloader.customcache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.util.Size;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.imageloader.ImageLoader;
import com.yy.mobile.util.log.MLog;

import org.jetbrains.annotations.NotNull;

/**
 * Glide bitmap pool that maps one config to ARGB_8888 and caps dirty request sizes to the screen
 * before delegating.
 */
public class YYLruBitmapPool extends LruBitmapPool {

    private static boolean debugLogging = ImageLoader.isDebug
            && BasicConfig.getInstance().isDebuggable();

    public YYLruBitmapPool(int maxSize) {
        super(maxSize);
    }

    @NonNull
    @NotNull
    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        // Ordinal 0 is the first constant declared in Bitmap.Config (ALPHA_8); a null config is
        // passed on unchanged.
        if (config != null && config.ordinal() == 0){
            config = Bitmap.Config.ARGB_8888;
        }
        // get must return a bitmap of exactly the requested size, so the size is not clamped here.
        return super.get(width, height, config);
    }

    @TargetApi(12)
    @Override
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        synchronized (this) {
            // Screen bounds are initialized inside the lock, so concurrent getDirty calls on this
            // pool do not both run the initialization at once.
            BitmapSizeOpt.initScreenSize();
            if (config != null && config.ordinal() == 0){
                config = Bitmap.Config.ARGB_8888;
            }
            // Both sides must exceed the screen bounds for clamping to apply; otherwise the
            // requested size is used as is.
            Size screenSize = BitmapSizeOpt.clampToScreen(width, height);
            int w = screenSize.getWidth();
            int h = screenSize.getHeight();
            // A zero or negative side gives null instead of a parent lookup, so callers of
            // getDirty must handle null.
            if (w > 0 && h > 0) {
                return super.getDirty(w, h, config);
            }else {
                return null;
            }
        }
    }

    @Override
    public synchronized void put(Bitmap bitmap) {
        super.put(bitmap);
    }

    @Override
    public void trimMemory(int level) {
        MLog.logInfo("YYLruBitmapPool", "trimMemory, level=" + level);
        // Levels below 40 are raised to 40: level 20 trims as 40, while 60 is passed through
        // unchanged.
        if(level >= 40){
            super.trimMemory(level);
        }else {
            super.trimMemory(40);
        }
    }
}
