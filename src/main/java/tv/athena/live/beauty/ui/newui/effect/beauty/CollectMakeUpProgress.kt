/*
 * Hands each value of a flow to a makeup progress collector built for the given bar, fragment and
 * effect, and suspends until collection stops.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect

/**
 * Collects the flow into a [MakeUpProgressCollector] for the landscape layout.
 */
internal suspend fun collectMakeUpProgress(
    flow: Flow<Any>,
    bar: EffectSeekBar,
    fragment: BeautyEffectViewPageFragment,
    effect: FilterEffect.StyleUpEffect.FilterUpEffect,
) {
    // A new collector instance is created on each call and is not shared with other collections.
    flow.collect(MakeUpProgressCollector(bar, fragment, effect))
}
