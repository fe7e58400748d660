/*
 * Handles a dialog-type promotion notice. It marks the notice's cache id as done, saves that list,
 * and then shows a promotion dialog unless the matting blacklist rules it out. The dialog's click
 * callback turns the server effect into a routed event and updates the promotion state through the
 * same manage object.
 */
package tv.athena.live.beauty.component.common.promotion

import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tv.athena.live.beauty.component.base.Event
import tv.athena.live.beauty.component.base.EventParam
import tv.athena.live.beauty.component.common.router.CMD_3000
import tv.athena.live.beauty.core.tempdata.NoticeResource
import tv.athena.live.beauty.utils.LogWrapper

/**
 * Records the promotion in the cache and shows the promotion dialog; a click on it routes the command.
 */
internal class HandleDialogTypePromotionShower(
        private val targetNotice: NoticeResource,
        private val manage: PromotionManage,
        private val routerCmd: Int,
        private val promotionServerEffect: PromotionServerEffect,
        private val fragmentManager: FragmentManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(param: CoroutineScope) {
        val curEffect = targetNotice.dialogPromotionCacheId
        LogWrapper.info("PromotionManage", "[handleDialogTypePromotion] show PromotionDialogFragment, curEffect:${curEffect} isMattingInBlackList:${manage.isMattingInBlackList()}")
        // The id is recorded before the blacklist check, so a skipped promotion also counts as
        // done. If the flow holds no list yet, nothing is added.
        manage.hasDonePromotionListFlow.value?.add(
                PromotionCacheModel(curEffect, "")
        )
        // Saving runs on the main dispatcher, and the dialog is built only after it returns.
        withContext(Dispatchers.Main) { manage.cachePromotionListToFile() }
        // Only command CMD_3000 is blocked by the blacklist. Any other command still shows the
        // dialog.
        if (manage.isMattingInBlackList() && routerCmd == CMD_3000) {
            LogWrapper.info("PromotionManage", "[handleDialogTypePromotion] isMattingInBlackList ignore")
            return
        }
        // Set only on the path that actually shows the dialog.
        alreadyShowPromotionDialog = true
        PromotionDialogFragment(manage.statisticsReport, promotionServerEffect, manage.commonService, targetNotice.popupUrl) {
            val params = JSONObject()
            // With org.json, putting a null value removes the key, so a missing server effect
            // leaves effectId out of params.
            params.put("effectId", promotionServerEffect.serverEffectValue?.id)
            params.put("groupBid", promotionServerEffect.bidValue)
            // The event data carries the same fragment manager the dialog was shown with.
            val data = EventParam(routerCmd, params).apply {
                this.fragmentManager = this@HandleDialogTypePromotionShower.fragmentManager
            }
            val event = Event(routerCmd, data)
            manage.eventRouter.sendEvent(event)
            // Runs on every click, after the event has been sent.
            manage.updateDialogPromotionState(promotionServerEffect)
            LogWrapper.info("PromotionManage", "[handleDialogTypePromotion] click promotion, event:$event")
        }.show(fragmentManager, "PromotionDialogFragment")
    }
}
