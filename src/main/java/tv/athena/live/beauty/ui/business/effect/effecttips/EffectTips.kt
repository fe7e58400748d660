/*
 * Defines the bubble tip kinds as a sealed hierarchy, each subclass fixing a numeric level and a
 * tag and nothing else.
 */
package tv.athena.live.beauty.ui.business.effect.effecttips

/** 气泡tips类型
 */
sealed class EffectTips(val level: Int, val tag: String) {

    /**
     * Example: SlimBad prints as SlimBad(level:20).
     */
    override fun toString(): String {
        return "$tag(level:$level)"
    }

    /**
     * Levels rise by 10 from here to BodyParamsTooHigh at 50; these classes don't override equals,
     * so two instances are equal only when they are the same object.
     */
    class LogLegBad : EffectTips(
        level = 10,
        tag = "LogLegBad"
    )

    class SlimBad : EffectTips(
        level = 20,
        tag = "SlimBad"
    )

    class MulPersons : EffectTips(
        level = 30,
        tag = "MulPersons"
    )

    class EmojiNoFace : EffectTips(
        level = 40,
        tag = "EmojiNoFace"
    )

    class BodyParamsTooHigh : EffectTips(
        level = 50,
        tag = "BodyParamsTooHigh"
    )

    // 以下均为首次使用引导，level 均为 60
    class SlimFirstUseGuide : EffectTips(
        level = 60,
        tag = "SlimFirstUseGuide"
    )

    class LongLegFirstUseGuide : EffectTips(
        level = 60,
        tag = "LongLegFirstUseGuide"
    )

    class ShrinkHeadFirstUseGuide : EffectTips(
        level = 60,
        tag = "ShrinkHeadFirstUseGuide"
    )

}
