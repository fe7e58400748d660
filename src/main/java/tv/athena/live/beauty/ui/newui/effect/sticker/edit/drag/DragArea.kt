/*
 * Works out the screen area a sticker can be dragged in. Height starts from the display's real
 * size and loses the navigation bar height only when a bar is judged to be showing.
 * hasNavigationBar makes that call: a bar height of zero rules a bar out, then settings checked
 * only on matching ROMs (minimised bar, forced full-screen gestures, gesture navigation), then a
 * comparison of real and app display metrics. Each public helper catches exceptions, logs them and
 * falls back to what it has so far.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.utils.RomUtils
import tv.athena.live.beauty.ui.newui.utils.getDisplayMetrics
import tv.athena.live.beauty.utils.LogWrapper

private const val TAG = "DragArea"

/**
 * 获取屏幕高度包含NavigationBar高度的部分
 * 即可Y坐标的最大值
 */
internal fun getScreenHeight(): Int {
    // App-area height, returned unchanged if anything in the try block throws.
    val metrics = getDisplayMetrics()
    var height = metrics.heightPixels
    try {
        val display = commonSingleService().contextProvider().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        display.defaultDisplay.getRealSize(size)
        val width = size.x
        height = size.y
        val navigationBarHeight = getNavigationBarHeight()
        val isShowNb = hasNavigationBar()
        if (isShowNb) {
            // Example: real height 2400 with a 126 px bar gives 2274.
            height -= navigationBarHeight
        }
        LogWrapper.info(
            TAG, "isOutOfDragArea y:" +
                    "${size.y},nbHeight:$navigationBarHeight,isShowNb:$isShowNb,realHeight:$height, realWidth:$width"
        )
        return height
    } catch (e: Exception) {
        LogWrapper.info(TAG, "getScreenHeight e=${e.stackTrace}")
    }
    return height
}

internal fun getScreenWidth(): Int {
    // Uses app display metrics, so unlike the height this is neither the real size nor adjusted
    // for a bar.
    return getDisplayMetrics().widthPixels
}

/**
 * Returns [width, height]. An entry not yet assigned when an exception hits stays 0, and a null
 * WindowManager leaves the Point at 0,0.
 */
fun getRealScreenSize(): IntArray {
    val screenSize = IntArray(2)
    try {
        val display = commonSingleService().contextProvider().getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        val size = Point()
        display?.defaultDisplay?.getRealSize(size)
        screenSize[0] = size.x
        val navigationBarHeight = getNavigationBarHeight()
        var h = size.y
        val isShowNb = hasNavigationBar()
        if (isShowNb) {
            h -= navigationBarHeight
        }
        screenSize[1] = h
    } catch (e: Exception) {
        LogWrapper.info(TAG, "getRealScreenSize e=${e.stackTrace}")
    }

    return screenSize
}

private fun getNavigationBarHeight(): Int {
    var navigationBarHeight = 0
    try {
        val resources: Resources? = commonSingleService().contextProvider().getResources()
        if (resources != null) {
            // Looks up the system dimen by name; an id of 0 means not found, so the height stays
            // 0.
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId)
            }
        }
    } catch (e: Exception) {
        LogWrapper.info(TAG, "getNavigationBarHeight e=${e.stackTrace}")
    }
    return navigationBarHeight
}

private fun hasNavigationBar(): Boolean {
    // Without a context no bar is assumed.
    val context = commonSingleService().contextProvider().getContext() ?: return false
    return try {
        val navigationBarHeight: Int = getNavigationBarHeight()
        // A zero bar height leaves nothing to subtract, so it counts as no bar.
        if (navigationBarHeight == 0) {
            return false
        }
        // Each settings check runs only when RomUtils reports that ROM family, so other devices
        // never read these keys.
        if (RomUtils.isNavigationBarMinRom() && isNavigationBarMin(context)) {
            // the navigation bar is minimised.
            return false
        }
        if (RomUtils.isForceFsgNavBarRom() && isForceFsgNavBar(context)) {
            return false
        }
        if (RomUtils.isNavigationGestureRom() && isNavigationGestureOn(context)) {
            // system navigation mode is "gesture".
            return false
        }
        // When no ROM setting decides, compare real and app metrics.
        hasNavigationBarByMetrics(context)
    } catch (e: java.lang.Exception) {
        LogWrapper.info(TAG, "hasNavigationBar e=${e.stackTrace}")
        false
    }
}

private fun hasNavigationBarByMetrics(context: Context): Boolean {
    val localWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val localDisplay = localWindowManager.defaultDisplay
    val localDisplayMetrics = DisplayMetrics()
    localDisplay.getRealMetrics(localDisplayMetrics)
    val mRealHeight = localDisplayMetrics.heightPixels
    val mRealWidth = localDisplayMetrics.widthPixels

    val appDisplayMetrics = DisplayMetrics()
    localDisplay.getMetrics(appDisplayMetrics)
    val mDisplayHeight = appDisplayMetrics.heightPixels
    val mDisplayWidth = appDisplayMetrics.widthPixels

    // Orientation picks the axis the bar is taken from: height when portrait, width when
    // landscape.
    if (mDisplayHeight > mDisplayWidth) { //vertical
        // A gap smaller than a full bar is treated as no bar. Example: real 2400, bar 126, app
        // 2274 passes (2400 is not > 2400); app 2340 gives 2466 > 2400 and returns false.
        if (mDisplayHeight + getNavigationBarHeight() > mRealHeight) {
            return false
        }
    } else { // landscape
        if (mDisplayWidth + getNavigationBarHeight() > mRealWidth) {
            return false
        }
    }
    // A bar exists if either axis shows any leftover real-minus-app difference.
    return mRealWidth - mDisplayWidth > 0 || mRealHeight - mDisplayHeight > 0
}

private fun isNavigationBarMin(context: Context): Boolean {
    val navigationBarIsMin = Settings.Global.getInt(
        context.contentResolver,
        "navigationbar_is_min", 0
    )
    // A missing key reads as 0, meaning not minimised.
    return navigationBarIsMin != 0
}

private fun isForceFsgNavBar(context: Context): Boolean {
    val isForceFsgNavBar = Settings.Global.getInt(
        context.contentResolver,
        "force_fsg_nav_bar", 0
    )
    return isForceFsgNavBar != 0
}

private fun isNavigationGestureOn(context: Context): Boolean {
    val mode = Settings.Secure.getInt(
        context.contentResolver,
        "navigation_gesture_on", 0
    )
    // Read from Settings.Secure, unlike the two Settings.Global keys above.
    return mode != 0
}
