/*
 * Mirrors each boolean from the switch flow onto the selected state of one text view in the
 * fragment, and logs each value.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import android.widget.TextView

import kotlinx.coroutines.flow.Flow

import app.log.LogHelper

import tv.athena.live.beauty.component.beauty.R

suspend fun collectNewBeautySwitch(
    switchNewBeautyStateFlow: Flow<Any?>,
    fragment: BeautyEffectViewPageFragment,
) {
    switchNewBeautyStateFlow.collect {
        // A null or non-Boolean emission makes this cast throw and ends the collection.
        val enable: Boolean = it as Boolean
        LogHelper.logBooleanValue("[switchNewBeautyStateFlow] collect:", "BeautyEffectViewPageFragment", enable)
        // Before the view exists this is null, so the selected state is left untouched.
        val tvNewBeautySwitch: TextView? = fragment.view?.findViewById(R.id.E1)

        when {
            enable -> {
                tvNewBeautySwitch?.isSelected = true
            }
            else -> {
                tvNewBeautySwitch?.isSelected = false
            }
        }
    }
}
