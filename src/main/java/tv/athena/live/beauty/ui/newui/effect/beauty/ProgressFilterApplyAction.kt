/*
 * Applies the filter with both flags true, then sets the beauty mode to ModifyType.Beauty, the
 * reverse of ProgressCommonApplyAction.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.bean.ModifyType

internal class ProgressFilterApplyAction(private val fragment: BeautyEffectViewPageFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.pageViewModel?.applyFilter(true, true)
        // A null anywhere in this chain skips the mode change, after the filter has already been
        // applied.
        fragment.readComponentViewModel?.component?.componentContext?.commonService?.setBeautyMode(
            ModifyType.Beauty
        )
    }
}
