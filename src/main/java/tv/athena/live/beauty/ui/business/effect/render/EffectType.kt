/*
 * String keys for the kinds of beauty effect, each written once as a constant. SLIMMING is marked
 * deprecated, and BODY_TYPE carries the value "BODY".
 */
package tv.athena.live.beauty.ui.business.effect.render

object EffectType {
    const val BEAUTY = "beauty"

    const val PARTIALLY_LIGHT = "partiallyLight"

    @Deprecated("use BODY")
    const val SLIMMING = "slimming" // 瘦脸大眼

    const val BODY_TYPE = "BODY" // 整体调节

    const val FACE_LIST = "faceList" // 微整形

    const val FILTER = "filter" // 滤镜强度

    const val STYLE_FILTER_UP = "styleFilterUp" // 套妆

    const val STYLE_MAKE_UP = "styleMakeUp"

    /**
     * 表情
     */
    const val EMOJI = "emoji"

    /**
     * 氛围
     */
    const val ATMOSPHERE = "atmosphere"

    /**
     * 美妆
     */
    const val MAKE_UP = "makeUp"

    /**
     * 绿幕, 抠图
     */
    const val MATTING = "matting"
}
