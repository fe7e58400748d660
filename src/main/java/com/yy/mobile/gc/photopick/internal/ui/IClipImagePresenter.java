package com.yy.mobile.gc.photopick.internal.ui;

import android.graphics.Bitmap;

import com.yy.mobile.gc.photopick.internal.widget.ClipImageView;

/**
 * What the photo edit screen asks of its crop logic: the view it drives, the picture to load and
 * the cropped result.
 */
public interface IClipImagePresenter {

    void initClipParams(String path);

    void attachClipImageView(ClipImageView clipImageView);

    void setImagePath(String path);

    Bitmap getClipBitmap();
}
