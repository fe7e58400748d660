package tv.athena.live.beauty.ui

import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.ui.api.IExternalEffectHandler
import tv.athena.live.beauty.utils.LogWrapper

/**
 * The effect component's handler of host-requested effects. It holds no engine resources of its own: the
 * effects it would apply go through the component's view model, which releases them.
 */
class ExternalEffectHandlerImpl(
    private val context: BeautyComponentContext,
    private val viewModel: EffectComponentViewModel
) : IExternalEffectHandler {

    override fun release() {
        LogWrapper.info("ExternalEffectHandlerImpl", "release")
    }
}
