package com.yy.mobile.framework.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that recycles its bitmap once no view and no target reference it, but only after
 * a target has used it at least once.
 */
public class RecycleBitmapDrawable extends BitmapDrawable {
    static final String TAG = "CountingBitmapDrawable";
    /**
     * How many views are referencing this drawable.
     * value > 0 will cause this cannot be recycled.
     */
    private int viewRefCount = 0;
    /**
     * How many other drawables are referencing this drawable.
     * value > 0 will cause this cannot be recycled.
     */
    private int targetRefCount = 0;
    /**
     * If true, this drawable might be recycled when all references are gone. If false,
     * this drawable won't be recycled.
     */
    private boolean recycleArmed;

    public RecycleBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    private synchronized void recycleIfUnused() {
        // Arming comes only from setTargetInUse(true), so view references alone never cause
        // recycling.
        if (!(viewRefCount > 0 || targetRefCount > 0) && recycleArmed) {
            // Skips an absent or already recycled bitmap, so repeated releases never recycle
            // twice.
            if (hasValidBitmap()) {
                getBitmap().recycle();
            }
        }
    }

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Each true must be matched by a false, or the count never returns to zero and the bitmap is
     * kept.
     */
    public void setViewInUse(boolean inUse) {
        synchronized (this) {
            if (inUse) {
                viewRefCount++;
            } else {
                viewRefCount--;
            }
            recycleIfUnused();
        }
    }

    public void setTargetInUse(boolean inUse) {
        synchronized (this) {
            if (inUse) {
                targetRefCount++;
                recycleArmed = true;
            } else {
                targetRefCount--;
            }
            recycleIfUnused();
        }
    }

}
