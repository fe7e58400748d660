/*
 * Lists system bar modes. Each one marks whether the bar is transparent and which theme resource,
 * if any, applySystemBars may set on the activity.
 */
package com.yy.mobile.reactnative.ui.style

import com.yy.react_native.R
import java.io.Serializable

enum class SystemBarStyle(internal val isTransparent: Boolean? = null, internal val theme: Int? = null) : Serializable {
    TRANSPARENT(true, null),
    TRANSPARENT_LIGHT(true, R.style.d),
    TRANSPARENT_DARK(true, R.style.c),
    VISIBLE(null, null),
    VISIBLE_LIGHT(null, R.style.d),
    VISIBLE_DARK(null, R.style.c),

    GONE(null, null)
}
