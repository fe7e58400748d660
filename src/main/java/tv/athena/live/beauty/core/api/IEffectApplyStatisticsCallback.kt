package tv.athena.live.beauty.core.api

/**
 * 美颜特效应用结果，用于上报事件
 */
interface IEffectApplyStatisticsCallback {

    companion object {
        const val TYPE_SIMPLE_BEAUTY = 1 //基础美颜

        const val TYPE_STYLE = 2 //妆容

        const val TYPE_FILTER = 3 //滤镜

        const val TYPE_GESTURE = 4 //手势

        const val TYPE_EMOJI = 5 //头饰

        const val TYPE_STICKER = 6 //贴纸
    }

    /**
     * Type: [TYPE_SIMPLE_BEAUTY], [TYPE_STYLE], [TYPE_FILTER], [TYPE_GESTURE]
     */
    fun onEffectApply(effectType: Int, effectId: Int, effectName: String, level: Float? = null) {
        // By default the effect type is dropped and the call forwards to the typeless overload.
        // Implementers that need the type must override this.
        onEffectApply(effectId, effectName, level)
    }

    /**
     * Type: [TYPE_EMOJI], [TYPE_STICKER]
     */
    fun onEffectApply(effectId: Int, effectName: String, level: Float? = null)

    /**
     * Type: [TYPE_SIMPLE_BEAUTY], [TYPE_STYLE], [TYPE_FILTER], [TYPE_GESTURE]
     */
    fun onEffectCancel(effectType: Int, effectId: Int, effectName: String, cancelByNextEffect: Boolean = false) {
        // Forwards without effectType or cancelByNextEffect unless overridden.
        onEffectCancel(effectId, effectName)
    }

    /**
     * Type: [TYPE_EMOJI], [TYPE_STICKER]
     */
    fun onEffectCancel(effectId: Int, effectName: String)
}
