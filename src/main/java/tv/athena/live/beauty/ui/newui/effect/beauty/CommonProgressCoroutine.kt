/*
 * Suspends while it collects the flow into a CommonProgressCollector, so every value reaches the
 * bar and cache until the flow ends.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect

suspend fun commonProgress(
    flow: Flow<Float>,
    bar: EffectSeekBar,
    fragment: BeautyEffectViewPageFragment,
    effect: FilterEffect.CommonEffect,
) {
    flow.collect(CommonProgressCollector(bar, fragment, effect))
}
