/*
 * Adjusts a dialog window's layout params so the window fills the parent's width; other params are
 * left unchanged.
 */
package tv.athena.live.beauty.ui.matting.view

import android.view.WindowManager

/**
 * 横屏弹窗样式：宽度铺满
 */
internal object LandscapeDialogStyle : (WindowManager.LayoutParams) -> Unit {
    override fun invoke(params: WindowManager.LayoutParams) {
        params.width = WindowManager.LayoutParams.MATCH_PARENT
    }
}
