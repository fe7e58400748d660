/*
 * Internal beauty component contract exposing config and render info strings, a StateFlow for
 * intelligent shaping checks, and calls to query, hold or clear effects.
 */
package tv.athena.live.beauty.component.beauty.api.inner

import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.base.IInnerComponentApi

interface IInnerBeautyComponentApi : IInnerComponentApi {
    val curBeautyDevConfig: String
    val isIntelligentShapingChecking: StateFlow<Boolean>
    fun hasStyleUpEffect(): Boolean
    fun holdOnStyleUpEffectRender(holdOn: Boolean)
    val curBeautyRenderDevInfo: String

    /**
     * @param isStyle true -> 清除 风格特效 ，false -> 清除滤镜
     */
    fun clearFilterEffect(isStyle: Boolean)

    /**
     * The result is nullable, so callers must handle an absent flow.
     */
    fun getServerLightTopicValue(): StateFlow<Float>?
}
