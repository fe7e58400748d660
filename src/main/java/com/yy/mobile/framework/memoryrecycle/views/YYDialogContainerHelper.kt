/*
 * Sizes a dialog's root view group for the current orientation and pushes that size up through its
 * ancestors. The screen size and a dimension resource are turned into limits once, when the helper
 * is built. adjustForOrientation, called from the host's onSizeChanged, compares the new size with
 * those limits and edits the host's layout params. It then reapplies them and calls
 * applySizeToParents, which subclasses may override.
 */
package com.yy.mobile.framework.memoryrecycle.views

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import com.yy.mobile.framework.R
import com.yy.mobile.util.log.MLog

/**
 * 横竖屏处理的工具类，包括处理约束布局时 的layoutParams 等
 */

open class YYDialogContainerHelper (val hoster: ViewGroup) {

    companion object {
        const val TAG = "YYDialogContainer"
    }

    private var portraitFixedWidth: Int = 0 //竖屏时候 固定的宽度
    private var landscapeFixedHeight: Int = 0 //横屏时，固定的高度
    private var landscapeMinWidth: Int = 0 //横屏时，最小的宽度

    init {
        initSizes()
    }

    private fun initSizes() {
        val wm = hoster.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        wm.defaultDisplay.getSize(point)

        // Width and height are those of the display as oriented when the helper is created.
        val w = point.x
        val h = point.y

        val densityDpi = hoster.context.resources.displayMetrics.densityDpi
        // densityDpi / 160 converts dp to px, so this is the screen width minus 42dp on each side,
        // e.g. 1080px at 480dpi gives 1080 - 42*3*2 = 828.
        portraitFixedWidth = (w - 42f * (densityDpi.toFloat() / 160f)* 2).toInt()
        landscapeFixedHeight = (h - 10f * (densityDpi.toFloat() / 160f)*2).toInt() //只给上下10dp
        landscapeMinWidth = hoster.resources.getDimensionPixelSize(R.dimen.dialog_landscape_min_width)
    }

    open fun applySizeToParents() {
        var p = hoster.parent
        // Walks each ViewGroup ancestor up to the first parent that is not a ViewGroup, giving it
        // the host's width and height and centring it when it sits in a FrameLayout.
        while (p is ViewGroup) {
            p.layoutParams.width = hoster.layoutParams.width
            p.layoutParams.height = hoster.layoutParams.height
            (p.layoutParams as? FrameLayout.LayoutParams)?.apply {
                gravity = Gravity.CENTER
            }
            // Reassigning the same params object requests a layout so the edited values take
            // effect.
            p.layoutParams = p.layoutParams
            p = p.parent
        }
    }

    fun adjustForOrientation(newWidth: Int, newHeight: Int, oldw: Int, oldh: Int) {
        val isLandscape =  hoster.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        var sizeChanged = false
        // In landscape the height is capped only when the cap is positive and below the new
        // height, e.g. cap 1020 and height 1080 gives 1020 while height 900 is kept; the width is
        // raised to landscapeMinWidth but never lowered.
        if (isLandscape) {
            //横屏
            if (landscapeFixedHeight in 1 until newHeight) {
                //固定高度
                hoster.layoutParams.height = landscapeFixedHeight
                sizeChanged = true
            }

            MLog.logInfo(TAG, "landscape minWidth:$landscapeMinWidth vs newWidth:$newWidth, oldwidth=${hoster.layoutParams.width}")
            if (landscapeMinWidth > newWidth) {
                hoster.layoutParams.width = landscapeMinWidth
                sizeChanged = true
            }
        } else {
            //竖屏
            MLog.logInfo(TAG, "portrait fixedWidth:$portraitFixedWidth vs newWidth:$newWidth")
            // Portrait forces the fixed width whether the view is wider or narrower; once layout
            // reports that width the check fails, so the resizing settles.
            if (portraitFixedWidth > 0 && portraitFixedWidth != newWidth) {
                hoster.layoutParams.width = portraitFixedWidth
                sizeChanged = true
            }
        }
        // Params are reapplied and parents updated only when a value changed, so a size callback
        // with nothing to adjust causes no new layout.
        if (sizeChanged) {
            hoster.layoutParams = hoster.layoutParams
            applySizeToParents()
        }
    }
}
