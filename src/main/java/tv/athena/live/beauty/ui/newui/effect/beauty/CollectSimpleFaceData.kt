/*
 * Collects the flow, passing each value to a FaceDataVisibilityCollector for the fragment.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow

suspend fun Flow<Any?>.collectSimpleFaceData(fragment: BeautyEffectViewPageFragment) {
    collect(FaceDataVisibilityCollector(fragment))
}
