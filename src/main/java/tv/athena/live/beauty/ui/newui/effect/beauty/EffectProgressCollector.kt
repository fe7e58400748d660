/*
 * Mirrors each emitted value onto the seek bar. It also stores the value in the fragment's
 * progress cache under the effect id, paired with the effect's current filter value.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.ui.newui.utils.FilterStyleParam

/**
 * Collector that updates the progress bar and caches the collected value as the makeup param.
 */
internal class EffectProgressCollector(
    private val bar: EffectSeekBar,
    private val fragment: BeautyEffectViewPageFragment,
    private val effect: FilterEffect.StyleUpEffect.FilterUpEffect,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // A non-Number value throws ClassCastException, and an Int such as 50 becomes 50.0f.
        val v = (value as Number).toFloat()
        // Only the bar gets the toProgress conversion, while the cache keeps the raw v.
        bar.setProgress(v.toProgress())
        // Nothing is saved if the fragment returns no cache. filterParam is read from
        // effectValueFlow when emit runs, so it holds the latest filter value.
        fragment.readProgressCache()?.saveFilterParam(
            effect.effectId.toString(),
            FilterStyleParam(
                filterParam = effect.effectValueFlow.value,
                makeUpParam = v,
            )
        )
    }
}
