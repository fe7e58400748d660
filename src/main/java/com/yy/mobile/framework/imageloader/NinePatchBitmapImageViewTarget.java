/*
 * A Glide target that shows a loaded bitmap in an ImageView and switches the view's scale type
 * with the load phase. Placeholder, error and cleared drawables are stretched with FIT_XY. The
 * delivered bitmap gets the configurable type, CENTER_CROP by default.
 */
package com.yy.mobile.framework.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import org.jetbrains.annotations.NotNull;

public class NinePatchBitmapImageViewTarget extends BitmapImageViewTarget {
    /**
     * Read only in onResourceReady, so a setScaleType call affects the next delivered bitmap, not
     * one already on screen.
     */
    private ScaleType scaleType = ScaleType.CENTER_CROP;

    public NinePatchBitmapImageViewTarget(ImageView ninePatchImageView){
        super(ninePatchImageView);
    }

    @Override
    public void onResourceReady(@NotNull Bitmap bitmap, Transition<? super Bitmap> transition) {
        super.onResourceReady(bitmap, transition);
        getView().setScaleType(scaleType); //display ninepatchimage default use center crop, otherwise adjust to screen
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
        // Each non-result phase resets to FIT_XY, undoing whatever type the last loaded bitmap
        // used.
        getView().setScaleType(ScaleType.FIT_XY);
    }
}
