/*
 * Turns raw bytes into a Drawable; implementations define the format.
 */
package com.yy.mobile.framework.image;

import android.graphics.drawable.Drawable;

public interface DrawableParser {
    Drawable parse(byte[] bytes);
}
