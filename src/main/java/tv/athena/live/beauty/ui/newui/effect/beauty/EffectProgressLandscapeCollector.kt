/*
 * Does the same work in the landscape layout: each emitted value sets the seek bar, then is cached
 * with the effect's current filter value under the effect id.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.ui.newui.utils.FilterStyleParam

/**
 * Collector for the landscape layout, similar to [EffectProgressCollector].
 */
internal class EffectProgressLandscapeCollector(
    private val bar: EffectSeekBar,
    private val fragment: BeautyEffectViewPageFragment,
    private val effect: FilterEffect.StyleUpEffect.FilterUpEffect,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // Throws ClassCastException for a non-Number value, and an emitted Int 30 becomes 30.0f.
        val v = (value as Number).toFloat()
        // The bar shows the converted progress, while the raw float is what gets cached.
        bar.setProgress(v.toProgress())
        // The save is skipped when readProgressCache returns null. The stored filterParam is
        // whatever effectValueFlow holds at this moment.
        fragment.readProgressCache()?.saveFilterParam(
            effect.effectId.toString(),
            FilterStyleParam(
                filterParam = effect.effectValueFlow.value,
                makeUpParam = v,
            )
        )
    }
}
