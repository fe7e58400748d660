/*
 * Dark mode holds only when uiMode's night bits, masked out, equal UI_MODE_NIGHT_YES.
 */
package tv.athena.revenue.payui.utils

import android.content.Context
import android.content.res.Configuration

object SystemThemeUtil {
    @JvmStatic
    fun isDarkMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
