/*
 * Sets the beauty mode to ModifyType.Beauty first, then applies the filter with flags true, false.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.bean.ModifyType

internal class ProgressCommonApplyAction(private val fragment: BeautyEffectViewPageFragment) :
    () -> Unit {
    override fun invoke() {
        // A null anywhere in this chain skips the mode change, but the filter is still applied.
        fragment.readComponentViewModel?.component?.componentContext?.commonService?.setBeautyMode(
            ModifyType.Beauty
        )
        fragment.pageViewModel?.applyFilter(true, false)
    }
}
