/*
 * Fetches local effect groups from the view model's core effect data API, or null when there is no
 * API.
 */
package tv.athena.live.beauty.component.beauty

import tv.athena.live.beauty.core.tempdata.EffectGroup

class LocalEffectGroupsFetch(private val viewModel: BeautyComponentViewModel) {
    suspend fun run(): List<EffectGroup>? = BeautyComponentViewModel.peekCoreEffectDataApi(viewModel)?.fetchLocalEffectGroups()
}
