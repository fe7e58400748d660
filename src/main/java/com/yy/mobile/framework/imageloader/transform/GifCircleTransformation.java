/*
 * Adds nothing to Glide's GifDrawableTransformation; it only wraps the given bitmap transformation
 * so it can be applied to GIF drawables.
 */
package com.yy.mobile.framework.imageloader.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;

public class GifCircleTransformation extends GifDrawableTransformation{

	public GifCircleTransformation(Transformation<Bitmap> wrapped) {
		super(wrapped);
	}
}
