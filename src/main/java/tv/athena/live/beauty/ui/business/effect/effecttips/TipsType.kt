/*
 * Closed set of singleton tip kinds that EffectTipsRepository uses as map keys and matches
 * exhaustively to pick each kind's flow. Every case is an object with a fixed toString for
 * logging, and only BodyParamsTooHigh carries data.
 */
package tv.athena.live.beauty.ui.business.effect.effecttips

sealed interface TipsType {

    /**
     * 身形畸形警告
     */
    object LogLegBad : TipsType {
        override fun toString(): String = "LogLegBad"
    }

    /**
     * 身形挤压警告
     */
    object SlimBad : TipsType {
        override fun toString(): String = "SlimBad"
    }

    /**
     * 多人警告
     */
    object MulPersons : TipsType {
        override fun toString(): String = "MulPersons"
    }

    /**
     * 身形参数过高警告
     */
    object BodyParamsTooHigh : TipsType {

        /**
         * Mutable state on a singleton: every use of BodyParamsTooHigh shares this one value, and
         * removeTips reads it to decide which seen flag to save.
         */
        var paramName: String? = null

        override fun toString(): String = "BodyParamsTooHigh(paramName=$paramName)"
    }

    /**
     * emoji没识别到脸
     */
    object EmojiNoFace : TipsType {
        override fun toString(): String = "EmojiNoFace"
    }

    /**
     * 身形 变瘦 首次使用引导
     */
    object SlimFirstUseGuide : TipsType {
        override fun toString(): String = "SlimFirstUseGuide"
    }

    /**
     * 长腿 首次使用引导
     */
    object LongLegFirstUseGuide : TipsType {
        override fun toString(): String = "LongLegFirstUseGuide"
    }

    /**
     * 缩头 首次使用引导
     */
    object ShrinkHeadFirstUseGuide : TipsType {
        override fun toString(): String = "ShrinkHeadFirstUseGuide"
    }
}
