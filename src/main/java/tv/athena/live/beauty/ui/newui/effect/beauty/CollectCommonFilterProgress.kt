package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow

/**
 * Suspends until the flow completes, handing each value to CommonFilterProgressCollector.
 */
internal suspend fun BeautyEffectViewPageFragment.collectCommonFilterProgress(flow: Flow<Int>) {
    flow.collect(CommonFilterProgressCollector(this))
}
