/*
 * Collects the switch state and updates the switch icon (R.id.V1) and label (R.id.W1) to match it.
 * True picks o1 and z0, and false picks p1 and M0.
 */
package tv.athena.live.beauty.ui.matting.view

import android.widget.ImageView
import android.widget.TextView
import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.component.matting.R

internal suspend fun collectSwitchState(
    flow: Flow<Any?>,
    viewPageDialogFragment: MattingEffectViewPageDialogFragment
) {
    // Null values are skipped, so the icon and label keep their last state.
    flow.collect {
        (it as Boolean?)?.let {
            viewPageDialogFragment.requireView().findViewById<ImageView>(R.id.V1).setImageResource(
                if (it) R.drawable.o1 else R.drawable.p1
            )
            viewPageDialogFragment.requireView().findViewById<TextView>(R.id.W1).setText(
                if (it) {
                    viewPageDialogFragment.getString(R.string.z0)
                } else {
                    viewPageDialogFragment.getString(R.string.M0)
                }
            )
        }
    }
}
