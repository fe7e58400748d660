/*
 * A flow collector that shows or hides the fragment's reset layout. Each emitted value is read as
 * a Boolean, logged, and then used to pick the visibility: true shows the layout and false hides
 * it.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import android.widget.FrameLayout
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.beauty.R
import app.log.LogHelper
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible

/**
 * Shows the reset layout only while simple face data is available.
 */
class FaceDataVisibilityCollector<T>(
    private val fragment: BeautyEffectViewPageFragment
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws for a null value or for any value that is not a Boolean.
        val hasSimpleFaceData = value as Boolean
        LogHelper.logBooleanValue(
            "[collectSimpleFaceData] hasSimpleFaceDataFlow:",
            "BeautyEffectViewPageFragment",
            hasSimpleFaceData
        )
        if (hasSimpleFaceData) {
            // If the fragment has no view or the layout is not found, neither branch changes
            // anything.
            fragment.view?.findViewById<FrameLayout>(R.id.ent_beauty_effect_reset_layout)
                ?.setViewVisible()
        } else {
            fragment.view?.findViewById<FrameLayout>(R.id.ent_beauty_effect_reset_layout)
                ?.setViewGone()
        }
    }
}
