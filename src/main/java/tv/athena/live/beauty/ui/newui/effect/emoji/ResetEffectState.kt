/*
 * Reports a "none" effect click, reloads the initial page data and sets the beauty mode to EMOJI.
 * Any step whose receiver is null is skipped.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import tv.athena.live.beauty.bean.ModifyType

internal suspend fun resetEffectState(fragment: EmojiEffectViewPageDialogFragment) {
    fragment.componentViewModel?.statisticsReport?.reportEffectClick(null, "none")
    fragment.getPageViewModelOf()?.loadInitialData()
    fragment.getComponentContext()?.commonService?.setBeautyMode(ModifyType.EMOJI)
}
