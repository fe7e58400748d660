/*
 * Collects the orientation flow and hands each value to one OrientationCollector bound to the view
 * model.
 */
package tv.athena.live.beauty.component.beauty

import kotlinx.coroutines.flow.Flow

class OrientationCollection(
    private val flow: Flow<Boolean?>,
    private val viewModel: BeautyComponentViewModel
) {
    suspend fun run() {
        flow.collect (OrientationCollector(viewModel))
    }
}
