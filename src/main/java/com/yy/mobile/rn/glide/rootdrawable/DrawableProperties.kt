/*
 * Holds optional drawable settings and copies onto a drawable only the ones that were set; a null
 * field leaves the target's own value untouched.
 */
package com.yy.mobile.rn.glide.rootdrawable

import android.graphics.ColorFilter
import android.graphics.drawable.Drawable

class DrawableProperties {

    var alpha: Int? = null
    var colorFilter: ColorFilter? = null
    var dither: Boolean? = null
    var filterBitmap: Boolean? = null

    /**
     * A null drawable is ignored, and the stored values stay so they can be replayed later.
     */
    fun apply(drawable: Drawable?) {
        drawable?.let {
            alpha?.let { drawable.alpha = it }
            colorFilter?.let { drawable.colorFilter = it }
            dither?.let { drawable.setDither(it) }
            filterBitmap?.let { drawable.isFilterBitmap = it }
        }
    }
}
