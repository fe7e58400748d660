/*
 * Pauses and resumes GIF animations inside a BaseFragment's view tree, following the fragment's
 * lifecycle. register() installs one listener that pauses on pause, deselection and hiding, and
 * resumes on the opposite events. Pausing tags the fragment root with R.id.x1 = true, and tags
 * each GIF image view with R.id.y1 = true while hiding its drawable. Resuming clears x1 down the
 * tree and restarts only image views still tagged y1 that have no paused ancestor. clearGifFlag
 * moves its tag write onto the view's thread when called off the main looper.
 */
package com.yy.mobile.framework.imageloader;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.R;
import com.yy.mobile.framework.ui.BaseFragment;
import com.yy.mobile.util.log.MLog;

import java.util.Objects;

public class GifHandler {
    private static final String TAG = "GifHandler";

    public static void register() {
        BaseFragment.addLifeCycleListener(new BaseFragment.SimpleLifeCycleListener() {
            @Override
            public final void onResume(BaseFragment fragment) {
                if (BasicConfig.getInstance().isDebuggable() && MLog.isDebugMode()) {
                    Objects.toString(fragment);
                }
                resumeGifs(fragment);
            }

            @Override
            public final void onPause(BaseFragment fragment) {
                if (BasicConfig.getInstance().isDebuggable() && MLog.isDebugMode()) {
                    Objects.toString(fragment);
                }
                pauseGifs(fragment);
            }

            @Override
            public final void onSelectedChanged(BaseFragment fragment, boolean isSelected) {
                if (isSelected) {
                    if (BasicConfig.getInstance().isDebuggable() && MLog.isDebugMode()) {
                        Objects.toString(fragment);
                    }
                    resumeGifs(fragment);
                } else {
                    if (BasicConfig.getInstance().isDebuggable() && MLog.isDebugMode()) {
                        Objects.toString(fragment);
                    }
                    pauseGifs(fragment);
                }
            }

            @Override
            public final void onHiddenChanged(BaseFragment fragment, boolean hidden) {
                if (hidden) {
                    if (BasicConfig.getInstance().isDebuggable() && MLog.isDebugMode()) {
                        Objects.toString(fragment);
                    }
                    pauseGifs(fragment);
                } else {
                    if (BasicConfig.getInstance().isDebuggable() && MLog.isDebugMode()) {
                        Objects.toString(fragment);
                    }
                    resumeGifs(fragment);
                }
            }
        });
    }

    // True when the view is detached or an ancestor is tagged as paused (R.id.x1 = true).
    private static boolean isInHiddenParent(ImageView imageView) {
        if (imageView == null) {
            return false;
        }
        ViewParent parent = imageView.getParent();
        if (parent == null) {
            return true;
        }
        // Climbing returns false only on reaching a parent that is not a ViewGroup, such as the
        // window's root. A null parent along the way means the tree is not attached, which counts
        // as hidden.
        while (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            if ((viewGroup.getTag(R.id.x1) instanceof Boolean && (boolean) (viewGroup.getTag(R.id.x1)))) {
                return true;
            } else {
                parent = parent.getParent();
                if (parent == null) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void onDrawableSet(@NonNull ImageView imageView, @Nullable Drawable drawable) {
    }

    public static void onDrawableChanged(@NonNull ImageView imageView, @Nullable Drawable drawable) {
    }

    public static void onSetImageDrawable(@NonNull ImageView imageView, @Nullable Drawable drawable) {
    }

    /**
     * Clears the paused mark so resumeGifImage no longer restarts this view; from 0 leaves the
     * mark untouched. Off the main thread, the write is posted to the view to run on its UI
     * thread.
     */
    public static void clearGifFlag(final ImageView view, int from) {
        if (from != 0) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                view.setTag(R.id.y1, false);
            } else {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setTag(R.id.y1, false);
                    }
                });
            }
        }
    }

    public static void resumeGifs(BaseFragment fragment) {
        resumeFragmentGifs(fragment);
    }

    public static void pauseGifs(BaseFragment fragment) {
        pauseFragmentGifs(fragment);
    }

    /**
     * Clears x1 on each group before visiting its children, so isInHiddenParent finds no pause tag
     * inside this subtree. A paused ancestor above viewGroup still blocks resumption.
     */
    public static void resumeGifsInGroup(ViewGroup viewGroup) {
        if (viewGroup == null) return;
        viewGroup.setTag(R.id.x1, false);
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                resumeGifsInGroup(((ViewGroup) child));
            } else if (child instanceof ImageView) {
                resumeGifImage(((ImageView) child));
            }
        }
    }

    /**
     * Restarts only GIFs this class paused (y1 true), and only when the view is attached with no
     * ancestor marked paused. A view whose drawable was replaced by a non-GIF keeps its y1 tag.
     */
    private static void resumeGifImage(ImageView imageView) {
        if (imageView == null) return;
        Object tag = imageView.getTag(R.id.y1);
        boolean requestPause = tag instanceof Boolean && (Boolean) tag;
        if (requestPause) {
            if (!isInHiddenParent(imageView)) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof GifDrawable) {
                    imageView.setTag(R.id.y1, false);
                    drawable.setVisible(true, true);
                }
            }
        }
    }

    /**
     * Resumes only when the fragment is fully visible: not hidden, selected and not paused. Any
     * one failing condition leaves its GIFs paused, and a root view that is not a ViewGroup is
     * ignored.
     */
    private static void resumeFragmentGifs(BaseFragment fragment) {
        if (fragment == null || fragment.isHiddened() || !fragment.isSelected() || fragment.isPaused()) {
            if (BasicConfig.getInstance().isDebuggable() && MLog.isDebugMode()) {
                Objects.toString(fragment);
            }
            return;
        }
        if (BasicConfig.getInstance().isDebuggable() && MLog.isDebugMode()) {
            fragment.toString();
        }
        View view = fragment.getView();
        if (view instanceof ViewGroup) {
            resumeGifsInGroup((ViewGroup) view);
        }
    }

    /**
     * Unlike resuming, pausing does not check the fragment's state, so any pause-type event hides
     * its GIFs.
     */
    private static void pauseFragmentGifs(BaseFragment fragment) {
        if (fragment == null) return;
        View view = fragment.getView();
        if (view instanceof ViewGroup) {
            // Only the root gets R.id.x1; each GIF below is marked with R.id.y1 and hidden.
            // isInHiddenParent() reads the root's tag, which blocks resumeGifImage until
            // resumeGifsInGroup clears it.
            view.setTag(R.id.x1, true);
            pauseGifsInGroup((ViewGroup) view);
        }
    }

    /**
     * Hides each GIF with setVisible(false, false) and marks it with y1, so resumeGifImage
     * restarts only GIFs hidden here.
     */
    private static void pauseGifsInGroup(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                pauseGifsInGroup((ViewGroup) child);
            } else if (child instanceof ImageView) {
                Drawable drawable = ((ImageView) child).getDrawable();
                if (drawable instanceof GifDrawable) {
                    child.setTag(R.id.y1, true);
                    drawable.setVisible(false, false);
                }
            }
        }
    }
}
