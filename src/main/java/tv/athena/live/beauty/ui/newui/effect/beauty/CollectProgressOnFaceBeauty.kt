/*
 * Binds the face-shaping page's seek bar to the effect item that the page view model is currently
 * editing. It first registers two seek bar callbacks. One passes the progress, converted to a
 * float, to the page view model. The other logs, ends the item edit and switches the common
 * service to ModifyType.Beauty. It then collects curEditEffectItem and, for each item, either
 * hides the bar or sets its range, tip format, titles and clamped progress before posting a
 * BeautyViewTask. The seek bar is looked up again on each emission, so each update goes to
 * whatever view the fragment holds at that moment.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlin.math.abs
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.beauty.utils.bindEditEffectItem
import tv.athena.live.beauty.component.beauty.utils.setUpProgress
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.parseProgress
import tv.athena.live.beauty.ui.business.effect.progressToFloat
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 在美型页面，更新滑动条和数据
 */
internal suspend fun BeautyEffectViewPageFragment.collectProgressOnFaceBeauty() {
    // 设置滑动条进度
    view?.findViewById<EffectSeekBar>(R.id.L1)?.setUpProgress({
        // Progress changes reach the view model only while the view lifecycle is resumed.
        viewLifecycleScope().launchWhenResumed {
            readPageViewModel()?.changeCurEditFaceBeautyParamProgress(it.progressToFloat())
        }
    }, {
        LogWrapper.info(
            "BeautyEffectViewPageFragment",
            "[collectProgressOnFaceBeauty]setUpProgress, curEditEffectItem:${readPageViewModel()?.curEditEffectItem?.value}"
        )
        readPageViewModel()?.endEditItemOnChange()
        readComponentViewModel()?.component?.componentContext?.commonService?.setBeautyMode(ModifyType.Beauty)
    })
    // Without a page view model the function returns without collecting, but the callbacks
    // registered above stay in place.
    val flow = readPageViewModel()?.curEditEffectItem ?: return
    flow.collect {
        val seekBar = view?.findViewById<EffectSeekBar>(R.id.L1)
        LogWrapper.info(
            "BeautyEffectViewPageFragment", "isToggleAdjustMode:${readComponentViewModel()?.panelDialogCache?.isToggleAdjustMode()}, curEditEffectItem: $it"
        )
        if (it == null) {
            seekBar?.setViewGone()
            return@collect
        }
        // The bar is set up only for items that are not adjustable, or while adjust mode is
        // toggled on; every other item hides it.
        if (!it.isAdjustable || readComponentViewModel()?.panelDialogCache?.isToggleAdjustMode() == true) {
            // For a ComplexionBalance item with strength, the tip shows only the magnitude, so -30
            // reads as 30.
            if (it.hasStrength && it.key == "ComplexionBalance") {
                seekBar?.setCallBackShowTips {
                    abs(it)
                }
            } else {
                seekBar?.setCallBackShowTips(null)
            }
            seekBar?.setMaxAndMin(it.max.parseProgress(), it.min.parseProgress())
            seekBar?.setShowDotRate(false)
            val host = this
            seekBar?.bindEditEffectItem(it)
            if (!it.hasStrength) {
                seekBar?.setTitle(getString(R.string.j1))
            } else {
                seekBar?.setTitle(it.name)
            }
            when {
                // When both texts are set and the single service is enabled, the two are swapped:
                // the subtitle becomes the title and the title becomes the subtitle.
                it.title.isNotEmpty() && it.subtitle.isNotEmpty() && commonSingleService().isSingleServiceEnabled() -> {
                    seekBar?.setTitle(it.subtitle)
                    seekBar?.setSubTile(it.title)
                }
                it.title.isNotEmpty() -> {
                    seekBar?.setTitle(it.title)
                    if (it.subtitle.isNotEmpty()) {
                        seekBar?.setSubTile(it.subtitle)
                    } else {
                        seekBar?.setSubTile("")
                    }
                }
                it.subtitle.isNotEmpty() -> {
                    seekBar?.setSubTile(it.subtitle)
                }
                else -> {
                    seekBar?.setSubTile("")
                }
            }
            // Progress is clamped into the item's range, so 120 with a max of 100 becomes 100.
            var progress = it.progress.parseProgress()
            if (progress > it.max.parseProgress()) {
                progress = it.max.parseProgress()
            }
            if (progress < it.min.parseProgress()) {
                progress = it.min.parseProgress()
            }
            seekBar?.setProgress(progress)
            seekBar?.post(BeautyViewTask(host, 1)) ?: seekBar?.setViewGone()
        } else {
            seekBar?.setViewGone()
        }
    }
}
