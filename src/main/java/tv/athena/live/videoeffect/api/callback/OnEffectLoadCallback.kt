/*
 * Effect-load callback whose overridable hooks supply preload parameters and a preload score.
 */
package tv.athena.live.videoeffect.api.callback

import tv.athena.live.videoeffect.api.EffectInfo

abstract class OnEffectLoadCallback : IGLHandleResultCallback<EffectInfo> {

    open fun getPreloadParams(preloadEffectInfo: EffectInfo): List<EffectInfo.ParamInfo>? = emptyList()

    /**
     * Returns null unless a subclass overrides it.
     */
    open fun computePreloadScore(
        preloadEffectInfo: EffectInfo,
        mixedConfig: EffectInfo.MixedConfig?
    ): Float? = null
}
