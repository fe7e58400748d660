/*
 * Runs the green-screen segmentation matting effect on a video-effect render and keeps its tuning
 * parameters in step with the repository. renderEffect loads the effect's first file into a render
 * that is created once and reused, then publishes the loaded EffectInfo through renderInfo. The
 * collector started at construction combines renderInfo with the repository's segment parameters
 * and server setting list, and pushes every user value into the loaded effect. It then fills
 * server defaults for parameters the user has not set. Orientation changes destroy the effect and
 * reload the current one, and the stored holdOn flag is reapplied after every load.
 */
package tv.athena.live.beauty.component.matting.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.matting.MattingComponent
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.data.GreenMattingParam
import tv.athena.live.beauty.component.matting.data.MattingRenderInfo
import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository
import tv.athena.live.beauty.component.matting.utils.toSafeFloat
import tv.athena.live.beauty.core.api.IOrientationChanged
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.core.tempdata.serverEffectsToString
import tv.athena.live.beauty.ui.business.effect.render.loadEffect
import tv.athena.live.beauty.ui.matting.model.MattingEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.ui.matting.model.getSafeFaceDelValue
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.render.IVideoEffectRender
import tv.athena.live.beauty.component.common.liveStatusService

/**
 * Parameter collection starts in init on the given scope, so it lasts as long as that scope. A
 * null greenMattingRepository means parameters are never pushed, and only a log line is written.
 */
class MattingSegmentEffectRender(
    val scope: CoroutineScope,
    private val videoEffectApi: IVideoEffectService,
    private val componentViewModel: MattingComponentViewModel?,
    private val greenMattingRepository: GreenMattingRepository?
) :IOrientationChanged{

    /**
     * Resolved once at construction; when componentViewModel is null this is null, and the
     * landscape check in createSegmentEffectRender never blocks a load.
     */
    private  val liveStatusService = (componentViewModel?.component as MattingComponent?)?.componentContext?.commonService?.liveStatusService
    private var effectRender: IVideoEffectRender ? = null
    private var currentEffect: MattingEffect? = null
    /**
     * Null means no effect is loaded; the collector drops combined emissions while it is null.
     */
    private val renderInfo = MutableStateFlow<MattingRenderInfo?>(null)
    /**
     * Remembered so that a render created or reloaded later gets the same flag.
     */
    private var holdOn = false

    init {
        collectParamsChange()
    }

    /**
     * Pushes server defaults for SEGMENT settings the user has no value for. Example: settings A
     * and B with currentParams holding only A, so only B gets getSafeFaceDelValue(). A null
     * currentParams gives every eligible setting its default.
     */
    private fun setDefaultParams(effectInfo: EffectInfo?, settingList: List<ServerEffect>?,currentParams: Map<String, GreenMattingParam>?) {
        LogWrapper.info(
            "MattingSegmentEffectRender",
            "[checkSetDefaultParamsValue] settingList=${settingList?.serverEffectsToString()} curUsingParams=${currentParams}"
        )
        settingList?.forEach { item ->
            if (item.topicType == GreenMattingParam.ParamsType.SEGMENT.id) {
                // Settings without a topicName are skipped.
                val paramName = item.topicName ?: return@forEach
                // KeyColor is a color string set only from user params through the V2 call, so it
                // gets no float default here.
                if (paramName == "KeyColor") {
                    return@forEach
                }
                if(currentParams==null || !currentParams.containsKey(paramName)) {
                    val defaultValue = item.getSafeFaceDelValue()
                    if (effectInfo != null) {
                        setFilterParams(effectInfo, paramName, defaultValue)
                    }
                    LogWrapper.info(TAG,
                        "[checkSetDefaultParamsValue] paramName=${paramName} defaultValue=${defaultValue}"
                    )
                }
            }
        }
    }

    private fun collectParamsChange() {
        LogWrapper.info(TAG, "[collectParamsChange]")
        // combine emits only after each of the three flows has produced a value, and then again on
        // any change.
        scope.launch {
            greenMattingRepository?.let {repo ->
                combine(
                    renderInfo,
                    repo.segmentParamsFlow,
                    repo.effectResListFlow
                ) {  info, params, list ->
                    LogWrapper.info(TAG, "renderInfo=${info?.toDebugString()} useParams=${params} settingList=${list?.serverEffectsToString()}")
                    // Mapping to null while nothing is loaded lets collect ignore parameter
                    // changes until an effect exists; params and list themselves may still be
                    // null.
                    if(info!=null)
                    {
                        return@combine Triple(info, params, list)
                    }else
                    {
                        return@combine null
                    }
                }.collect {
                    if(it!=null)
                    {
                        val mattingRenderInfo = it.first
                        val params = it.second
                        val settingList = it.third
                        LogWrapper.info(TAG, "mattingRenderInfo=${mattingRenderInfo.toDebugString()} params=${params} settingList=${settingList?.serverEffectsToString()}")
                        // Only the first EffectInfo is used; createSegmentEffectRender always
                        // builds renderInfo with a single-element list.
                        val effectInfo = mattingRenderInfo.effectInfoValue.getOrNull(0)
                        // Loaded effects of any other resource type get no parameters at all.
                        if(mattingRenderInfo.resTypeValue== MattingResType.GREEN_SEGMENT_EFFECT) {
                            params?.forEach { paramMap ->
                                val param = paramMap.value
                                // The key color is passed through as its raw string; every other
                                // value goes through toSafeFloat, and a null result is logged and
                                // skipped in setFilterParams.
                                if (param.paramName == "KeyColor") {
                                    if (effectInfo != null) { //设置主播颜色取色参数
                                        setFilterColorParamV2(effectInfo, param.paramName, param.curValue)
                                    }
                                    LogWrapper.info(
                                        "MattingSegmentEffectRender",
                                        "[collectChange] set segment color params, name=${param.paramName} ,value=${param.curValue} effectInfo=${effectInfo?.toShortString()}"
                                    )
                                } else {
                                    if (effectInfo != null) {
                                        setFilterParams(effectInfo, param.paramName, param.curValue.toSafeFloat())
                                    }
                                    LogWrapper.info(
                                        "MattingSegmentEffectRender",
                                        "[collectChange] set segment params, name=${param.paramName} ,value=${param.curValue} effectInfo=${effectInfo?.toShortString()}"
                                    )
                                }
                            }
                            // Runs after the user values and touches only keys missing from
                            // params, so a default never overwrites a user setting.
                            setDefaultParams(effectInfo, settingList,params)
                        }else
                        {
                            LogWrapper.info(
                                "MattingSegmentEffectRender",
                                "collectParamsChange not green segment effect，ignore"
                            )
                        }
                    }
                }
            }?: LogWrapper.info(
                TAG, "collectParamsChange error greenMattingRepository null")
        }
    }

    /**
     * Loads one effect: refuses landscape, needs a first effect file, creates the render or clears
     * the previous effect, then loads and publishes the result.
     */
    private suspend fun createSegmentEffectRender(effect: MattingEffect) {
        //绿屏抠图不支持横屏
        if (liveStatusService?.isLandscapeFlow?.value == true) {
            LogWrapper.info(TAG, "createSegmentEffectRender but not support landscape effect: $effect")
            // On refusal, renderInfo and currentEffect keep whatever they held before.
            return
        }
        val file = effect.effectFiles?.getOrNull(0)
        if (file == null) {
            LogWrapper.info(
                TAG,
                "createSegmentEffectRender effectFile null error effect: $effect"
            )
            return
        }

        // The render is created only once; later loads destroy the previous effect first, so one
        // effect at most is loaded on it.
        if (effectRender == null) {
            effectRender = videoEffectApi.createEffectRender("虚拟背景抠图特效")
        } else {
            effectRender?.destroyEffect()
        }

        // createEffectRender can return null, in which case nothing is loaded and state is
        // unchanged.
        if (effectRender == null) {
            return
        }
        // The same value 100 is passed here and stored in MattingRenderInfo below.
        val effectInfo = effectRender?.loadEffect(file, RenderParams(100))
        if (effectInfo != null) {
            val newRenderInfo =
                MattingRenderInfo(effect.effectId, 100, arrayListOf(effectInfo),effect.type)
            // Setting this triggers the collector, which reapplies all current parameters to the
            // new EffectInfo.
            renderInfo.value = newRenderInfo
            currentEffect = effect
            // Reapplies the stored flag, since a setHoldOn call may have come before this render
            // existed.
            effectRender?.holdOn(holdOn)
            LogWrapper.info(
                TAG,
                "[createSegmentEffectRender] success , curRenderInfo=$newRenderInfo mCurrentffect=$currentEffect mCurHoldOn=$holdOn"
            )
        }
    }


    /**
     * Searches each V2 filter list for an alias named paramName and sends the color string with
     * paramType 4. The fallback log runs only when filterListV2 is null; a name matching nothing
     * in a present list logs nothing.
     */
    private fun setFilterColorParamV2(effectInfo: EffectInfo,paramName: String,colorStr:String)
    {
        effectInfo.filterListV2?.forEach { filterListV2 ->
            filterListV2.filterParamsAlias?.find { param -> param.paramNameAlias == paramName }
                ?.let { param ->
                    LogWrapper.info(
                        TAG,
                        "[setFilterColorParamV2] set filter params, param =${param}"
                    )
                    effectRender?.setFilterParamsV2(
                        param.filterIndexAlias,
                        paramName = paramName,
                        paramType = 4,
                        value = colorStr)
                }
        } ?: run {
            LogWrapper.info(
                TAG,
                "[setFilterColorParamV2] set filter params fail!!  not found param: $paramName"
            )
        }
    }
    /**
     * Caches the value on the matching alias and sends it only when it differs. Example: stored
     * 0.5 with curPercent 0.5 sends nothing, while 0.7 stores 0.7 and sends it, so repeated
     * collector emissions do not resend unchanged values.
     */
    private fun setFilterParams(effectInfo: EffectInfo,paramName: String,curPercent: Float?)
    {
        effectInfo.filterListAlias?.forEach { filterList ->
            filterList.filterParamsAlias?.find { param -> param.paramNameAlias == paramName }
                ?.let { param ->
                    if (curPercent != null) {
                        if(param.valueAlias != curPercent) {
                            param.valueAlias = curPercent
                            // configValue is only written to the log.
                            val configValue = greenMattingRepository?.findParamNameConfigValue(paramName,
                                GreenMattingParam.ParamsType.SEGMENT.id)
                            LogWrapper.info(TAG, "[setFilterParams] set filter params, param =$param configValue=${configValue}")
                            effectRender?.setFilterParam(
                                param.filterIndexAlias,
                                paramName,
                                param.valueAlias
                            )
                        }
                    } else {
                        LogWrapper.info(
                            TAG,
                            "[setFilterParams] set filter params fail!!  curPercent null: $curPercent"
                        )
                    }
                } ?: run {
                LogWrapper.info(
                    TAG,
                    "[setFilterParams] set filter params fail!!  not found param: $paramName"
                )
            }
        }
    }

    /**
     * The render object is kept for reuse; clearing currentEffect stops onOrientationChanged from
     * reloading this effect.
     */
    fun destroyEffect() {
        // The effect is destroyed only when a load has been published.
        if (renderInfo.value != null) {
            LogWrapper.info(TAG, "[destroyEffect]  mCurRenderInfo=${renderInfo.value}")
            effectRender?.destroyEffect()
            renderInfo.value = null
        }
        currentEffect = null
    }

    /**
     * The flag is stored even when no render exists yet; createSegmentEffectRender applies it
     * later.
     */
    fun setHoldOn(flag: Boolean) {
        LogWrapper.info(
            TAG,
            "[holdOn] ${flag} mCurEffectRender${effectRender} mCurHoldOn=${holdOn}"
        )
        holdOn = flag
        effectRender?.holdOn(holdOn)
    }

    suspend fun renderEffect(effect: MattingEffect) {
        LogWrapper.info(TAG, "[renderEffect]  effect=$effect")
        createSegmentEffectRender(effect)
    }

    /**
     * Always destroys the loaded effect, without clearing renderInfo, then relaunches renderEffect
     * for currentEffect. In landscape that reload returns early once liveStatusService reports
     * landscape.
     */
    override fun onOrientationChanged(isLandscape: Boolean) {
        LogWrapper.info(TAG, "[onOrientationChanged] isLandscape = $isLandscape mCurrentffect=$currentEffect")
        effectRender?.destroyEffect()
        // In landscape the repository's segment selection is also cleared, in its own coroutine.
        if (currentEffect != null && isLandscape) {
            //横屏不支持绿屏抠图，清除当前绿屏分割设置
            scope.launch {
                componentViewModel?.mattingEffectRepoFlow?.value?.updateCurMattingSegmentEffect(null,null)
            }
        }
        currentEffect?.let {
            scope.launch {
                renderEffect(it)
            }
        }
    }

    companion object {
        private const val TAG = "MattingSegmentEffectRender"
    }

}
