/*
 * Shows each filter strength a filter-up effect emits on the seek bar. It then saves that strength
 * in the cache, under the effect's id, together with the effect's make-up value.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.ui.newui.utils.FilterStyleParam

class FilterUpProgressCollector(
    private val bar: EffectSeekBar,
    private val fragment: BeautyEffectViewPageFragment,
    private val effect: FilterEffect.StyleUpEffect.FilterUpEffect
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        bar.setProgress(value.toProgress())
        fragment.readProgressCache()?.saveFilterParam(
            effect.effectId.toString(),
            FilterStyleParam(
                value,
                effect.makeUpValueFlow.value
            )
        )
    }
}
