/*
 * Collects the selected matting effect and mirrors it in the dialog. A non-null effect shows the
 * R.id.T1 row, displays the effect and sets whether the switch is enabled. Null hides that row.
 */
package tv.athena.live.beauty.ui.matting.view

import android.widget.LinearLayout
import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.component.matting.R
import tv.athena.live.beauty.ui.matting.model.MattingEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible

internal suspend fun collectMattingEffect(
    flow: Flow<Any?>,
    viewPageDialogFragment: MattingEffectViewPageDialogFragment
) {
    flow.collect {
        val info = it as MattingEffect?
        info?.let {
            setViewVisible(viewPageDialogFragment.requireView().findViewById<LinearLayout>(R.id.T1))
            viewPageDialogFragment.showEffect(it)
            // Only the 3D effect type disables the switch; every other type enables it.
            if (it.type == MattingResType.THREED_EFFECT) {
                viewPageDialogFragment.setSwitchEnabled(false)
            } else {
                viewPageDialogFragment.setSwitchEnabled(true)
            }
        }
        // Null means no effect is selected, so after the row is hidden the switch is enabled
        // again.
        if (info == null) {
            setViewGone(viewPageDialogFragment.requireView().findViewById<LinearLayout>(R.id.T1))
            viewPageDialogFragment.setSwitchEnabled(true)
        }
    }
}
