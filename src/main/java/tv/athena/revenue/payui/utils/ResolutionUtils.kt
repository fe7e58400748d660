/*
 * Reads the screen's width and height in pixels from the context's current display metrics.
 */
package tv.athena.revenue.payui.utils

import android.content.Context

object ResolutionUtils {
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
