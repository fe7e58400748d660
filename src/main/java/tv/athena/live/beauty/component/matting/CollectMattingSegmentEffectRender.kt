/*
 * Suspends until the segment effect flow completes or is cancelled, letting
 * MattingSegmentEffectCollector render or destroy the model's segment effect per value.
 */
package tv.athena.live.beauty.component.matting

import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository

/**
 *  seg effect
 */
internal suspend fun collectMattingSegmentEffectRender(mattingEffectRepo: MattingEffectRepository, model: MattingComponentViewModel) {
    mattingEffectRepo.getCurMattingSegmentEffect().collect(MattingSegmentEffectCollector(model))
}
