package tv.athena.live.beauty.ui.api

import androidx.fragment.app.Fragment

/**
 * The light-detection views that the host places: the detection fragment, its tip, and the tip bubble switch.
 */
interface ILightDetectionApi {
    fun getFragment(): Fragment

    fun getTipFragment(): Fragment

    fun disableShowLightDetectBubble(disable: Boolean)
}
