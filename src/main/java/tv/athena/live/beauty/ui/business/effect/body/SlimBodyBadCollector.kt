/*
 * Shows the slim body bad toast each time its status is true, then removes the slim bad tip 1500
 * ms later.
 */
package tv.athena.live.beauty.ui.business.effect.body

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.ui.business.effect.effecttips.TipsType
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 瘦身 tips 展示
 */
private class SlimBodyBadCollector(private val manage: BodyEffectManage) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        LogWrapper.info("BodyEffectManage", "[init] mSlimBodyBadTipsStatus:$value")
        // A false status only logs; no toast is shown and no tip is removed.
        if (!value) {
            return
        }
        toastService().showToast(
            manage.injectContext.getString(R.string.w1)
        )
        // A cancellation during this wait skips the tip removal below.
        delay(1500)
        // 消除 tips
        manage.effectTipsRepository?.removeTips(TipsType.SlimBad)
    }

}
