/*
 * Pipes the repository's current emoji effect into an EmojiRenderCollector bound to the view
 * model, suspending while collection runs.
 */
package tv.athena.live.beauty.component.effect

import tv.athena.live.beauty.ui.business.effect.kind.EmojiEffectRepository

//当前表情样式——渲染更新
internal suspend fun EmojiEffectRepository.collectEmojiRender(
    model: EffectComponentViewModel
) {
    curEmojiEffectFlow.collect(EmojiRenderCollector(model))
}
