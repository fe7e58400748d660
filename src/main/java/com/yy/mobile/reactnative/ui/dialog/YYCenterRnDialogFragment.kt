/*
 * Gives the centred dialog a default corner radius of 12 dp on all four corners.
 */
package com.yy.mobile.reactnative.ui.dialog

/**
 * 居中弹窗（YYRnDialogStyleParams.isCenter()）：四个角都是圆角。
 */
open class YYCenterRnDialogFragment : YYCommonRnDialogFragment() {

    override fun createDefaultCorner(): YYRnDialogStyleParams.Corner {
        // The radius is converted from dp to pixels and truncated. For example, density 2.625
        // gives 31.5, which becomes 31.
        val radius = (12 * resources.displayMetrics.density).toInt()
        return YYRnDialogStyleParams.Corner().apply {
            leftTop = radius
            rightTop = radius
            leftBottom = radius
            rightBottom = radius
        }
    }

}
