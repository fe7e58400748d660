package com.yy.mobile.util;

/**
 * dp to pixels, as {@link DensityUtil#dip2px} gives them.
 */
public class DensityUtils {

    public static int dpToPx(float dp) {
        return DensityUtil.dip2px(dp);
    }
}
