/*
 * Asks the core effect data API to sync the effect list when the API is present.
 */
package tv.athena.live.beauty.component.beauty

class SyncEffectListTask(private val viewModel: BeautyComponentViewModel) {
    suspend fun run() = BeautyComponentViewModel.peekCoreEffectDataApi(viewModel)?.syncEffectList()
}
