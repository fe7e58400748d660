package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.ui.newui.utils.FilterStyleParam

class MakeUpProgressCollector(
    private val bar: EffectSeekBar,
    private val fragment: BeautyEffectViewPageFragment,
    private val effect: FilterEffect.StyleUpEffect.MakeUpEffect
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        bar.setProgress(value.toProgress())
        // The emitted value only drives the bar; the cache gets the current valueFlow value as
        // makeup, no filter part.
        fragment.readProgressCache()?.saveFilterParam(
            effect.effectId.toString(),
            FilterStyleParam(
                null,
                effect.valueFlow.value
            )
        )
    }
}
