/*
 * Collects the repository's current background effect flow, handing each emission to a render
 * collector bound to the model.
 */
package tv.athena.live.beauty.component.matting

import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository

internal suspend fun collectMattingBgEffectRender(mattingEffectRepo: MattingEffectRepository, model: MattingComponentViewModel) {
    mattingEffectRepo.getCurMattingBgEffect().collect(MattingBgEffectRenderCollector(model))
}
