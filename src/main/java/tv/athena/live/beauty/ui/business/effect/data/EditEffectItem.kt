/*
 * Holds one adjustable beauty, body or slimming item for the panel. Its current percent lives in a
 * MutableStateFlow, which is exposed read-only as paramFlow. emitCurValue pushes a new Param to
 * every collector. curPercent and lastPercent are plain fields that copy the flow's starting value
 * once; emitCurValue does not update them, so callers must keep them in step themselves.
 */
package tv.athena.live.beauty.ui.business.effect.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 美颜或美体面板显示的数据 Model
 */
class EditEffectItem(
    val effectId: Int,
    val title: String,
    val paramName: String,
    val effectType: String,
    delValue: Float = .0f,
    val minValue: Float = .0f,
    val maxValue: Float = 1.0f,
    val ofDefaultValue: Float? = null
) {

    var title2: String = ""
    var subTitle: String = ""

    /**
     * delValue is not kept as a property. It only becomes the curPercent of the first Param here.
     */
    private val mEffectParam = MutableStateFlow(
        Param(
            paramName, delValue, effectType
        )
    )

    /**
     * StateFlow skips values equal to the current one, and Param is a data class, so emitting the
     * same percent twice notifies collectors only once. For example, emitting 0.5 while 0.5 is
     * already held sends nothing.
     */
    suspend fun emitCurValue(curValue: Float) {
        mEffectParam.emit(Param(paramName, curValue, effectType))
    }

    val paramFlow: StateFlow<Param> by this::mEffectParam

    // 当前百分比值
    var curPercent: Float = mEffectParam.value.curPercent

    // 上次调节结束时的百分比值
    var lastPercent: Float = curPercent

    /**
     * This reads the flow, which can differ from curPercent once emitCurValue has run.
     */
    fun getParamPercent(): Float {
        return mEffectParam.value.curPercent
    }

    val isBeauty: Boolean // 是否是美颜
        get() = effectType == "beauty"

    /**
     * The comparison is case-sensitive and expects upper-case "BODY", while the other types are
     * lower case.
     */
    val isBody: Boolean  // 是否是美体
        get() = effectType == "BODY"

    val isSlimming: Boolean // 是否是美型
        get() = effectType == "slimming"

    val isMixedConfig: Boolean //是否是 MixedConfig
        get() = paramName == "Mixed_Config"

    override fun toString(): String {
        return "EditEffectItem(title='$title', paramName='$paramName', " +
                "effectType='$effectType', minValue=$minValue, maxValue=$maxValue, title2='$title2', subTitle='$subTitle', ofDefaultValue:$ofDefaultValue, " +
                "getCurPercent:${getParamPercent()}, " +
                "mEffectParam=${mEffectParam.value})"
    }

    data class Param(val paramName: String, val curPercent: Float, val effectType: String)
}
