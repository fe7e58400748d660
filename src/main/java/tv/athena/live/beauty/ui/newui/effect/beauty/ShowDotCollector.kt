/*
 * For each emitted float, calls setShowDotRate with true and the value converted by toProgress,
 * and never calls setProgress or the cache.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.toProgress

class ShowDotCollector(
    private val bar: EffectSeekBar
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        bar.setShowDotRate(true, value.toProgress())
    }
}
