/*
 * Holds a serializable system bar style with an optional colour, and applies such styles to an
 * Android Window. applySystemBars is the entry point. It can first set the activity theme from the
 * status bar style. It then asks the status bar helper, and after it the navigation bar helper,
 * for system UI visibility bits; each helper also changes window flags and bar colours as a side
 * effect. The combined bits are written to the decor view. syncWithActivity instead copies the bar
 * state of the context's activity window onto another window.
 */
package com.yy.mobile.reactnative.ui.style

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.yy.mobile.reactnative.extends_.getActivity
import java.io.Serializable

/**
 * For visible styles, color takes precedence over the theme colour passed to applySystemBars.
 * Transparent and GONE styles ignore it.
 */
class SystemBarData(val style: SystemBarStyle, val color: Int? = null) : Serializable {
    companion object {
        /**
         * Returns navigation bar visibility bits; a null style gives 0 and leaves the window
         * alone. Unlike the status bar helper, it does not start from the decor view's current
         * bits, so the caller ORs its result in.
         */
        private fun computeNavigationBarFlags(window: Window, navigationBarStyle: SystemBarData?, themeColor: Int?): Int =
                if (navigationBarStyle == null) {
                    0
                } else if (navigationBarStyle.style.isTransparent == true) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                    window.isNavigationBarContrastEnforced = false
                    window.navigationBarColor = Color.TRANSPARENT
                    if (navigationBarStyle.style == SystemBarStyle.TRANSPARENT_LIGHT) {
                        (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    } else if (navigationBarStyle.style == SystemBarStyle.TRANSPARENT_DARK) {
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    } else {
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    }
                } else if (navigationBarStyle.style == SystemBarStyle.GONE) {
                    // GONE changes no window flag or colour; the bar is hidden only through the
                    // returned bits.
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                } else {
                    // The colour is the style's own colour, else themeColor, else the current
                    // colour is kept.
                    if (navigationBarStyle.color != null) {
                        window.navigationBarColor = navigationBarStyle.color
                    } else if (themeColor != null) {
                        window.navigationBarColor = themeColor
                    }
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                    // Only VISIBLE_LIGHT returns a bit. VISIBLE and VISIBLE_DARK return 0, which
                    // cannot clear a light-bar bit already present in the caller's combined flags.
                    if (navigationBarStyle.style == SystemBarStyle.VISIBLE_LIGHT) {
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    } else if (navigationBarStyle.style == SystemBarStyle.VISIBLE_DARK) {
                        0
                    } else {
                        0
                    }
                }

        /**
         * Starts from the decor view's current bits so that unrelated bits survive. A null style
         * returns those bits unchanged without touching the window.
         */
        private fun computeStatusBarFlags(window: Window, statusBarStyle: SystemBarData?, themeColor: Int?): Int {
            if (statusBarStyle == null) return window.decorView.systemUiVisibility
            var flag: Int = window.decorView.systemUiVisibility
            if (statusBarStyle.style.isTransparent == true) {
                window.attributes?.let {
                    // Lets content extend into the short-edge display cutout area by changing the
                    // window's attribute object.
                    it.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                flag = flag or (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                window.statusBarColor = Color.TRANSPARENT
                // TRANSPARENT_LIGHT sets the light status bar bit, TRANSPARENT_DARK clears it, and
                // plain TRANSPARENT keeps whatever was there.
                flag = if (statusBarStyle.style == SystemBarStyle.TRANSPARENT_LIGHT) {
                    flag or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else if (statusBarStyle.style == SystemBarStyle.TRANSPARENT_DARK) {
                    (flag and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
                } else {
                    flag
                }
            } else if (statusBarStyle.style == SystemBarStyle.GONE) {
                // GONE sets FLAG_FULLSCREEN and lays content out behind the status bar, without
                // changing the status bar colour.
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                flag = flag or (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                if (statusBarStyle.color != null) {
                    window.statusBarColor = statusBarStyle.color
                } else if (themeColor != null) {
                    window.statusBarColor = themeColor
                }
                // Plain VISIBLE leaves the light status bar bit as it was.
                if (statusBarStyle.style == SystemBarStyle.VISIBLE_LIGHT) {
                    flag = flag or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else if (statusBarStyle.style == SystemBarStyle.VISIBLE_DARK) {
                    flag = flag and (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
                }
            }
            return flag
        }

        /**
         * Copies system UI visibility, window layout flags and both bar colours from the activity
         * window behind context onto window. Nothing happens when window is null, when the context
         * has no activity window, or when both are the same window.
         */
        fun syncWithActivity(window: Window?, context: Context?) {
            if (window == null) return
            val sourceWindow = context.getActivity()?.window
            if (sourceWindow == null || sourceWindow == window) return
            val sourceFlag: Int = sourceWindow.decorView.systemUiVisibility
            window.decorView.systemUiVisibility = sourceFlag

            val sourceWindowFlags = sourceWindow.attributes.flags
            window.attributes.flags = sourceWindowFlags
            window.statusBarColor = sourceWindow.statusBarColor
            window.navigationBarColor = sourceWindow.navigationBarColor
        }

        /**
         * setActivityTheme has effect only when context is an Activity. Only the status bar
         * style's theme is used; the navigation style's theme is ignored.
         */
        fun applySystemBars(
                context: Context?, window: Window?, themeColor: Int?,
                statusBarStyle: SystemBarData?, navigationBarStyle: SystemBarData?,
                setActivityTheme: Boolean = false
        ) {
            if (context == null || window == null) return
            if (setActivityTheme && context is Activity) {
                statusBarStyle?.style?.theme?.let {
                    context.setTheme(it)
                }
            }
            var flag = 0
            // Immersive sticky mode is added only when both bars are GONE; a single GONE bar gets
            // just its own hide bits.
            if (statusBarStyle?.style == SystemBarStyle.GONE && navigationBarStyle?.style == SystemBarStyle.GONE) {
                flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
            // The status bar helper runs first, and its result already includes the decor view's
            // current bits. Navigation bits can then only add to that result. Example: with
            // current bits 0, status VISIBLE_LIGHT and navigation GONE, the result is
            // LIGHT_STATUS_BAR | LAYOUT_HIDE_NAVIGATION | HIDE_NAVIGATION.
            flag = flag or computeStatusBarFlags(window, statusBarStyle, themeColor)
            flag = flag or computeNavigationBarFlags(window, navigationBarStyle, themeColor)
            // A combined value of 0 is not written, so in that case the decor view keeps its
            // previous bits.
            flag?.takeIf {
                0 != it
            }?.let {
                window.decorView.systemUiVisibility = it
            }
        }
    }
}
