/*
 * Identifies a body effect by id, name and md5, and carries its active parameter map as a state
 * flow that collectors observe. The map is always replaced whole and never edited in place.
 */
package tv.athena.live.beauty.ui.business.effect.data

import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.utils.LogWrapper

class BodyEffect(val ovoId: Int, val ovoName: String, val md5: String) {

    companion object {
        private const val TAG = "BodyEffect"
    }

    /**
     * 生效的美体效果参数
     * */
    var useParams: MutableStateFlow<Map<String, EffectParam>> = MutableStateFlow(emptyMap())

    /**
     * Sets the value directly without suspending, for callers outside a coroutine. emitUseParams
     * does the same through a suspending emit.
     */
    fun updateUseParams(params: Map<String, EffectParam>) {
        LogWrapper.info(TAG, "[updateUseParams] ovoName=$ovoName, ovoId=$ovoId, md5=$md5, size=${params.size}, hash=${hashCode()}, params:$params")
        useParams.value = params
    }

    suspend fun emitUseParams(params: Map<String, EffectParam>) {
        LogWrapper.info(TAG, "[updateUseParams] ovoName=$ovoName, ovoId=$ovoId, md5=$md5, size=${params.size}, hash=${hashCode()}, params:$params")
        useParams.emit(params)
    }

    override fun toString(): String {
        return "BodyEffect(ovoId=$ovoId, ovoName=$ovoName, md5=$md5, useParams=${useParams.value})"
    }

}
