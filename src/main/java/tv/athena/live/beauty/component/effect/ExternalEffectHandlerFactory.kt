/*
 * Factory object, usable as a two-argument function, that builds an ExternalEffectHandlerImpl from
 * context and view model.
 */
package tv.athena.live.beauty.component.effect

import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.ui.ExternalEffectHandlerImpl

internal object ExternalEffectHandlerFactory :
		Function2<BeautyComponentContext, EffectComponentViewModel, ExternalEffectHandlerImpl?> {
	/**
	 * Never returns null; each call constructs a fresh handler.
	 */
	override fun invoke(
			ctx: BeautyComponentContext,
			model: EffectComponentViewModel
	): ExternalEffectHandlerImpl {
		return ExternalEffectHandlerImpl(ctx,model)
	}
}
