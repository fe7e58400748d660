package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.ui.newui.utils.FilterStyleParam

/**
 * Collector that updates the progress bar and caches the collected value as the filter param.
 */
internal class MakeUpProgressCollector(
    private val bar: EffectSeekBar,
    private val fragment: BeautyEffectViewPageFragment,
    private val effect: FilterEffect.StyleUpEffect.FilterUpEffect,
) : FlowCollector<Any> {
    /**
     * The bar is updated even when there is no cache to save into.
     */
    override suspend fun emit(value: Any) {
        val v = (value as Number).toFloat()
        bar.setProgress(v.toProgress())
        // The collected value is stored as the filter param. makeUpValueFlow supplies the makeup
        // param, so that value stays unchanged.
        fragment.readProgressCache()?.saveFilterParam(
            effect.effectId.toString(),
            FilterStyleParam(
                filterParam = v,
                makeUpParam = effect.makeUpValueFlow.value,
            )
        )
    }
}
