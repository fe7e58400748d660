/*
 * Asks the core effect data API to prepare local effects, and skips this when the API is absent.
 */
package tv.athena.live.beauty.component.beauty

class LocalEffectsPreparation(private val viewModel: BeautyComponentViewModel) {
    suspend fun run() = BeautyComponentViewModel.peekCoreEffectDataApi(viewModel)?.prepareLocalEffects()
}
