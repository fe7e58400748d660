/*
 * Reacts to each new notice group by cancelling the manager's running entry and pop jobs, then
 * starts both promotion kinds again. A null group, or one without notice resources, leaves both
 * jobs cancelled and starts nothing.
 */
package tv.athena.live.beauty.component.common.promotion

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.tempdata.NoticeGroup
import tv.athena.live.beauty.utils.LogWrapper

internal class NoticeGroupCollector(
    private val manage: PromotionManage
) : FlowCollector<NoticeGroup?> {

    override suspend fun emit(value: NoticeGroup?) {
        parsePromotionData(value)
    }

    private suspend fun parsePromotionData(noticeGroup: NoticeGroup?) {
        LogWrapper.info("PromotionManage", "[parsePromotionData] noticeResourceFlow:$noticeGroup")
        // 新数据到来时取消之前的任务
        manage.entryJob?.cancel()
        manage.popJob?.cancel()
        if (noticeGroup == null) {
            LogWrapper.info("PromotionManage", "[parsePromotionData] no noticeResources, ignore!")
            return
        }
        val noticeResources = noticeGroup.noticeResources
        // This gate checks noticeResources, even though the entry promotion itself reads
        // entryTypeResources.
        if (noticeResources.isNullOrEmpty()) {
            LogWrapper.info("PromotionManage", "[parsePromotionData] no noticeResources, ignore!")
            return
        }
        // 处理微章推广
        manage.handleEntryTypePromotion(noticeGroup)
        // 处理弹层推广
        manage.handleDialogTypePromotion(noticeGroup)
    }
}
