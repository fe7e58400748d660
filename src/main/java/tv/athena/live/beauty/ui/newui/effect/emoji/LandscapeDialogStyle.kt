/*
 * Applied to a landscape dialog's LayoutParams, this function makes the window's width match its
 * parent.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import android.view.WindowManager

/**
 * 横屏弹窗样式的窗口参数
 */
internal object LandscapeDialogStyle : (WindowManager.LayoutParams) -> Unit {

    override fun invoke(attributes: WindowManager.LayoutParams) {
        // 宽为匹配父容器
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
    }
}
