package com.yy.mobile.util;

import android.content.res.Resources;

/**
 * dp to pixels at the display's density, rounded to the nearest pixel.
 */
public class DensityUtil {

    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
