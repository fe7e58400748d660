/*
 * Supplies the exposure range as a (min, max) pair and logs it on every call.
 */
package tv.athena.live.beauty.ui.focus

import tv.athena.live.beauty.ui.business.utils.RomUtils
import tv.athena.live.beauty.utils.LogWrapper

internal object ExposureValueProvider : () -> Pair<Float, Float> {
    /**
     * The range is 0 to 1 when RomUtils.j() or RomUtils.l() is true, otherwise 0.2 to 0.8.
     */
    override fun invoke(): Pair<Float, Float> = when {
        (RomUtils.j() || RomUtils.l()) -> 0f to 1f
        else -> 0.2f to 0.8f
    }.also {
        LogWrapper.info(
            "EntShowLiveCameraFocusFragment", "get exposure  min value=${it.first} , max value=${it.second}"
        )
    }
}
