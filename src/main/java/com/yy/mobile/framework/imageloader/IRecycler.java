/*
 * Strategy that BigPicRecycler uses to free a big image view's bitmap and later restore it; the
 * result of tryRecycle decides whether the view is tagged as recycled.
 */
package com.yy.mobile.framework.imageloader;

import android.widget.ImageView;

import androidx.annotation.NonNull;

public interface IRecycler {
    boolean tryRecycle(@NonNull ImageView imageView);
    boolean recover(@NonNull ImageView imageView);
}
