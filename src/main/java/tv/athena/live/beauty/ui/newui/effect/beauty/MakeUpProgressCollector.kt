/*
 * Turns any emitted number into a float and shows it on the seek bar, then saves it in the cache
 * in one of two ways, chosen by the constructor that built the collector. With a filter-up effect,
 * the value is saved as the filter part next to the current make-up value. Otherwise the make-up
 * effect's own valueFlow value is saved as the make-up part, with no filter part.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.ui.newui.utils.FilterStyleParam

class MakeUpProgressCollector(
    private val bar: EffectSeekBar,
    private val fragment: BeautyEffectViewPageFragment,
    private val effect: FilterEffect.StyleUpEffect.MakeUpEffect?
) : FlowCollector<Any> {

    /**
     * Set only by the secondary constructor; when non-null it takes priority over effect in emit.
     */
    private var filterUpEffect: FilterEffect.StyleUpEffect.FilterUpEffect? = null

    /**
     * Collector that updates the progress bar and caches the collected value as the filter param.
     */
    internal constructor(
        bar: EffectSeekBar,
        fragment: BeautyEffectViewPageFragment,
        effect: FilterEffect.StyleUpEffect.FilterUpEffect,
    ) : this(bar, fragment, null) {
        filterUpEffect = effect
    }

    override suspend fun emit(value: Any) {
        // A value that is not a Number throws ClassCastException here.
        val v = (value as Number).toFloat()
        bar.setProgress(v.toProgress())
        filterUpEffect?.let { effect ->
            fragment.readProgressCache()?.saveFilterParam(
                effect.effectId.toString(),
                FilterStyleParam(
                    filterParam = v,
                    makeUpParam = effect.makeUpValueFlow.value,
                )
            )
            // Returns early so the make-up branch below never runs for a filter-up collector.
            return
        }
        // A collector built with a null make-up effect only moves the bar.
        val effect = effect ?: return
        fragment.readProgressCache()?.saveFilterParam(
            effect.effectId.toString(),
            FilterStyleParam(
                null,
                effect.valueFlow.value
            )
        )
    }
}
