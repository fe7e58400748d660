/*
 * Resolves the theme resource from the kit config, falling back to a built-in style.
 */
package tv.athena.revenue.payui.utils

import tv.athena.revenue.paybaseui.R
import tv.athena.revenue.payui.model.PayUIKitConfig

object ThemeUtil {
    fun getThemeResId(config: PayUIKitConfig?): Int {
        return config?.themeColorConfig?.themeResId ?: R.style.g2
    }

    /**
     * 如果使用默认主题返回 true
     */
    fun isDefaultTheme(config: PayUIKitConfig?): Boolean {
        // A null config or a null theme config counts as the default.
        val themeColorConfig = config?.themeColorConfig ?: return true
        return themeColorConfig.themeResId == R.style.g2
    }
}
