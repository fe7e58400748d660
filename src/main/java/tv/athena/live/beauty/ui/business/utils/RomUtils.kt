package tv.athena.live.beauty.ui.business.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.View

/**
 * Which phone maker's system the app runs on, for the vendor settings of the navigation bar, and whether a
 * dialog must keep the host's immersive mode.
 */
object RomUtils {

    private fun maker(): String = Build.MANUFACTURER?.lowercase() ?: ""

    /** Huawei and Honor keep "navigationbar_is_min" when the user hides the navigation bar. */
    fun isNavigationBarMinRom(): Boolean = maker().let { it.contains("huawei") || it.contains("honor") }

    /** Xiaomi keeps "force_fsg_nav_bar" when full-screen gestures replace the bar. */
    fun isForceFsgNavBarRom(): Boolean = maker().let { it.contains("xiaomi") || it.contains("redmi") }

    /** Vivo and Oppo keep "navigation_gesture_on" in gesture navigation. */
    fun isNavigationGestureRom(): Boolean = maker().let { it.contains("vivo") || it.contains("oppo") }

    /**
     * True when the activity under the dialog hides the navigation bar: a dialog window would bring it back.
     */
    fun needsImmersiveMode(context: Context): Boolean {
        var current: Context? = context
        while (current is ContextWrapper && current !is Activity) current = current.baseContext
        val visibility = (current as? Activity)?.window?.decorView?.systemUiVisibility ?: return false
        return visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0
    }
}
