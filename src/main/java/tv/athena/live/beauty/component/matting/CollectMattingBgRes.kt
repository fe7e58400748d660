/*
 * Collects the repository's current background resource flow, passing each value to a
 * MattingBgResCollector that uses userScope for 3D effect updates.
 */
package tv.athena.live.beauty.component.matting

import kotlinx.coroutines.CoroutineScope
import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository

/**
 *  bg effect res
 */
internal suspend fun collectMattingBgRes(mattingEffectRepo: MattingEffectRepository, model: MattingComponentViewModel, userScope: CoroutineScope) {
    mattingEffectRepo.getCurMattingBgRes().collect(MattingBgResCollector(model, userScope))
}
