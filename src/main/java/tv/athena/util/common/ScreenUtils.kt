/*
 * Answers the screen width, height and landscape check from the display metrics and configuration
 * of the current resources, which are fetched again on every call.
 */
package tv.athena.util.common

import android.content.res.Configuration
import android.content.res.Resources
import com.yy.mobile.config.BasicConfig

/**
 * The screen's size in pixels and its orientation, from the app's resources.
 */
object ScreenUtils {

    /**
     * Falls back to the system resources while no app context is set.
     */
    private val resources: Resources
        get() = BasicConfig.getInstance().appContext?.resources ?: Resources.getSystem()

    @JvmStatic
    fun getScreenWidth(): Int = resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = resources.displayMetrics.heightPixels

    @JvmStatic
    fun isLandscape(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
