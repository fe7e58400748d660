/*
 * Deprecated pass-through URL helpers: each passThrough method returns the given url unchanged,
 * ignoring sizes and views, and shouldSkip always returns false.
 */
package com.yy.mobile.framework.imageloader;

import android.widget.ImageView;

import androidx.annotation.NonNull;

@Deprecated
public class BS2Helper {

    @Deprecated
    public static boolean shouldSkip(String key) {
        return false;
    }

    @Deprecated
    public static String passThrough(String url) {
        return url;
    }

    @Deprecated
    public static String passThroughSized(@NonNull String url, int sizeW, int sizeH) {
        return url;
    }

    @Deprecated
    public static String passThroughForView(@NonNull String url, @NonNull ImageView iv) {
        return url;
    }

    @Deprecated
    public static String passThroughKey(@NonNull String url) {
        return url;
    }
}
