/*
 * Bridges the callback-based effect render API to coroutines and applies parameters to loaded
 * effects. Each load function suspends until OnEffectLoadCallback reports a result. Callers may
 * supply the preload score and preload parameter lists; otherwise the callback's defaults are
 * used. The returned EffectInfo is what applyFilterParam and applyMixedValue read to push filter
 * values and a mixed value into the render.
 */
package tv.athena.live.beauty.ui.business.effect.render

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.live.beauty.utils.ContinuationHolder
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.callback.OnEffectLoadCallback
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

private const val TAG = "EffectRenderUtil"

suspend fun IMultiVideoEffectRender.loadMultiEffect(
    renderId: String? = null,
    effectFile: EffectFile?,
    renderParams: RenderParams?,
    mixedScore: ((effectInfo: EffectInfo, mixed: EffectInfo.MixedConfig?) -> Float)? = null,
    preloadParams: ((effectInfo: EffectInfo) -> List<EffectInfo.ParamInfo>?)? = null,
): EffectInfo? {
    // A null file returns null at once, without touching the render or suspending.
    effectFile ?: return null
    return suspendCancellableCoroutine { cont ->
        val holder = ContinuationHolder(cont)
        val callback = object : OnEffectLoadCallback() {
            override fun computePreloadScore(
                preloadEffectInfo: EffectInfo,
                mixedConfig: EffectInfo.MixedConfig?
            ): Float? {
                // The base default is used only when no mixedScore lambda was given, since the
                // lambda itself returns a non-null Float.
                return mixedScore?.invoke(preloadEffectInfo, mixedConfig) ?: super.computePreloadScore(
                    preloadEffectInfo,
                    mixedConfig
                )
            }

            override fun getPreloadParams(preloadEffectInfo: EffectInfo): List<EffectInfo.ParamInfo>? {
                return if (preloadParams != null) {
                    preloadParams.invoke(preloadEffectInfo)
                } else {
                    super.getPreloadParams(preloadEffectInfo)
                }
            }

            override fun onResult(t: EffectInfo?) {
                LogWrapper.info(TAG, "[onResult] info=$t")
                // The coroutine resumes with the loaded info, or null, through the holder's
                // continuation; if that continuation is null, the result is not delivered.
                holder.continuation?.resume(t)
            }
        }
        // An existing render id updates that effect in place. A null or unknown id adds a new
        // effect with renderParams, which the update path does not pass.
        if (renderId != null && checkRenderIdExist(renderId)) {
            updateEffect(
                renderId ?: "",
                effectFile,
                callback
            )
        } else {
            addEffect(
                effectFile,
                renderParams,
                callback
            )
        }
    }
}

suspend fun IVideoEffectRender.loadEffect(
    effectFile: EffectFile?,
    renderParams: RenderParams?,
    mixedScore: ((effectInfo: EffectInfo, mixed: EffectInfo.MixedConfig?) -> Float)? = null,
    preloadParams: ((effectInfo: EffectInfo) -> List<EffectInfo.ParamInfo>?)? = null,
): EffectInfo? {
    effectFile ?: return null
    // Render params are set on the render before createEffect is called; null skips the call.
    if (renderParams != null) {
        setRenderParams(renderParams)
    }
    return suspendCancellableCoroutine { cont ->
        val holder = ContinuationHolder(cont)
        createEffect(effectFile, object : OnEffectLoadCallback() {
            override fun computePreloadScore(
                preloadEffectInfo: EffectInfo,
                mixedConfig: EffectInfo.MixedConfig?
            ): Float? {
                return mixedScore?.invoke(preloadEffectInfo, mixedConfig) ?: super.computePreloadScore(
                    preloadEffectInfo,
                    mixedConfig
                )
            }

            override fun getPreloadParams(preloadEffectInfo: EffectInfo): List<EffectInfo.ParamInfo>? {
                return if (preloadParams != null) {
                    preloadParams.invoke(preloadEffectInfo)
                } else {
                    super.getPreloadParams(preloadEffectInfo)
                }
            }

            override fun onResult(t: EffectInfo?) {
                LogWrapper.info(TAG, "[onResult] info=$t")
                holder.continuation?.resume(t)
            }
        })
    }
}

fun Int.mapLevelToSize(): Int {
    // Levels 1 to 4 map to fixed sizes, so 3 gives 1200. Level 0, 5 or a negative level falls to
    // 1100, the same as level 2.
    return when (this) {
        1 -> 400
        2 -> 1100
        3 -> 1200
        4 -> 600
        else -> 1100
    }
}

fun IVideoEffectRender.applyFilterParam(
    tag: String,
    paramName: String,
    value: Float,
    effectInfo: EffectInfo
) {
    // Every filter is searched for the named parameter, and only the first match in each filter is
    // updated, both in the EffectInfo and in the render. Several filters sharing the name all
    // change. Null lists are skipped.
    effectInfo.filterListAlias?.forEach { filterInfo ->
        filterInfo.filterParamsAlias?.find { it.paramNameAlias == paramName }?.let { paramInfo ->
            paramInfo.value = value
            LogWrapper.info(
                tag,
                "[setFilterParams] set filter params filterIndex=" +
                        "${paramInfo.filterIndexAlias}, value=$value , param =$paramInfo"
            )
            this.setFilterParam(paramInfo.filterIndexAlias, paramInfo.paramNameAlias, value)
        }
    }
}

fun IVideoEffectRender.applyMixedValue(
    tag: String,
    effectInfo: EffectInfo,
    percent: Float
) {
    // Effects without a mixed config are left untouched, and nothing is logged.
    effectInfo.mixedConfigAlias?.let { mixedConfig ->
        LogWrapper.info(tag, "[setMixedValue] set mixedValue value=$percent")
        setMixedParam(mixedConfig, percent)
    }
}
