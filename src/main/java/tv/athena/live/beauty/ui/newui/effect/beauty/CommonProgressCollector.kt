/*
 * Shows each value a common effect emits on the seek bar, then saves that value as the filter part
 * of the effect's cache entry under its id, leaving the make-up part null.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.ui.newui.utils.FilterStyleParam

class CommonProgressCollector(
    private val bar: EffectSeekBar,
    private val fragment: BeautyEffectViewPageFragment,
    private val effect: FilterEffect.CommonEffect,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        bar.setProgress(value.toProgress())
        // If readProgressCache returns null, nothing is saved, but the bar has already moved.
        fragment.readProgressCache()?.saveFilterParam(effect.effectId.toString(), FilterStyleParam(value, null))
    }
}
