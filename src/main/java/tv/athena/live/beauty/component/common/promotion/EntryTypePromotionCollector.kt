/*
 * Runs the badge-style promotion for one notice group once the live stage is on air. After the
 * group's start delay, it walks the entry resources in order. Each resource is skipped if its tag
 * is already in the shared-preference record under manage.entryPanelPreKey. Otherwise the
 * collector searches every effect group for a matching server effect, records the tag and shows
 * the promotion through PromotionManage for the display time. Between items it reports, clears and
 * waits the interval time. The last item always ends with hideEntryPromotion. After each delay the
 * injected scope is checked, so cancelling it stops the sequence there.
 */
package tv.athena.live.beauty.component.common.promotion

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.common.effectDataApi
import tv.athena.live.beauty.core.framewrok.EntShowLiveStage
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.NoticeGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences

/**
 * group supplies the resources and the three timings in seconds, scope is only checked for
 * cancellation, and manage owns display, reporting and lookup.
 */
internal class EntryTypePromotionCollector(
    private val group: NoticeGroup,
    private val scope: CoroutineScope,
    private val manage: PromotionManage
) : FlowCollector<EntShowLiveStage> {

    override suspend fun emit(value: EntShowLiveStage) {
        handleEntryTypePromotion(value)
    }

    /**
     * 微章推广
     * */
    private suspend fun handleEntryTypePromotion(stage: EntShowLiveStage) {
        LogWrapper.info("PromotionManage", "[handleEntryTypePromotion] entry check liveStage:$stage")
        // Any stage other than OnAir is logged and ignored, so nothing is shown off air.
        if (stage !is EntShowLiveStage.OnAir) {
            return
        }
        // Timings are seconds: a tipBeginTime of 5 becomes delay(5000). ensureActive checks the
        // passed scope, which may differ from the coroutine running this collector.
        delay(group.tipBeginTime * 1000L)
        scope.ensureActive()
        group.entryTypeResources?.let { list ->
            val lastIndex = list.size - 1
            list.forEachIndexed { index, noticeResource ->
                run {// forEach -> continue
                    LogWrapper.info("PromotionManage", "[handleEntryTypePromotion] prepare show notice:$noticeResource")
                    // Example: resid 12 with confUpdateTime 100 gives "[12_100]", so a changed
                    // update time promotes the same resource again. A null resource gives
                    // "[null_null]".
                    val tagStr = "[${noticeResource?.resid}_${noticeResource?.confUpdateTime}]"
                    // 避免一个房间多次推广同一个公告
                    val promotedRecord = getDefaultSharedPreferences()
                        .getString(manage.entryPanelPreKey, null)
                    // The record is every shown tag joined together, so this is a substring test.
                    // A missing record counts as not promoted.
                    val isPromoted = promotedRecord
                        ?.contains(tagStr)
                        ?: false
                    if (isPromoted) {
                        LogWrapper.info("PromotionManage", "[handleEntryTypePromotion] already show:$noticeResource, ignore!")
                        // On the last index, every branch (skipped, shown or not found) hides the
                        // entry promotion.
                        if (index == lastIndex) {
                            manage.hideEntryPromotion()
                        }
                        return@run
                    }
                    var findRes: ServerEffect? = null
                    var findTarget: EffectGroup? = null
                    // This is a snapshot of the current value; null becomes an empty list, which
                    // leads to the not-found branch. Inside the loop, group shadows the
                    // constructor field, and the first group with a match wins.
                    val allSpecialGroup = manage.commonService.effectDataApi.observeAllEffectGroups().value.orEmpty()
                    for (group in allSpecialGroup) {
                        findRes = manage.findServerEffect(group, noticeResource?.resid)
                        if (findRes != null) {
                            findTarget = group
                            LogWrapper.info("PromotionManage", "[handleEntryTypePromotion] findRes:$findRes")
                            break
                        }
                    }
                    LogWrapper.info(
                        "PromotionManage",
                        "[handleEntryTypePromotion] findTarget group bid:${findTarget?.bid}, name:${findTarget?.name}, notice:$noticeResource"
                    )
                    // The tag is written before showing, so a promotion cancelled mid-display is
                    // still not repeated for this key.
                    if (findTarget != null) {
                        // 已经显示过了记录一下
                        val oldRecord = promotedRecord ?: ""
                        getDefaultSharedPreferences().edit()
                            .putString(manage.entryPanelPreKey, oldRecord + tagStr)
                            .apply()
                        manage.updateEntryPromotion(
                            noticeResource, findTarget.bid,
                            PromotionEntryType.EFFECT, findRes
                        )
                        manage.promotionEntryStartShow(findRes)
                        // The loop variable is out of scope here, so group is the constructor's
                        // NoticeGroup again.
                        delay(group.tipDurationTime * 1000L)
                        scope.ensureActive()
                        // Only non-last items are reported, reset to nulls and followed by the
                        // interval wait.
                        if (index == lastIndex) {
                            manage.hideEntryPromotion()
                        } else {
                            manage.reportPromotionEntry()
                            manage.updateEntryPromotion(null, null, null, null)
                            delay(group.tipIntervalTime * 1000L)
                            scope.ensureActive()
                        }
                    } else {
                        LogWrapper.info("PromotionManage", "[handleEntryTypePromotion] cannot find notice:$noticeResource")
                        if (index == lastIndex) {
                            manage.hideEntryPromotion()
                        }
                    }
                }
            }
        }
    }
}
