/*
 * Pairs the latest repository with the latest preview state. combine waits for a first value from
 * both flows, then emits on each change of either.
 */
package tv.athena.live.beauty.component.effect

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import tv.athena.live.beauty.core.framewrok.EntLiveRepository

internal fun Flow<EntLiveRepository?>.toRepositoryAndPreviewState(
    previewState: Flow<Boolean>
): Flow<Pair<EntLiveRepository?, Boolean>> {
    return combine(previewState) { repository, state ->
        repository to state
    }
}
