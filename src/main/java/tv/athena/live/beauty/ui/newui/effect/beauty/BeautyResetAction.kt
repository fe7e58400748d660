/*
 * A no-argument callback that asks the page view model to reapply filters with only makeup
 * updated, then sets the common service to beauty mode.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.bean.ModifyType

internal class BeautyResetAction(private val fragment: BeautyEffectViewPageFragment) : () -> Unit {
    override fun invoke() {
        fragment.readPageViewModel()
            ?.applyFilter(updateBeauty = false, updateMakeUp = true)
        fragment.readComponentViewModel()?.component?.componentContext
            ?.commonService?.setBeautyMode(ModifyType.Beauty)
    }
}
