/*
 * Runs an effect progress collector over a flow, so that each emitted value moves the seek bar and
 * is saved in the fragment's progress cache.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect

/**
 * Collects the flow into an [EffectProgressCollector].
 */
internal suspend fun collectEffectProgress(
    flow: Flow<Any>,
    bar: EffectSeekBar,
    fragment: BeautyEffectViewPageFragment,
    effect: FilterEffect.StyleUpEffect.FilterUpEffect,
) {
    // collect suspends the caller until the flow completes or the coroutine is cancelled, and each
    // value goes to emit.
    flow.collect(EffectProgressCollector(bar, fragment, effect))
}
