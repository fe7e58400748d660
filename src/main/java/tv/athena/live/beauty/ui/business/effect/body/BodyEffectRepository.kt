/*
 * Holds the currently selected body effect in a state flow and edits that effect's active
 * parameter map. A caller selects an effect with updateCurBodyEffect before changing parameters,
 * because parameter writes go through the selected effect and are dropped while none is selected.
 * release clears the selection.
 */
package tv.athena.live.beauty.ui.business.effect.body

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.ui.business.effect.data.BodyEffect
import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 数据管理
 * */
class BodyEffectRepository(mScope: CoroutineScope) {

    companion object {
        private const val TAG = "BodyEffectRepository"
    }

    /**
     * 当前选择的特效
     * */
    internal val curBodyEffect = MutableStateFlow<BodyEffect?>(null)

    fun getCurBodyEffect(): StateFlow<BodyEffect?> {
        return curBodyEffect
    }

    /**
     * Returns false when no effect is selected, the key is absent or its value is missing, because
     * each of these falls back to 0f. Only a nonzero intensity counts as enabled, and
     * isSlimBodyEnabled follows the same rule.
     */
    fun isLongLegEnabled(): Boolean {
        val intensity = curBodyEffect.value?.useParams?.value?.get("LongLegIntensity")?.value ?: 0f
        return intensity != 0f
    }

    fun isSlimBodyEnabled(): Boolean {
        val intensity = curBodyEffect.value?.useParams?.value?.get("SlimBodyIntensity")?.value ?: 0f
        return intensity != 0f
    }

    fun release() {
        LogWrapper.info(TAG, "[release]")
        curBodyEffect.value = null
    }

    suspend fun updateBodyEffectUseParam(paramName: String, effectParam: EffectParam) {
        LogWrapper.info(TAG, "[updateBodyEffectUseParam] paramName:$paramName, effectParam:$effectParam")
        // Copies the current map and overwrites one key, so a map of {LongLegIntensity=0.3}
        // updated with SlimBodyIntensity=0.5 emits a map that holds both.
        val curParams = curBodyEffect.value?.useParams?.value
        val tempUseParams = mutableMapOf<String, EffectParam>()
        curParams?.let {
            tempUseParams.putAll(it)
        }
        tempUseParams[paramName] = effectParam
        emitUseParams(tempUseParams)
    }

    suspend fun emitUseParams(newUseParams: Map<String, EffectParam>) {
        LogWrapper.info(TAG, "[updateBodyEffectUseParam] newUseParams:$newUseParams")
        curBodyEffect.value?.emitUseParams(newUseParams)
    }

    suspend fun updateCurBodyEffect(bodyEffect: BodyEffect?) {
        LogWrapper.info(TAG, "[updateCurBodyEffect] bodyEffect:$bodyEffect")
        curBodyEffect.emit(bodyEffect)
    }

}
