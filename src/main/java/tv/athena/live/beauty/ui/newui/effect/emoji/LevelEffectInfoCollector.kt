/*
 * Logs each emitted level-effect value and updates the fragment to match. It shows the locked view
 * when a level limit is enabled for the type, shows the time-limit view for type 2, and otherwise
 * hides the level layout.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import android.view.View
import android.widget.RelativeLayout
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.effect.R
import tv.athena.live.beauty.core.LevelEffectType
import tv.athena.live.beauty.ui.business.effect.data.LevelEffectInfo
import tv.athena.live.beauty.utils.LogWrapper

internal class LevelEffectInfoCollector(
    private val fragment: EmojiEffectViewPageDialogFragment
) : FlowCollector<LevelEffectInfo?> {
    override suspend fun emit(value: LevelEffectInfo?) {
        LogWrapper.info(
            "EmojiEffectViewPageDialogFragment",
            "collect curLevelEffectInfo=$value"
        )
        if (value != null) {
            // The level-limit check runs first, so a type it accepts never reaches the time-limit
            // branch, even if that type is 2.
            if (LevelEffectType.isLevelLimitEnabled(value.levelType)) {
                fragment.updateLockedViewOf(value)
            } else if (value.levelType == 2) {
                fragment.updateTimeLimitViewOf(value)
            } else {
                // requireView throws IllegalStateException if the fragment has no view when a
                // value arrives.
                fragment.requireView().findViewById<RelativeLayout>(R.id.N1).visibility =
                    View.GONE
            }
        } else {
            fragment.requireView().findViewById<RelativeLayout>(R.id.N1).visibility = View.GONE
        }
    }
}
