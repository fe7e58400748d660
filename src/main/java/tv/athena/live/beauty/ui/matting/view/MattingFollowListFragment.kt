/*
 * Keeps the grid, taps and marking of MattingEffectListFragment and replaces only its list with
 * the followed backgrounds from the view model.
 */
package tv.athena.live.beauty.ui.matting.view

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.matting.model.MattingItem

/**
 * The matting panel's first page: the backgrounds the user follows, in the order followed.
 */
class MattingFollowListFragment(
    beautyComponentContext: BeautyComponentContext? = null,
    beautyComponentViewModel: MattingComponentViewModel? = null,
) : MattingEffectListFragment(beautyComponentContext, beautyComponentViewModel) {

    companion object {
        fun newInstance(
            group: EffectGroup?,
            beautyComponentContext: BeautyComponentContext?,
            beautyComponentViewModel: MattingComponentViewModel?,
        ): MattingFollowListFragment =
            MattingFollowListFragment(beautyComponentContext, beautyComponentViewModel).apply { effectGroup = group }
    }

    /**
     * Maps again on each emission of the follow list, so the grid follows its changes, and a null
     * list shows empty. Each record keeps its own resource type, and the bid is this page's
     * group's, or null without a group. Without a view model, one empty list is emitted.
     */
    override fun items(): Flow<List<MattingItem>> =
        viewModel?.followBgResList?.map { list ->
            list.orEmpty().map { MattingItem(effectGroup?.bid, it.serverEffect, it.resType) }
        } ?: flowOf(emptyList())
}
