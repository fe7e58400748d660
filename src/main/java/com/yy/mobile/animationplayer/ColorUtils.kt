/*
 * Parses colour strings, falling back to the default, white unless given, on null, empty or
 * unparseable input.
 */
package com.yy.mobile.animationplayer

import android.graphics.Color

object ColorUtils {

    fun parseColorOrDefault(color: String?, default: Int = Color.WHITE): Int {
        return if (color.isNullOrEmpty()) default else runCatching { Color.parseColor(color) }.getOrElse { default }
    }

}
