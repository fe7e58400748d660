/*
 * Empty shared base for this package's bitmap transformations; it adds nothing to
 * BitmapTransformation.
 */
package com.yy.mobile.framework.imageloader.transform;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public abstract class YYBitmapTransformation extends BitmapTransformation {
}
