/*
 * Holds one face (filter or makeup) effect with its parameter map and a mixing ratio. Parameters
 * live in paramsFlow as a snapshot map, and each change builds a new map and emits it through
 * updateParams, so collectors always get a whole replacement. updateMixedValue rescales every
 * parameter from its default by the ratio of the new mixed value to defaultMixedValue, except
 * aliases in noMixedParams, which keep their value. initMixedValue takes the server bounds and
 * reset value, and getServerResetMixedValue falls back to defaultMixedValue when none was given.
 */
package tv.athena.live.beauty.ui.business.effect.data

import kotlin.math.abs
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo

/**
 * Not a data class, so equals is identity; isSameEffect is the value comparison, on id, ovoId,
 * name and effect file md5.
 */
class FaceEffect(
    /**
     * effect分组标识
     */
    val id: Int,
    /**
     * ovo配置文件Id
     */
    val ovoId: Int,

    /**
     * effect名称
     */
    val name: String,

    /**
     * effect文件
     */
    var effectFile: EffectFile,


) {
    companion object {
        private const val TAG = "FaceEffect";

        /** The key of a face effect's mixed value among the params in use, as its edit item (Mixed_Config) names it. */
        const val OPV_PARAM_NAME = "Mixed_Config"
    }

    /** The mixed value as a param of the face list. */
    val opvEffectParam: EffectParam
        get() = EffectParam(OPV_PARAM_NAME, curMixedValue, "faceList")

    /**
     * Aliases of params exempt from mixing, kept in insertion order and replaced as a whole by
     * setNoMixedParams.
     */
    internal val noMixedParams = LinkedHashSet<String>()

    var curMixedValue = 0.5f

    var defaultMixedValue = 0.5f

    /**
     * Stays null until initMixedValue receives a reset value that is not null and not NaN.
     */
    internal var serverResetMixedValue: Float? = null

    var minMixedValue = 0.0f
    var maxMixedValue = 1.0f

    /**
     * 设置不支持混合比的参数（key为alias）
     */
    fun setNoMixedParams(list: Set<String>) {
        LogWrapper.info(TAG, "[updateNoMixedParamsList] face:$name, noMixedParamsList:$list")
        noMixedParams.clear()
        noMixedParams.addAll(list)
    }



    //滤镜（或美妆）特效Param列表
    var paramsFlow = MutableStateFlow<Map<String, EffectParam>>(emptyMap())

    var lastUpdateTime = System.currentTimeMillis()


    /**
     * 更新单个参数的值
     */
    suspend fun updateParamValue(setValue: Float, paramInfo: EffectInfo.ParamInfo, effectType: String) {
        // Copies the current entries into a fresh map, so the old snapshot is never mutated and an
        // existing entry under the same alias is simply overwritten.
        val map = mutableMapOf<String, EffectParam>()
        paramsFlow.value.entries.forEach {
            map[it.key] = it.value
        }
        map[paramInfo.paramNameAlias] = EffectParam(paramInfo.paramNameAlias,
            setValue, effectType).apply {
            defaultValue = paramInfo.delValueAlias
            minValue = paramInfo.minValueAlias
            maxValue = paramInfo.maxValueAlias
        }
        LogWrapper.info(TAG,
            "[updateParamValue] paramName=${paramInfo.paramNameAlias} , setValue=$setValue")
        updateParams(map)
    }


    /**
     * The given map becomes the new state by reference, so a caller that mutates it afterwards
     * changes the state without a new emission.
     */
    suspend fun updateParams(params: Map<String, EffectParam>) {
        LogWrapper.info(
            TAG,
            "[updateUseParams] name=$name, id=$id, ovoId=$ovoId, size=${params.size}, hash=${hashCode()}, params:$params"
        )
        paramsFlow.emit(params)
    }

    /**
     * 复制当前参数，避免共享同一引用
     */
    fun cloneParams(): Map<String, EffectParam> {
        // Builds new EffectParam objects carrying name, value, type and bounds, so edits to the
        // result do not reach the objects held in paramsFlow.
        val map = mutableMapOf<String, EffectParam>()
        paramsFlow.value.entries.forEach {
            val key = it.key
            val value = it.value
            map[key] =
                EffectParam(value.paramName, value.value, value.effectType).apply {
                    defaultValue = value.defaultValue
                    minValue = value.minValue
                    maxValue = value.maxValue
                }
        }
        LogWrapper.info(TAG, "[FaceEffect] [cloneUseParams] " + name + " ; map = " + map)
        return map
    }

    /**
     * Returns null when no param is stored under that name.
     */
    fun getParamValue(topicName: String): Float? {
        val param = paramsFlow.value[topicName]
        if (param != null) {
            return param.value
        }
        return null
    }


    fun initMixedValue(resetValue: Float?, minMixedValue: Float, maxMixedValue: Float) {
        // A null or NaN reset value leaves curMixedValue and serverResetMixedValue as they were,
        // but the bounds below are always overwritten.
        if (resetValue != null && !resetValue.isNaN()) {
            LogWrapper.info(TAG,
                "[initMixedValue] resetValue=$resetValue, minMixedValue=$minMixedValue, maxMixedValue=$maxMixedValue")
            this@FaceEffect.serverResetMixedValue = resetValue
            this@FaceEffect.curMixedValue = resetValue
        }
        this@FaceEffect.minMixedValue = minMixedValue
        this@FaceEffect.maxMixedValue = maxMixedValue
    }

    /**
     * 判断参数是否不支持混合比
     */
    fun isParamNoMixed(paramName: String): Boolean {
        val isNoMixed = noMixedParams.contains(paramName)
        LogWrapper.debug(TAG, "[isParamNoMixed] face:$name, paramName:$paramName isNoMixed:$isNoMixed")
        return isNoMixed
    }

    fun isSameEffect(faceEffect: FaceEffect?): Boolean {
        return faceEffect != null &&
            id == faceEffect.id &&
            ovoId == faceEffect.ovoId &&
            name == faceEffect.name &&
            effectFile.md5 == faceEffect.effectFile.md5

    }

    /**
     * An id of -1 marks the "no effect" entry.
     */
    fun isNoEffect() = id == -1

    fun refreshLastUpdateTime() {
        lastUpdateTime = System.currentTimeMillis()
    }

    override fun toString(): String {
        return "FaceEffect(id=$id, ovoId=$ovoId, name='$name, curMixedValue=$curMixedValue " +
            ",defaultMixedValue=$defaultMixedValue, serverResetMixedValue=$serverResetMixedValue, " +
            "paramsSize=${paramsFlow.value.size}, effectFile=$effectFile)"
    }

    /** 获取服务端配置的重置值 */
    fun getServerResetMixedValue(): Float {
        return this.serverResetMixedValue ?: this.defaultMixedValue
    }

    suspend fun updateMixedValue(realMixedValue: Float) {
        LogWrapper.info(TAG, "[updateMixedValue] value=$realMixedValue , defaultMixedValue=$defaultMixedValue")
        // curMixedValue is updated before the params are rebuilt, so it changes even when the map
        // is empty.
        curMixedValue = realMixedValue
        val useParams = mutableMapOf<String, EffectParam>()
        paramsFlow.value.entries.forEach {
            val key = it.key
            val oldEffectParam = it.value
            // Exempt params are copied unchanged, extraValue included.
            if (isParamNoMixed(key)) {
                LogWrapper.info(TAG, "[updateMixedValue] value=$realMixedValue, isParamNoMixed param=$oldEffectParam")
                val param = EffectParam(oldEffectParam.paramName,
                    oldEffectParam.value,
                    oldEffectParam.effectType).apply {
                    defaultValue = oldEffectParam.defaultValue
                    minValue = oldEffectParam.minValue
                    maxValue = oldEffectParam.maxValue
                    extraValue = oldEffectParam.extraValue
                }
                useParams[key] = param
            } else {
                var ofValue = 0.0f
                // The formula reduces to min + (default - min) / |defaultMixedValue| *
                // realMixedValue; e.g. min 0, default 0.6, defaultMixedValue 0.5 gives 0.6 at mix
                // 0.5 and 1.2 at mix 1.0. A negative default leaves the value at 0.
                if (oldEffectParam.defaultValue >= 0) {
                    ofValue = ((oldEffectParam.minValue + ((oldEffectParam.defaultValue -
                        oldEffectParam.minValue) / abs(defaultMixedValue)) -
                        oldEffectParam.minValue) * realMixedValue) + oldEffectParam.minValue
                    // The clamp compares magnitudes, so 1.2 against a max of 1.0 becomes 1.0, and
                    // a negative result whose size exceeds |max| also becomes max.
                    if (abs(ofValue) > abs(oldEffectParam.maxValue)) {
                        ofValue = oldEffectParam.maxValue
                    }
                }
                LogWrapper.info(TAG, "[updateMixedValue] value=$realMixedValue, ofValue=$ofValue, param=$oldEffectParam")
                // Rescaled params always get the type "faceList", and their extraValue is not
                // carried over.
                val param = EffectParam(
                    oldEffectParam.paramName,
                    ofValue,
                    "faceList"
                ).apply {
                    defaultValue = oldEffectParam.defaultValue
                    minValue = oldEffectParam.minValue
                    maxValue = oldEffectParam.maxValue
                }
                useParams[key] = param
            }
        }
        updateParams(useParams)
    }
}
