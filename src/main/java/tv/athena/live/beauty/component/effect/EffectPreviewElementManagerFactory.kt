/*
 * Factory object, usable as a two-argument function, that builds an EffectPreviewElementManager
 * from the component context and view model.
 */
package tv.athena.live.beauty.component.effect

import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.effect.preview.EffectPreviewElementManager

internal object EffectPreviewElementManagerFactory :
		Function2<BeautyComponentContext, EffectComponentViewModel, EffectPreviewElementManager?> {
	/**
	 * Narrows Function2's nullable return to non-null; each call creates a new manager.
	 */
	override fun invoke(
			ctx: BeautyComponentContext,
			model: EffectComponentViewModel
	): EffectPreviewElementManager {
		return EffectPreviewElementManager(ctx,model)
	}
}
