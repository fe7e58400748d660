/*
 * A Glide target that mirrors the bitmap variant for drawables. While a placeholder, error or
 * cleared drawable is shown, the ImageView uses FIT_XY. Once the loaded drawable arrives, the
 * stored scale type (CENTER_CROP unless changed) is applied.
 */
package com.yy.mobile.framework.imageloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import org.jetbrains.annotations.NotNull;

public class NinePatchDrawableImageViewTarget extends DrawableImageViewTarget {
    private ScaleType scaleType = ScaleType.CENTER_CROP;

    public NinePatchDrawableImageViewTarget(ImageView ninePatchImageView) {
        super(ninePatchImageView);
    }

    @Override
    public void onResourceReady(@NotNull Drawable resource, Transition<? super Drawable> transition) {
        super.onResourceReady(resource, transition);
        // Applied after super so it overrides the FIT_XY left by onLoadStarted; a setScaleType
        // call takes effect only on the next result.
        getView().setScaleType(scaleType);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
        getView().setScaleType(ScaleType.FIT_XY);
    }


    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        getView().setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        getView().setScaleType(ScaleType.FIT_XY);
    }
}
