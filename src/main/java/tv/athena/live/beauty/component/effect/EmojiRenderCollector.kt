/*
 * Reacts to each change of the current emoji effect. It first runs two view-model checks against
 * the new value and only logs their true results. It then either renders the effect or tears the
 * render down.
 */
package tv.athena.live.beauty.component.effect

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.ui.business.effect.data.EmojiEffect
import tv.athena.live.beauty.utils.LogWrapper

//当前表情样式——渲染更新
internal class EmojiRenderCollector(private val model: EffectComponentViewModel) :
    FlowCollector<EmojiEffect?> {
    override suspend fun emit(value: EmojiEffect?) {
        LogWrapper.info("EffectComponentViewModel", "collectEmojiRender: effect=$value")
        if (model.checkMattingWhenCoverEffectFinish(value)) {
            LogWrapper.info(
                "EffectComponentViewModel",
                "collectEmojiRender: effect=$value checkMattingWhenCoverEffectFinish true"
            )
        }
        if (model.checkStyleUpWhenLockedEffectFinish(value)) {
            LogWrapper.info(
                "EffectComponentViewModel",
                "collectEmojiRender: effect=$value checkStyleUpWhenLockedEffectFinish true"
            )
        }
        // A non-null effect is rendered and returns early; if no renderer exists, control falls
        // through and the destroy call below does nothing either.
        if (value != null) {
            model.emojiEffectRender?.let {
                it.renderEmojiEffect(value)
                return
            }
        }
        // Reached for a null effect, meaning none is selected, so the renderer's current effect is
        // destroyed.
        model.emojiEffectRender?.destroyEffect()
    }
}
