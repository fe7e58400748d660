/*
 * Renders one body effect at a time through a video effect render that is created once and then
 * reused. renderEffect clears the current effect, waits until the effect config map holds a path
 * for the effect's key, parses the first effect file from that path and loads it, keeping the
 * resulting EffectInfo. During the load, collectDefaultParams applies the user's saved values to
 * the matching filter params and rebuilds the effect's param map. updateParam works only after a
 * load has succeeded; destroy clears the loaded effect but keeps the render, while release drops
 * both.
 */
package tv.athena.live.beauty.ui.business.effect.body

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import app.log.LogHelper
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.ui.business.effect.data.BodyEffect
import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.ui.business.effect.render.applyFilterParam
import tv.athena.live.beauty.ui.business.effect.render.loadEffect
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

/**
 * Desc: 用于渲染Body特效
 */
class BodyEffectRender(
    private val mScope: CoroutineScope,
    private val videoEffectService: IVideoEffectService,
    private val coreEffectDataApi: ICoreEffectDataApi,
) {
    companion object {
        private const val TAG = "BodyEffectRender"
    }

    /**
     * Created on the first load and reused for later effects; only release sets it back to null.
     */
    private var videoEffectRender: IVideoEffectRender? = null
    /**
     * Holds the result of the last load. It is null after destroy or release, or when no effect
     * file was found, and then updateParam does nothing.
     */
    private var effectInfo: EffectInfo? = null

    suspend fun renderEffect(
        effect: BodyEffect?
    ) {
        LogWrapper.info(TAG, "[renderEffect] effect:$effect")

        // The previous effect is cleared first, so passing null just removes the body effect that
        // was showing.
        destroy()

        if (effect == null) {
            return
        }

        // Wait until a non-empty path for this body effect is available
        val bodyEffectPathMap = coreEffectDataApi.observeEffectConfigMap().first {
            // Suspends until the config map holds a non-empty path under "ovoId_ovoName_md5" (the key AbsOvoConfigImpl.updateBodyPath writes). If
            // that key never gets one, this call never returns.
            !it?.get("${effect.ovoId}_${effect.ovoName}_${effect.md5}").isNullOrEmpty()
        }

        // effectFile ends up null if the map has no entry for the key or if parsing the path
        // yields an empty list.
        val effectFile = bodyEffectPathMap?.let {
            LogWrapper.info(TAG, "[renderEffect] getBodyEffectPathFlow:$it")
            it["${effect.ovoId}_${effect.ovoName}_${effect.md5}"]?.let { path ->
                LogHelper.appendStringValue(
                    StringBuilder("[renderEffect] body:").append(effect.ovoId).append('_').append(effect.ovoName)
                        .append('_').append(effect.md5).append(", path:"),
                    path,
                    TAG
                )
                // Only the first parsed file is used, and ovoId is passed as a string.
                videoEffectService.parseEffectConfig(path, effect.ovoId.toString()).getOrNull(0)
            }
        }

        LogWrapper.info(TAG, "[renderEffect] effectFile:$effectFile")
        effectInfo = effectFile?.let { createRender(it, effect) }
        LogWrapper.info(TAG, "[renderEffect] createRender finish, mEffectInfo:$effectInfo")
    }

    private suspend fun createRender(effectFile: EffectFile, effect: BodyEffect): EffectInfo? {
        // The render is built only once; on later loads the existing one is reused after its
        // current effect is cleared.
        if (videoEffectRender == null) {
            videoEffectRender = videoEffectService.createEffectRender("身体整形")
        } else {
            videoEffectRender!!.destroyEffect()
        }
        // The callback passes collectDefaultParams the EffectInfo that loadEffect supplies, and
        // returns its list back to loadEffect.
        return videoEffectRender?.loadEffect(
            effectFile,
            RenderParams(700)) {
            collectDefaultParams(it, effect)
        }
    }

    /**
     * For each filter param that has a saved value under the same alias, the value is written into
     * the param and the param is returned. Example: the file has A=0.5 and B=0.3, and the saved
     * params hold B=0.8; the result is [B=0.8] and the new map is {A:0.5, B:0.8}. The new map
     * holds only the file's params.
     */
    private fun collectDefaultParams(effectInfo: EffectInfo, effect: BodyEffect): MutableList<EffectInfo.ParamInfo> {
        val collectPresetParamList = mutableListOf<EffectInfo.ParamInfo>()
        val newEffectParams =
            mutableMapOf<String, EffectParam>()
        effectInfo.filterListAlias?.forEach {
            it.filterParamsAlias?.forEach { param ->
                val effectParam = EffectParam(
                    param.paramNameAlias,
                    param.valueAlias,
                    "BODY")
                var customParam = effect.useParams.value[param.paramNameAlias]
                customParam?.let { ep ->
                    param.value = ep.value
                    effectParam.value = ep.value
                    collectPresetParamList.add(param)
                }
                // If two filters share an alias, the later one overwrites the earlier entry.
                newEffectParams[param.paramNameAlias] = effectParam
            }
        }
        LogWrapper.info(TAG, "[setDefaultFilterParams] useParams:$newEffectParams")
        LogWrapper.info(TAG, "[setDefaultFilterParams] presetParamList:$collectPresetParamList")
        effect.updateUseParams(newEffectParams)
        return collectPresetParamList
    }

    /**
     * Keeps the render so the next renderEffect can reuse it.
     */
    fun destroy() {
        LogWrapper.info(TAG, "[destroyEffect]")
        videoEffectRender?.destroyEffect()
        effectInfo = null
    }

    fun setHoldOn(holdOn: Boolean) {
        LogHelper.logBooleanValue("[holdOn] holdOn:", TAG, holdOn)
        // Does nothing until a render has been created.
        videoEffectRender?.holdOn(holdOn)
    }

    fun release() {
        LogWrapper.info(TAG, "[release]")
        videoEffectRender?.release()
        videoEffectRender = null
        effectInfo = null
    }

    fun updateParam(effectParam: EffectParam) {
        LogWrapper.info(TAG, "[updateParam] effectParam:$effectParam")

        if (videoEffectRender == null || effectInfo == null) {
            return
        }

        videoEffectRender!!.applyFilterParam(
            TAG,
            effectParam.paramName,
            effectParam.value,
            effectInfo!!
        )
    }
}
