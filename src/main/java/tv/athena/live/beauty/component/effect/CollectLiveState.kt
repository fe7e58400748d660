/*
 * Hands each live stage from this flow to a LiveStageCollector for the view model, suspending
 * while collection runs.
 */
package tv.athena.live.beauty.component.effect

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.core.framewrok.EntShowLiveStage

internal suspend fun Flow<EntShowLiveStage?>.collectLiveState(
    model: EffectComponentViewModel
) {
    collect(LiveStageCollector(model))
}
