/*
 * Runnable that either shows the fragment's beauty tip or reveals its seek bar.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.newui.utils.setViewVisible

/**
 * 美颜页面的任务：0显示美颜提示，其他显示调节条
 */
class BeautyViewTask(private val fragment: BeautyEffectViewPageFragment,
                     private val type: Int): Runnable{
    override fun run() {
        // Any non-zero type shows L1, but only while the fragment has a view, since requireView
        // would throw otherwise.
        when(type) {
            0 -> {
                fragment.invokeShowBeautyTip()
            }
            else -> if(null != fragment.view) fragment.requireView()
                .findViewById<EffectSeekBar>(R.id.L1)?.setViewVisible()
        }
    }
}
