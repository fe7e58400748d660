/*
 * Logs each emitted page update info. When the info carries a selected group bid, that bid is
 * handed to the fragment's selected-group update. The extension function collects the flow with
 * this collector.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.ui.business.effect.data.EmojiViewPageUpdateInfo
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 收集emoji页面更新信息，更新所选分组
 */
private class UpdateInfoCollector(
    val fragment: EmojiEffectViewPageDialogFragment
) : FlowCollector<EmojiViewPageUpdateInfo?> {

    override suspend fun emit(info: EmojiViewPageUpdateInfo?) {
        LogWrapper.info(
            "EmojiEffectViewPageDialogFragment",
            "emojiViewPageUpdateInfo info:$info"
        )
        // Null info, or info with no selected group bid, is only logged and changes nothing.
        if (info != null) {
            info.selectedGroupBid?.let {
                // 最近一次选择的分组的bid如果存在
                updateSelectedGroupBidOf(fragment, it)
            }
        }
    }
}

internal suspend fun Flow<EmojiViewPageUpdateInfo?>.collectUpdateInfo(
    fragment: EmojiEffectViewPageDialogFragment
) {
    collect(
        UpdateInfoCollector(
            fragment
        )
    )
}
