/*
 * Adjusts a dialog window's layout params so the window fills the parent's height and the content
 * behind it is not dimmed.
 */
package tv.athena.live.beauty.ui.matting.view

import android.view.WindowManager

/**
 * 底部弹窗样式：高度铺满，背景不变暗
 */
internal object BottomDialogStyle : (WindowManager.LayoutParams) -> Unit {
    override fun invoke(params: WindowManager.LayoutParams) {
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.dimAmount = 0f
    }
}
