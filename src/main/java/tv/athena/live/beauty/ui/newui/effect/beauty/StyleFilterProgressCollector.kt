/*
 * A flow collector that reacts to a selected style effect. For each value it hides both effect
 * seek bars and their two labels, cancels the fragment's makeup and filter jobs, and then passes
 * the effect to the fragment's handler for that effect's subtype.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import android.widget.TextView
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.newui.utils.setViewGone

class StyleFilterProgressCollector<T>(
    private val fragment: BeautyEffectViewPageFragment
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws for a null value or for any value that is not a StyleUpEffect.
        val effect = value as FilterEffect.StyleUpEffect
        fragment.view
            ?.findViewById<EffectSeekBar>(R.id.ent_effect_first_seekbar)
            ?.setViewGone()

        fragment.view
            ?.findViewById<EffectSeekBar>(R.id.ent_effect_second_seekbar)
            ?.setViewGone()

        fragment.view?.findViewById<TextView>(R.id.seekbar_txt_beauty)
            ?.setViewGone()
        fragment.view?.findViewById<TextView>(R.id.seekbar_txt_filter)
            ?.setViewGone()
        // Both jobs are cancelled before any style handler runs.
        fragment.cancelMakeUpJob()
        fragment.cancelFilterJobs()

        // A StyleUpEffect that is neither a FilterUpEffect nor a MakeUpEffect gets only the hiding
        // and cancelling above.
        if (effect is FilterEffect.StyleUpEffect.FilterUpEffect) {
            // When commonSingleService reports enabled, a filter effect goes to the landscape
            // handler; otherwise it goes to the filter handler.
            if (commonSingleService().isEnabled()) {
                fragment.onLandScapeStyleChanged(effect)
            } else {
                fragment.onFilterStyleChanged(effect)
            }
        } else if (effect is FilterEffect.StyleUpEffect.MakeUpEffect) {
            fragment.onMakeUpStyleChanged(effect)
        }
    }
}
