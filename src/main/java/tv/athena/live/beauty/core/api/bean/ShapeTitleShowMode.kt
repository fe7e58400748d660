/*
 * Has two sealed cases: the shared WidthAtMost object, and WidthExactly, which holds a truncation
 * position and a line limit.
 */
package tv.athena.live.beauty.core.api.bean

import android.text.TextUtils

sealed interface ShapeTitleShowMode{
    object WidthAtMost : ShapeTitleShowMode {
        override fun toString(): String {
            return "WidthAtMost"
        }
    }
    /**
     * WidthExactly is not a data class, so two instances with equal values are still unequal.
     */
    class WidthExactly(
        val ellipsize: TextUtils.TruncateAt,
        val maxLine: Int
    ) : ShapeTitleShowMode {
        override fun toString(): String {
            return "WidthExactly(ellipsize=$ellipsize, maxLine=$maxLine)"
        }
    }
}
