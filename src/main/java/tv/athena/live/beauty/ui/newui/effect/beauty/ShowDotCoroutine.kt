/*
 * Suspends while it collects the flow into a ShowDotCollector until the flow ends or is cancelled.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.component.common.widget.EffectSeekBar

suspend fun showDot(flow: Flow<Float>, bar: EffectSeekBar) {
    flow.collect(ShowDotCollector(bar))
}
