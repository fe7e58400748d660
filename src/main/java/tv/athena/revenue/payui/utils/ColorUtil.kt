/*
 * Parses color strings such as "#FF0000" or "red" into ARGB ints, logging parse failures and
 * falling back to a default, which is black unless the caller passes one.
 */
package tv.athena.revenue.payui.utils

import android.graphics.Color

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object ColorUtil {
    private const val TAG = "ColorUtil"

    @JvmStatic
    fun parseColor(colorString: String?): Int = parseColorOrDefault(colorString)

    @JvmStatic
    @JvmOverloads
    fun parseColorOrDefault(colorString: String?, defaultColor: Int = Color.BLACK): Int {
        return try {
            // An unknown name or malformed hex such as "#12" throws; the error is logged and
            // defaultColor is returned.
            Color.parseColor(colorString)
        } catch (e: Exception) {
            RLog.error(TAG, e.localizedMessage)
            defaultColor
        }
    }
}
