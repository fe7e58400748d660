/*
 * Reacts to a common filter being picked or cleared. Both seek bars are hidden and the fragment's
 * makeup and filter jobs are cancelled. Only a non-null effect then reaches the fragment's change
 * handler.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.newui.utils.setViewGone

/**
 * Collector for common filter selection changes.
 * Hides the seek bars, then delegates to the fragment's handler.
 */
internal class CommonFilterProgressCollector(
    private val fragment: BeautyEffectViewPageFragment,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // This is a nullable cast: a null emission passes, while any other type throws
        // ClassCastException.
        val effect = value as FilterEffect.CommonEffect?
        fragment.view?.findViewById<EffectSeekBar>(R.id.ent_effect_first_seekbar)?.setViewGone()
        // The safe calls skip hiding when the fragment has no view or a bar is absent.
        fragment.view?.findViewById<EffectSeekBar>(R.id.ent_effect_second_seekbar)?.setViewGone()
        // Cancellation runs even for a null emission, and always before the handler is reached.
        fragment.cancelMakeUpJob()
        fragment.cancelFilterJobs()
        // A null effect stops here, after the bars are hidden and the jobs are cancelled.
        effect?.let { fragment.onCommonEffectChanged(it) }
    }
}
