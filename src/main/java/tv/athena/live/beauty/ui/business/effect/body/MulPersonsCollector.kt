/*
 * Shows the multi-person toast when its status is true, waits 1500 ms, removes that tip, then
 * cancels and clears every job in the manager's job list.
 */
package tv.athena.live.beauty.ui.business.effect.body

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.ui.business.effect.effecttips.TipsType
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 多人 tips 展示
 */
private class MulPersonsCollector(private val manage: BodyEffectManage) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        LogWrapper.info("BodyEffectManage", "[init] mMulPersonsTipsStatus:${value}")
        // False values return early, leaving the jobs running.
        if (!value) {
            return
        }
        toastService().showToast(
            manage.injectContext.getString(R.string.S0)
        )
        delay(1500)
        manage.effectTipsRepository?.removeTips(TipsType.MulPersons)
        // 在第一次 如果已经展示了，必须将所有的 check
        LogWrapper.info("BodyEffectManage", "[init] first face overflow tips is show, cancel check job list")
        // Cancelling the pending check jobs stops further face overflow checks once this tip has
        // been shown.
        manage.jobs.forEach {
            it.cancel()
        }
        // job 已被 cancel 掉了，所以需要 clear
        manage.jobs.clear()
    }

}
