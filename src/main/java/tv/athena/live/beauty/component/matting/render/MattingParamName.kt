/*
 * Holds the string parameter keys used by the matting render code, kept as internal constants in
 * one object.
 */
package tv.athena.live.beauty.component.matting.render

/**
 * DESC：分割模块Param名称
 */
object MattingParamName {

    /**
     * 抠色图水印
     */
    internal const val keyColor = "KeyColor"

    /**
     * 人像背景虚化偏移倍数
     */
    internal const val bgBokehBlurOffset: String = "BgBokehBlurOffset"

    /**
     * 光影参数
     */
    internal const val lightWrapLevel: String = "LightWrapLevel"
    /**
     * Two flag keys sharing the light-wrap group; note colorAdjFlag's value starts lowercase.
     */
    internal const val lightWrapFlag: String = "LightWrapFlag"
    internal const val colorAdjFlag: String = "colorAdjFlag"
}
