/*
 * Implements the light detection API. It builds a fresh LightIdentifyFragment or
 * LightIdentifyTipFragment on each call, passing the optional component and view model through. It
 * also sets the shared top-level bubble-disable flag.
 */
package tv.athena.live.beauty.ui.light

import tv.athena.live.beauty.component.light.LightComponent
import tv.athena.live.beauty.component.light.LightComponentViewModel
import tv.athena.live.beauty.ui.api.ILightDetectionApi
import tv.athena.live.beauty.utils.LogWrapper

public class LightDetectionFragmentImpl(private val component: LightComponent? = null, private val viewModel: LightComponentViewModel? = null) :
    ILightDetectionApi {

    public fun noOp() {}

    override fun getFragment(): LightIdentifyFragment {
        return LightIdentifyFragment(component, viewModel)
    }

    override fun getTipFragment(): LightIdentifyTipFragment {
        return LightIdentifyTipFragment(component, viewModel)
    }

    override fun disableShowLightDetectBubble(disable: Boolean) {
        LogWrapper.info("LightDetectionFragmentImpl", "disableShowLightDetectBubble: $disable")
        // The flag is a top-level var, so the change applies across every instance and stays until
        // set again.
        disableLightDetectBubble = disable
    }
}
