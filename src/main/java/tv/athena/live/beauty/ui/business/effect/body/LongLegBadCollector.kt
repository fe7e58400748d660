/*
 * Shows the long leg bad toast each time its tips status is true, then after a short wait removes
 * that tip from the tips repository.
 */
package tv.athena.live.beauty.ui.business.effect.body

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.ui.business.effect.effecttips.TipsType
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 长腿 tips 展示
 */
private class LongLegBadCollector(private val manage: BodyEffectManage) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        LogWrapper.info("BodyEffectManage", "[init] mLongLegBodyBadTipsStatus:${value}")
        if (!value) {
            return
        }
        toastService().showToast(
            manage.injectContext.getString(R.string.Q0)
        )
        // The collector suspends here for 1500 ms; if collection is cancelled during the wait,
        // delay throws and the tip is not removed.
        delay(1500)
        // 消除 tips
        manage.effectTipsRepository?.removeTips(TipsType.LogLegBad)
    }

}
