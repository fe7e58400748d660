/*
 * Popup dismiss callback that records the switch bubble tip as finished.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import android.widget.PopupWindow

/**
 * 气泡tip消失监听
 */
private class BubbleTipsDismissListener(private val fragment: BeautyEffectViewPageFragment) :
    (PopupWindow) -> Unit {
    override fun invoke(popupWindow: PopupWindow) {
        // Does nothing when the manager is null.
        fragment.bubbleTipsManage?.recordSwitchBubbleTipsFinish()
    }
}
