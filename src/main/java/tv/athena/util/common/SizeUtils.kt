package tv.athena.util.common

import android.content.res.Resources

/**
 * Size conversions on the system display metrics.
 */
object SizeUtils {
    @JvmStatic
    fun dp2px(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
