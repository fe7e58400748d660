/*
 * Collects every common filter effect from the flow into a CommonFilterProgressCollector bound to
 * this fragment, and suspends until the flow ends.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect

internal suspend fun BeautyEffectViewPageFragment.collectCommonFilterProgress(flow: Flow<FilterEffect.CommonEffect>) {
    flow.collect(CommonFilterProgressCollector(this))
}
