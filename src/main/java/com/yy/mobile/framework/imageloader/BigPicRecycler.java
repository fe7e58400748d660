/*
 * Frees and restores large bitmaps held by RecycleImageView instances in an activity's view tree.
 * recycleActivity walks the decor view recursively and hands each big non-GIF image to the
 * IRecycler. It tags each recycled view, and then the decor view, with R.id.v1 = true.
 * restoreActivity walks the same tree, asks the recycler to recover tagged views that have no
 * drawable, and clears the tags. The recycler, the enabled flag, recycleFactor and the
 * pendingTasks list of delayed recycle tasks are shared static state.
 */
package com.yy.mobile.framework.imageloader;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.R;
import com.yy.mobile.framework.image.ImageConfig;
import com.yy.mobile.framework.image.RecycleImageView;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.ArrayList;

public class BigPicRecycler {

    private static IRecycler recycler;
    /**
     * volatile, so a configure() call on one thread is seen by walks running on another.
     */
    private static volatile boolean enabled = true;
    private static volatile int recycleFactor = 5;

    /**
     * Holds delayed BigPicRecycleTask instances, each tagged with its activity; the task itself
     * and the lifecycle callbacks add and remove entries.
     */
    private static final ArrayList<YYTaskExecutor.RunnableEx> pendingTasks = new ArrayList<>(12);

    /**
     * Returns the live list itself, so callers' removals change the shared state.
     */
    @NonNull
    public static ArrayList getPendingTasks() {
        return pendingTasks;
    }

    public static void init(@NonNull Application application, @Nullable IRecycler recycler) {
    }

    public static void restoreActivity(@Nullable Activity activity) {
        recoverActivity(activity);
    }

    public static void recycleActivity(@Nullable Activity activity) {
        recycleViews(activity);
    }

    private static void recoverActivity(Activity activity) {
        if (activity != null) {
            final View view = activity.getWindow().getDecorView();
            if (view instanceof ViewGroup) {
                // the decor view is tagged with R.id.v1 = true once its images have been recycled
                Object tag = view.getTag(R.id.v1);
                boolean isPaused = tag instanceof Boolean && (Boolean) tag;
                // Recovery still runs while recycling is disabled if the decor view is tagged as
                // recycled, so images freed before configure(false) can come back.
                if (isPaused || enabled) {
                    if (BasicConfig.getInstance().isDebuggable() && ImageLoader.isDebug && MLog.isDebugMode()) {
                        activity.toString();
                    }
                    recoverViewGroup((ViewGroup) view);
                    // Cleared after the walk, so a later resume with recycling disabled skips the
                    // walk.
                    view.setTag(R.id.v1, false);
                }
            }
        }
    }

    private static void recoverViewGroup(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                recoverViewGroup((ViewGroup) child);
            } else if (child instanceof ImageView) {
                recoverImageView(((ImageView) child));
            }
        }
    }

    /**
     * Skips views that still have an inner drawable, since nothing was freed there. The tag is
     * cleared only when a recycler exists to recover the view, so without one the view stays
     * marked.
     */
    private static void recoverImageView(ImageView imageView) {
        if (imageView instanceof RecycleImageView) {
            final RecycleImageView recycleImageView = (RecycleImageView) imageView;
            if (recycleImageView.getImageDrawableInner() != null) {
                return;
            }
            Object tag = recycleImageView.getTag(R.id.v1);
            boolean isRecycled = tag instanceof Boolean && (Boolean) tag;
            if (isRecycled) {
                IRecycler currentRecycler = recycler;
                if (currentRecycler != null) {
                    currentRecycler.recover(recycleImageView);
                    imageView.setTag(R.id.v1, false);
                    MLog.logInfo("BigPicRecycler", "recovery imageView:" + recycleImageView);
                }
            }
        }
    }

    private static void recycleViews(Activity activity) {
        if (!enabled) return;
        if (activity != null) {
            if (BasicConfig.getInstance().isDebuggable() && ImageLoader.isDebug && MLog.isDebugMode()) {
                activity.toString();
            }
            final View view = activity.getWindow().getDecorView();
            if (view instanceof ViewGroup) {
                recycleViewGroup((ViewGroup) view);
                // The decor view is tagged after the walk even when no image met the size
                // threshold.
                view.setTag(R.id.v1, true);
            }
        }
    }

    private static void recycleViewGroup(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                recycleViewGroup((ViewGroup) child);
            } else if (child instanceof ImageView) {
                recycleImageView(((ImageView) child));
            }
        }
    }

    /**
     * GIF drawables are never recycled. Only views whose tryRecycle returns true get the recycled
     * tag that recoverImageView looks for.
     */
    private static void recycleImageView(ImageView imageView) {
        if (imageView instanceof RecycleImageView) {
            final RecycleImageView recycleImageView = (RecycleImageView) imageView;
            final Drawable drawable = recycleImageView.getImageDrawableInner();
            if (drawable == null || drawable instanceof GifDrawable) {
                return;
            }

            Bitmap bitmap = ImageLoader.getBitmapFromDrawable(drawable);
            int full = ImageConfig.getFullPrecisionArgb().getImageSize().getWidth();
            float currentPre = full * (ImageConfig.getFullPrecisionArgb().getImageSize().getHeight());
            // a bitmap counts as big when it exceeds recycleFactor times 10% of the screen pixels
            float maxPre = currentPre < 777600.0f ? 77760.0f : currentPre * 0.1f;
            // Example: a 1080x1920 size gives 2,073,600, so maxPre is 207,360, and with the
            // default factor 5 the threshold for ImageUtil.getBitmapSize is 1,036,800. Below
            // 777,600 the fixed floor of 77,760 is used instead.
            if (ImageUtil.getBitmapSize(bitmap) >= maxPre * recycleFactor) {
                IRecycler currentRecycler = recycler;
                if (currentRecycler != null && currentRecycler.tryRecycle(recycleImageView)) {
                    recycleImageView.setTag(R.id.v1, true);
                    MLog.logInfo("BigPicRecycler", "recycle imageView:" + recycleImageView);
                }
            }
        }
    }

    /**
     * Takes effect on the next walk. Disabling stops new recycling but still lets recoverActivity
     * restore decor views tagged as recycled.
     */
    public static void configure(boolean enable, int factor) {
        enabled = enable;
        recycleFactor = factor;
    }
}
