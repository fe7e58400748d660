/*
 * Receives view-pager update info and logs each value. When the info has a group bid, it passes
 * that bid to the fragment's updateGroupBid.
 */
package tv.athena.live.beauty.ui.matting.view

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.matting.data.MattingViewPageUpdateInfo
import tv.athena.live.beauty.utils.LogWrapper

internal class MattingViewPageUpdateCollector(private val viewPageDialogFragment: MattingEffectViewPageDialogFragment): FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null value or a null groupBidValue changes nothing beyond the log line.
        val info = value as MattingViewPageUpdateInfo?
        LogWrapper.info("MattingEffectViewPageDialogFragment", "mattingViewPageUpdateInfo info:$info")
        info?.apply {
            groupBidValue?.let {
                viewPageDialogFragment.updateGroupBid(it)
            }
        }
    }
}
