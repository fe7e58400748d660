package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.component.common.widget.EffectSeekBar

/**
 * Collects dot-rate changes and shows the dot-rate indicator.
 */
internal suspend fun collectDotRate(
    flow: Flow<Any>,
    bar: EffectSeekBar,
) {
    // Suspends until the flow completes or the caller is cancelled.
    flow.collect(DotRateCollector(bar))
}
