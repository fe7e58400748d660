/*
 * Applied to a dialog's window LayoutParams, this function makes the window fill its parent's
 * height and turns off background dimming.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import android.view.WindowManager

/**
 * 底部弹窗样式的窗口参数
 */
internal object BottomDialogStyle : (WindowManager.LayoutParams) -> Unit {

    override fun invoke(attributes: WindowManager.LayoutParams) {
        // 高为匹配父容器
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        // 不要蒙层
        attributes.dimAmount = 0f
    }
}
