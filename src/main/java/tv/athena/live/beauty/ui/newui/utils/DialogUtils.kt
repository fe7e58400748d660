/*
 * Extension helpers that reshape a DialogFragment's window into a bottom sheet, a right-side
 * landscape panel, a fixed-width right panel or an unanchored wrap-content dialog. Each one clears
 * decor padding, edits a copy of the layout params and assigns it back, runs the caller's
 * customAttributes last so it can override any preset, and replaces the background with a
 * ColorDrawable. Each helper does nothing when the dialog or its window is null, so it must run
 * once the dialog exists.
 */
package tv.athena.live.beauty.ui.newui.utils

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenHeight

/**
 * 设置底部弹窗（底部对齐，全屏宽度，WRAP_CONTENT，透明背景）
 * [bottomDialogAnimationStyle] 自定义底部弹窗动画样式
 * [customAttributes] 自定义弹窗属性，参考Window.attributes
 */
fun DialogFragment.setBottomDialogWindow(
    bottomDialogAnimationStyle: Int?,
    customAttributes: (WindowManager.LayoutParams.() -> Unit)? = null
) {
    dialog?.window?.apply {
        // Clearing the decor padding lets MATCH_PARENT reach the screen edges instead of stopping
        // at the theme's inset.
        decorView.setPadding(0, 0, 0, 0)
        // Assigning the edited params back to the window is what applies them; only changing the
        // copy would have no effect.
        attributes = attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM
            bottomDialogAnimationStyle?.run { windowAnimations = this }
            // Plain assignment replaces every flag already set with this one, unlike the landscape
            // helper, which ORs its flag in.
            flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            // A dimAmount of zero leaves the content behind the dialog undimmed.
            dimAmount = 0f
            customAttributes?.invoke(this)
        }
        // A ColorDrawable with no color is transparent, which replaces the theme's framed
        // background.
        setBackgroundDrawable(ColorDrawable())
    }
}

/**
 * 设置底部弹窗（底部对齐，全屏宽度，透明背景）
 * [bottomDialogAnimationStyle] 自定义底部弹窗动画样式
 * [customAttributes] 自定义弹窗属性，参考Window.attributes
 */
fun DialogFragment.setBottomSheetWindow(
    bottomDialogAnimationStyle: Int?,
    customAttributes: (WindowManager.LayoutParams.() -> Unit)? = null
) {
    // Matches setBottomDialogWindow except that it leaves the window flags untouched.
    dialog?.window?.apply {
        decorView.setPadding(0, 0, 0, 0)
        attributes = attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM
            bottomDialogAnimationStyle?.run { windowAnimations = this }
            dimAmount = 0f
            customAttributes?.invoke(this)
        }
        setBackgroundDrawable(ColorDrawable())
    }
}

/**
 * 设置右面弹窗（右对齐，透明背景）
 * [landscapeDialogAnimationStyle] 自定义右侧弹窗动画样式
 * [landscapeWidthRatio] 根据横屏时屏幕高度，计算弹窗宽度比例
 * [customAttributes] 自定义弹窗属性，参考Window.attributes
 */
fun DialogFragment.setLandscapeDialogWindow(
    landscapeDialogAnimationStyle: Int?,
    landscapeWidthRatio: Float? = null,
    customAttributes: (WindowManager.LayoutParams.() -> Unit)? = null
) {
    dialog?.window?.apply {
        decorView.setPadding(0, 0, 0, 0)
        attributes = attributes.apply {
            // Width is a fraction of the screen height, e.g. 0.5 × 1080 gives 540 px; with no
            // ratio the width is WRAP_CONTENT.
            width = landscapeWidthRatio?.let { (it * getScreenHeight()).toInt() }
                ?: WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            gravity = Gravity.END
            dimAmount = 0f
            // OR keeps the existing flags and adds fullscreen on top of them.
            flags = flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            landscapeDialogAnimationStyle?.run { windowAnimations = this }
            customAttributes?.invoke(this)
        }
        setBackgroundDrawable(ColorDrawable())
    }
}

/**
 * 设置右侧面板（右对齐，全屏高度，宽度为294dp，透明背景）
 * [customAttributes] 自定义弹窗属性，参考Window.attributes
 */
fun DialogFragment.setRightPanelWindow(customAttributes: (WindowManager.LayoutParams.() -> Unit)? = null) {
    dialog?.window?.apply {
        decorView.setPadding(0, 0, 0, 0)
        attributes = attributes.apply {
            // A fixed width converted from dp, so the panel keeps the same physical size across
            // screen densities.
            width = 294f.floatDpToPx()
            height = WindowManager.LayoutParams.MATCH_PARENT
            gravity = Gravity.END
            customAttributes?.invoke(this)
        }
        setBackgroundDrawable(ColorDrawable())
    }
}

/**
 * 设置Dialog居中样式（WRAP_CONTENT，透明背景）
 * [customAttributes] 自定义弹窗属性，参考Window.attributes
 */
fun DialogFragment.setCenteredDialogWindow(customAttributes: (WindowManager.LayoutParams.() -> Unit)? = null) {
    dialog?.window?.apply {
        decorView.setPadding(0, 0, 0, 0)
        attributes = attributes.apply {
            // Gravity is not set here, so the dialog keeps whatever gravity the window already
            // has.
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            dimAmount = 0f
            customAttributes?.invoke(this)
        }
        setBackgroundDrawable(ColorDrawable())
    }
}
