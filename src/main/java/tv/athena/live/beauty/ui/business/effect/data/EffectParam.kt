/*
 * Holds a beauty or body parameter's value together with its range and labels. The range defaults
 * to 0 to 1 and the default value to 0.5. duplicate gives an independent copy that can be edited
 * without touching the original.
 */
package tv.athena.live.beauty.ui.business.effect.data

/**
 * 美颜或美体参数
 */
class EffectParam(
    val paramName: String,
    var value: Float,
    val effectType: String // 效果类型
) {
    var minValue = 0.0f
    var maxValue = 1.0f
    var defaultValue = 0.5f
    var extraValue = 0.0f
    var subTitle = ""
    var title2 = ""
    var title = ""

    val isBeauty: Boolean //是否是美颜
        get() = effectType == "beauty"

    val isMixedConfig: Boolean //是否是 MixedConfig
        get() = paramName == "Mixed_Config"

    /**
     * Copies each field by hand. A new field must be added here too, or copies would silently fall
     * back to that field's initializer.
     */
    fun duplicate(): EffectParam {
        val result = EffectParam(
            paramName,
            value,
            effectType
        )
        result.minValue = minValue
        result.maxValue = maxValue
        result.defaultValue = defaultValue
        result.extraValue = extraValue
        result.subTitle = subTitle
        result.title2 = title2
        result.title = title
        return result
    }

    override fun toString(): String {
        // Note that defaultValue is printed under the label delValue.
        return "EffectParam(paramName='$paramName', curValue=$value, min=$minValue, delValue=$defaultValue" +
                ", max=$maxValue, type='$effectType', title='$title')"
    }
}
