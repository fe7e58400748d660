/*
 * Lenient integer parsing where null or non-numeric input, such as "12a", returns the default.
 */
package com.yy.mobile.animationplayer

object StringUtils {

    @JvmStatic
    fun toIntOrDefault(value: String?, default: Int = 0): Int {
        if (value == null) return default
        return value.toIntOrNull() ?: default
    }
}
