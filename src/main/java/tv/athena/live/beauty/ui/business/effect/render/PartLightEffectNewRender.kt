/*
 * Runs a partial-brighten video effect. On construction it resolves an effect config path, then
 * creates a renderer or resets the existing one. It loads the first parsed effect with every
 * filter param preloaded to 0, then keeps the renderer's filter params in step with repository
 * flows. The skin repository's opacity topic is combined with the face effect's in-use params, so
 * opacity-type params are scaled by the current opacity. Slider edits are routed back into the
 * repository through updateParamValue. renderer, renderInfo and jobs are shared mutable state
 * across these coroutines.
 */
package tv.athena.live.beauty.ui.business.effect.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import app.log.LogHelper
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.ui.business.effect.data.BeautyEffect
import tv.athena.live.beauty.ui.business.effect.data.EditEffectItem
import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.ui.business.effect.isOpacityParam
import tv.athena.live.beauty.ui.business.effect.isPartLightParam
import tv.athena.live.beauty.ui.business.effect.kind.BeautyEffectRepository
import tv.athena.live.beauty.ui.business.effect.kind.PartLightEffectRepository
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.memberFlowAsStateFlow
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

/**
 * 部分光效
 */
class PartLightEffectNewRender(
    mScope: CoroutineScope,
    videoEffectApi: IVideoEffectService,
    partLightEffectRepoFlow: StateFlow<PartLightEffectRepository?>,
    skinEffectRepoFlow: StateFlow<BeautyEffectRepository?>,
    coreEffectDataApi: ICoreEffectDataApi?
) {
    private val scope = mScope

    private val videoEffectApi = videoEffectApi

    private val partLightEffectRepoFlow = partLightEffectRepoFlow

    private val coreEffectDataApi = coreEffectDataApi

    // 仅保留部分提亮分组的编辑参数
    private val editEffectItemFlow: Flow<EditEffectItem.Param?> =
        partLightEffectRepoFlow
            .memberFlowAsStateFlow(scope) { curEditEffectParam }.filter { it?.effectType == "partiallyLight" }

    /**
     * Map of the params the face effect currently uses; it is combined with the opacity flow, and
     * a null map suppresses any update.
     */
    private val curUsePartLightParamsFlow =
        partLightEffectRepoFlow.memberFlowAsStateFlow(scope) { curFaceEffectUseParams }

    /**
     * The outer flow changes whenever the skin repository changes, and each inner flow it holds is
     * collected separately in collectChange.
     */
    private val opacityTopicFlow: StateFlow<MutableStateFlow<BeautyEffect>?> =
        skinEffectRepoFlow.memberFlowAsStateFlow(scope) { this.opacityTopicFlow }

    /**
     * Holds the collectors bound to the current inner opacity flow; they are cancelled and cleared
     * each time the outer flow emits.
     */
    private val jobs: ArrayList<Job> = arrayListOf()

    /**
     * Set only after a successful load; while it is null, checkAndResumeEffect will try to load
     * again.
     */
    private var renderInfo: RenderInfo? = null

    private var renderer: IVideoEffectRender? = null

    init {
        scope.launch {
            renderEffect()
        }
    }

    /**
     * 当前若没有选择新的部分光效, 则需要把之前的部分滤镜置为0
     */
    private fun checkToResetPartLightParams() {
        val effectInfo = renderInfo?.effectInfo ?: return
        val filterList = effectInfo.filterList ?: return
        for (filter in filterList) {
            val paramList = filter.filterParams ?: continue
            for (info in paramList) {
                // The value is zeroed in place as well as on the renderer, so setFilterParams'
                // change check later compares against 0. Params already at 0 cause no renderer
                // call.
                if (isPartLightParam(info.paramName) && info.value != 0f) {
                    info.value = 0f
                    LogWrapper.info(TAG, "[checkToResetPartLightParams] set filter params,  param=$info ")
                    renderer?.setFilterParam(info.filterIndex, info.paramName, info.value)
                }
            }
        }
    }

    /**
     * Starts two coroutines in scope: one follows the opacity topic, and one forwards edited
     * slider values into the repository.
     */
    private fun collectChange(effectInfo: EffectInfo) {
        scope.launch {
            opacityTopicFlow.collect {
                LogWrapper.debug(TAG, "[collectChange] beautyEffect:${it?.value}")
                // Cancelling first means only the newest inner opacity flow can write params; old
                // collectors would otherwise keep overwriting them.
                jobs.forEach { job ->
                    job.cancel()
                }
                jobs.clear()

                // Each emission writes curValue to BrightenNoise. When the inner flow is null, the
                // launched job ends immediately.
                val collectJob = scope.launch {
                    it?.collect { beautyEffect ->
                        setFilterParams(effectInfo, "BrightenNoise", beautyEffect.curValue)
                    }
                }
                jobs.add(collectJob)

                // The combine maps a null params map to null, so no params are set until the
                // repository reports in-use params.
                if (it != null) {
                    val opacityCollectJob = scope.launch {
                        it.combine(curUsePartLightParamsFlow)
                        { beautyEffect: BeautyEffect, useParams: Map<String, EffectParam>? ->
                            if (useParams != null) beautyEffect.curValue to useParams else null
                        }.collect {
                            LogWrapper.debug(TAG, "[collectChange] opacity,useParams combine:$it")
                            if (it != null) {
                                val opacityValue = it.first
                                val usedPartLightParams =
                                    it.second.filterValues { param -> param.effectType == EffectType.PARTIALLY_LIGHT }
                                if (usedPartLightParams.isNotEmpty()) {
                                    LogWrapper.info(TAG, "[collectChange] collect set filter part light params: $usedPartLightParams")
                                    usedPartLightParams.values.forEach { param ->
                                        if (isOpacityParam(param.paramName)) {
                                            // Opacity-type params are scaled, e.g. value 0.8 with
                                            // opacity 0.5 gives 0.4; other params are passed
                                            // through unscaled.
                                            val currentPercent = param.value * opacityValue
                                            LogWrapper.info(
                                                TAG,
                                                "[collectChange] set part light params(withOpacity)," +
                                                    " name=${param.paramName} ,value=${param.value} , opacityValue=$opacityValue," +
                                                    " percent=$currentPercent"
                                            )

                                            setFilterParams(effectInfo, param.paramName, currentPercent)
                                        } else {
                                            LogWrapper.info(
                                                TAG,
                                                "[collectChange] set part light params," +
                                                    " name=${param.paramName} ,value=${param.value}"
                                            )
                                            setFilterParams(effectInfo, param.paramName, param.value)
                                        }
                                    }
                                } else {
                                    LogWrapper.info(TAG, "[collectChange] collect check to reset part light params")
                                    // When no partial-light params are in use, every nonzero
                                    // partial-light param left from earlier is driven back to 0.
                                    checkToResetPartLightParams()
                                }
                            }
                        }
                    }
                    jobs.add(opacityCollectJob)
                }
            }
        }

        // 更新
        scope.launch {
            // Nulls are skipped. Only edits that pass the partiallyLight filter reach here.
            editEffectItemFlow.collect {
                if (it != null) {
                    updateParamValue(effectInfo, it.paramName, it.curPercent)
                }
            }
        }
    }

    private suspend fun renderEffect() {
        val path = getPartLightEffectFilePath()
        LogHelper.logConcatError("[renderEffect] path:", path, TAG)
        val currentRenderer = renderer
        // The first call creates the renderer; later calls reuse it and only destroy the loaded
        // effect before reloading.
        if (currentRenderer == null) {
            renderer = videoEffectApi.createEffectRender("局部提亮")
        } else {
            currentRenderer.destroyEffect()
        }
        renderer?.setRenderParams(RenderParams(200))
        val effectInfos = videoEffectApi.parseEffectConfig(path, "提亮")
        // Only the first parsed effect is used. With none, the method returns leaving renderInfo
        // null, so a later checkAndResumeEffect retries.
        val effectFile = effectInfos?.getOrNull(0) ?: return
        val effectInfo =
            renderer?.loadEffect(effectFile, RenderParams(200), preloadParams = ::setDefaultFilterParams)
        if (effectInfo != null) {
            val renderInfo = RenderInfo(effectInfo)
            // Collectors are attached before renderInfo is assigned, and each successful load
            // attaches a fresh set.
            collectChange(renderInfo.effectInfo)
            LogWrapper.info(TAG, "[renderEffect] success：$renderInfo ")
            this.renderInfo = renderInfo
        } else {
            LogWrapper.info(TAG, "[renderEffect] fail ")
        }
    }

    /**
     * Every param in every filter is set to 0 and returned, including params the flows never
     * touch.
     */
    private fun setDefaultFilterParams(preloadEffectInfo: EffectInfo): List<EffectInfo.ParamInfo> {
        val params = ArrayList<EffectInfo.ParamInfo>()
        preloadEffectInfo.filterList?.forEach { filter ->
            filter.filterParams?.forEach { param ->
                param.value = 0f
                LogWrapper.info(TAG, "[setDefaultFilterParams] set value is 0 , param=$param ")
                params.add(param)
            }
        }
        LogWrapper.info(TAG, "[setDefaultFilterParams] size=${params.size}")
        return params
    }

    /**
     * Each filter is searched, and the first param with a matching name in it is updated. A filter
     * without the name logs a warning even if another filter matched.
     */
    private fun setFilterParams(effectInfo: EffectInfo, paramName: String, curPercent: Float) {
        val filterList = effectInfo.filterList ?: return
        for (filter in filterList) {
            val param = filter.filterParams?.firstOrNull { it.paramName == paramName }
            if (param != null) {
                // 发送值变化才设置
                if (param.value != curPercent) {
                    param.value = curPercent
                    LogWrapper.info(TAG, "[setFilterParams] set filter params," + " param =${param}")
                    renderer?.setFilterParam(param.filterIndex, paramName, param.value)
                }
            } else {
                LogWrapper.warn(TAG, "[setFilterParams] set filter params fail!!  not found param: $paramName")
            }
        }
    }

    /**
     * Does not touch the renderer: each matching param is handed to the current face effect with
     * the new percent. Nothing happens when the repository or its face effect is null.
     */
    private suspend fun updateParamValue(effectInfo: EffectInfo, paramName: String, curPercent: Float) {
        val filterList = effectInfo.filterList ?: return
        for (filter in filterList) {
            val paramList = filter.filterParams ?: continue
            val param = paramList.firstOrNull { it.paramName == paramName } ?: continue
            LogWrapper.info(TAG, "[updateParamValue]  paramName=$paramName , value =${param}")
            partLightEffectRepoFlow.value?.faceEffect?.value?.updateParamValue(curPercent, param, "partiallyLight")
        }
    }

    data class RenderInfo(val effectInfo: EffectInfo)

    suspend fun checkAndResumeEffect() {
        /**
         * Reloads only when no effect has loaded successfully; release does not clear renderInfo,
         * so a released instance is not reloaded here.
         */
        if (renderInfo == null) {
            LogWrapper.info(TAG, "checkAndResumeEffect checkAndResumeEffect checkAndResumeEffect")
            renderEffect()
        }
    }

    suspend fun getPartLightEffectFilePath(): String {
        // Uses the current value if non-null, otherwise suspends until a non-null message arrives.
        suspend fun StateFlow<String?>.getEffectMessage() =
            value ?: first { it != null } ?: ""

        // Yields an empty path when coreEffectDataApi is null.
        return coreEffectDataApi
            ?.observeEffectMessage()
            ?.getEffectMessage() ?: ""
    }

    fun setHoldOn(holdOn: Boolean) {
        // No-op when the renderer is null.
        renderer?.holdOn(holdOn)
    }

    fun release() {
        // Dropping the reference makes setHoldOn a no-op; a later renderEffect would create a new
        // renderer.
        renderer?.release()
        renderer = null
    }

    companion object {

        private const val TAG = "PartLightEffectNewRender"
    }

}
