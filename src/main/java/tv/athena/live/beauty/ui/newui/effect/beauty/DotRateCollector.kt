package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.toProgress

/**
 * Collector that shows the dot-rate indicator on the progress bar.
 */
internal class DotRateCollector(
    private val bar: EffectSeekBar,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        val rate = (value as Number).toFloat()
        // Each emission turns the indicator on and moves it. Nothing here ever hides it.
        bar.setShowDotRate(true, rate.toProgress())
    }
}
