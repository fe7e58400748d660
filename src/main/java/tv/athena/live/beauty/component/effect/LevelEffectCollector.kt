/*
 * Turns each emitted emoji effect into level-limit state on the shared view model. emit forwards
 * to cueEmojiEffect, which logs the request and then either starts the model's locked-effect timer
 * or stops it and sets levelEffectFlow directly. The flow is written here only on the null and
 * limit-disabled paths; the limited path leaves it unchanged.
 */
package tv.athena.live.beauty.component.effect

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogHelper.appendStringValue
import tv.athena.live.beauty.core.LevelEffectType
import tv.athena.live.beauty.ui.business.effect.data.EmojiEffect
import tv.athena.live.beauty.ui.business.effect.data.LevelEffectInfo
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 带等级限制的特效收集器
 */
internal class LevelEffectCollector constructor(
    val model: EffectComponentViewModel,
    private val scope: CoroutineScope
) : FlowCollector<EmojiEffect?> {

    override suspend fun emit(value: EmojiEffect?) {
        cueEmojiEffect(value)
    }

    /**
     * 触发指定的特效
     */
    suspend fun cueEmojiEffect(emojiEffect: EmojiEffect?) {
        val levelLimitType: Int? = emojiEffect?.levelLimitType
        val levelEffectLimitMessage: String? = emojiEffect?.levelEffectLimitMessage
        val maxLockedTypeLimitTime = model.getMaxLockedTypeLimitTime()
        appendStringValue(
            StringBuilder("startLevelEffectHandle [cueEmojiEffect] levelLimitType:").append(levelLimitType)
                .append(" maxLockedTypeLimitTime:").append(maxLockedTypeLimitTime).append(" emojiEffect:")
                .append(emojiEffect).append(" levelLimitMessage="),
            levelEffectLimitMessage,
            "EffectComponentViewModel"
        )
        // A null effect means nothing is applied, so the timer is stopped and any level prompt is
        // cleared before returning.
        if (emojiEffect == null) {
            model.stopLockedEffectUseTimer()
            model.levelEffectFlow.value = null
            return
        } else if (!LevelEffectType.isLevelLimitEnabled(levelLimitType)) {
            // No level limit applies, so any running lock countdown is stopped and control falls
            // through to the flow update below.
            model.stopLockedEffectUseTimer()
        } else {
            levelLimitType?.let {
                // A limit time of zero or less starts no timer and leaves levelEffectFlow as it
                // was.
                if (maxLockedTypeLimitTime > 0) {
                    model.startLockedEffectUseTimerOnMainThread(
                        maxLockedTypeLimitTime,
                        levelEffectLimitMessage,
                        levelLimitType
                    )
                }
            } ?: LogWrapper.eLog("EffectComponentViewModel", "cueEmojiEffect error levelLimitType null")
            // Returning here keeps the limited path from reaching the flow update below.
            return
        }
        // Only type 2 publishes a prompt here, with no remaining time given. For example, an
        // unlimited effect of type 2 yields LevelEffectInfo(2, message), and any other type yields
        // null.
        if (levelLimitType != null && levelLimitType == 2) {
            model.levelEffectFlow.value = LevelEffectInfo(
                2, levelEffectLimitMessage
            )
        } else {
            model.levelEffectFlow.value = null
        }
    }
}
