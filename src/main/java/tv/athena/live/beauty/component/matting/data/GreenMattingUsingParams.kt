/*
 * Tracks the green-screen parameters in use as two StateFlows of maps keyed by paramName, one for
 * segment parameters and one for background parameters. The parameter's type id ("1" or "2") picks
 * the map. Updates never mutate a published map; they copy it, change the copy and emit it as the
 * new value.
 */
package tv.athena.live.beauty.component.matting.data

import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 当前正在使用的绿幕配置参数
 */
class GreenMattingUsingParams {

    companion object {
        private const val TAG = "GreenMattingUsingParams"
    }

    /**
     * 当前正在使用的抠图配置参数
     */
    var segmentParams = MutableStateFlow<Map<String, GreenMattingParam>>(
        emptyMap()
    )

    /**
     * 当前正在使用的背景配置参数
     */
    var bgParams = MutableStateFlow<Map<String, GreenMattingParam>>(
        emptyMap()
    )

    /**
     * 根据paramName以及参数类型在当前参数中查找
     * @param topicType 参数类型
     * @return 当前使用的参数，没有则返回null
     */
    fun findCurUsingParam(paramName: String, topicType: String): GreenMattingParam? {
        LogWrapper.info(TAG, "[findCurUsingParamName] paramName:$paramName, topicType:$topicType")
        // Any type id other than the two ParamsType ids returns null at once. A known type with an
        // absent name also gives null, logged below.
        val targetParam = when (topicType) {
            GreenMattingParam.ParamsType.SEGMENT.id -> {
                segmentParams.value[paramName]
            }
            GreenMattingParam.ParamsType.BG.id -> {
                bgParams.value[paramName]
            }
            else -> {
                LogWrapper.info(TAG, "[findCurUsingParamName] paramName:$paramName error type:$topicType")
                return null
            }
        }
        LogWrapper.info(TAG, "[findCurUsingParamName] paramName:$paramName, topicType:$topicType targetParam:${targetParam}")
        return targetParam
    }

    suspend fun updateBgUseParams(params: Map<String, GreenMattingParam>) {
        LogWrapper.info(
            TAG,
            "[updateBgUseParams] size=${params.size}, hash=${this.hashCode()}, params:$params"
        )
        // StateFlow drops a value equal to its current one, so an equal map does not notify
        // collectors.
        bgParams.emit(params)
    }

    suspend fun updateSegmentUseParams(params: Map<String, GreenMattingParam>) {
        LogWrapper.info(
            TAG,
            "[updateSegemntUseParams] size=${params.size}, hash=${this.hashCode()}, params:$params"
        )
        segmentParams.emit(params)
    }

    /**
     * 根据参数类型更新对应的参数
     * @param paramName [GreenMattingParam.paramName]
     * @param effectParam 新的参数
     */
    suspend fun updateUseParam(
        paramName: String,
        effectParam: GreenMattingParam
    ) {
        LogWrapper.info(TAG, "[updateUseParam] paramName:$paramName, effectParam:$effectParam")
        // An entry is only added or replaced, never removed, and an unknown type changes nothing.
        // GreenMattingParam has no equals override, so putting the same instance back gives an
        // equal map that is not re-emitted; changing curValue in place notifies no one.
        when (effectParam.type) {
            GreenMattingParam.ParamsType.SEGMENT.id -> {
                val cacheMap = segmentParams.value.toMutableMap()
                cacheMap[paramName] = effectParam
                updateSegmentUseParams(cacheMap)
            }
            GreenMattingParam.ParamsType.BG.id -> {
                val cacheMap = bgParams.value.toMutableMap()
                cacheMap[paramName] = effectParam
                updateBgUseParams(cacheMap)
            }
            else -> {
                LogWrapper.error(TAG, "[updateUseParam] paramName:$paramName error type:${effectParam.type}")
            }
        }
    }

}
