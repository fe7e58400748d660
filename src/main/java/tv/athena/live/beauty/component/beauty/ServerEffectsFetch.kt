/*
 * Fetches server effects from the view model's core effect data API, or null when there is no API.
 */
package tv.athena.live.beauty.component.beauty

import tv.athena.live.beauty.core.tempdata.ServerEffect

class ServerEffectsFetch(private val viewModel: BeautyComponentViewModel) {
    suspend fun run(): List<ServerEffect>? = BeautyComponentViewModel.peekCoreEffectDataApi(viewModel)?.fetchServerEffects()
}
