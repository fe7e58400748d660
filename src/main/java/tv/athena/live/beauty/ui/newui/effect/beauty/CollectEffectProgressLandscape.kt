/*
 * Feeds every value of a flow to the landscape progress collector, which moves the seek bar and
 * saves the value together with the effect's filter param.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect

/**
 * Collects the flow into an [EffectProgressLandscapeCollector].
 */
internal suspend fun collectEffectProgressLandscape(
    flow: Flow<Any>,
    bar: EffectSeekBar,
    fragment: BeautyEffectViewPageFragment,
    effect: FilterEffect.StyleUpEffect.FilterUpEffect,
) {
    // Suspends until the flow ends or the calling coroutine is cancelled.
    flow.collect(EffectProgressLandscapeCollector(bar, fragment, effect))
}
