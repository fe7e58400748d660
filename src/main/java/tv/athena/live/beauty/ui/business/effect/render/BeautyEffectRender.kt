/*
 * Drives a skin-beauty video effect render from repository flows. When the selected opacity type
 * changes, the current effect is torn down. An effect file is then resolved, from a per-type cache
 * or by parsing a path from the core data API extras, and loaded into a render that is created on
 * first use. A successful load publishes a RenderInfo into renderInfoFlow, which gates collectors
 * that combine it with each adjustable BeautyEffect flow and with the opacity topic flow, so
 * parameter values reach the render only while an effect is loaded. Collector jobs are rebuilt
 * whenever their source flows emit, and release clears the cache and drops the render.
 */
package tv.athena.live.beauty.ui.business.effect.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.log.LogHelper
import tv.athena.live.beauty.component.beauty.edit.EditEffectItemRepository
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.ui.business.effect.data.BeautyEffect
import tv.athena.live.beauty.ui.business.effect.data.EditEffectItem
import tv.athena.live.beauty.ui.business.effect.kind.BeautyEffectRepository
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

/**
 * 负责美颜的渲染
 */
class BeautyEffectRender constructor(
    mScope: CoroutineScope,
    private val videoEffectService: IVideoEffectService, // 渲染服务
    skinEffectRepo: BeautyEffectRepository, // 美颜资源数据仓库
    editEffectItemRepo: StateFlow<EditEffectItemRepository?>, // 美颜的可编辑实体仓库
    coreEffectDataApi: ICoreEffectDataApi? // 美颜拉取服务
) {
    private val scope = mScope
    private val skinEffectRepository = skinEffectRepo
    private val editEffectItemRepoFlow = editEffectItemRepo
    private val coreDataApi = coreEffectDataApi

    // 当前选中的美颜类型
    private val selectedTopicFlow = skinEffectRepo.opacityTypeView


    private val beautyMapFlow = skinEffectRepo.adjustableEffectsFlow // 全量美颜项数据，掌管美颜渲染

    private val opacityTopicFlow = skinEffectRepo.opacityTopicFlow

    /**
     * Info of the loaded effect; null means nothing is rendered, which makes both combine lambdas
     * yield null so no parameters are applied.
     */
    private val renderInfoFlow = MutableStateFlow<RenderInfo?>(null)

    /**
     * Filled only after an effect file resolves, so a failed lookup is retried on the next
     * selection of that type.
     */
    private val effectFiles = mutableMapOf<String, EffectFile>() // <美颜类型，模版信息>

    private var videoRender: IVideoEffectRender? = null

    /**
     * Jobs created by collectChange for the current adjustable-effects map; they are cancelled and
     * cleared on each new map so item flows from an old map stop pushing values.
     */
    private val collectJobs = mutableListOf<Job>()

    /**
     * At most one opacity collector runs; it is replaced on every opacityTopicFlow emission.
     */
    private var opacityJob: Job? = null

    data class RenderInfo(
        val paramName: String,
        val effectInfo: EffectInfo
    ) {
        fun toDebugString(): String {
            return "RenderInfo(paramName=$paramName, effectId=${effectInfo.renderIdAlias}, "
        }
    }


    companion object {
        private const val TAG = "BeautyEffectRender"
    }


    init {
        scope.launch {
            selectedTopicFlow.collect {
                LogWrapper.info(TAG, "collect using opacity type: $it")
                // Must read renderInfoFlow before destroyEffect sets it to null, otherwise the
                // cancel of the previous effect would never be reported.
                renderInfoFlow.value?.let {
                    getRepository().reportLastEffectCancel(it.paramName)
                }
                destroyEffect()

                it?.let { opacityType ->
                    getRepository().renderOpacityStatus(opacityType, false) // 初始化设置成加载中
                    // Suspends inside collect, so a newer selection is handled only after this
                    // load finishes, and intermediate selections may be conflated away by the
                    // StateFlow.
                    renderOpacityTypeEffect(opacityType)

                    LogWrapper.info(TAG, "parseBeautyConfigFinishFlag:${getRepository().beautyConfigParsed}")
                    // The switch-apply report is sent only once the beauty config has been parsed.
                    if (getRepository().beautyConfigParsed) {
                        getRepository().reportEffectApplyBySwitch(true, false)
                    }
                }
            }
        }

        // 监听美颜Item项变化，并且给到渲染服务
        scope.launch {
            beautyMapFlow.collect { map ->
                // 取消所有的collectJob
                collectJobs.forEach { it.cancel() }
                // A null map leaves no item collectors running.
                collectJobs.clear()
                map?.forEach {
                    LogWrapper.info(TAG, "mSkinBeautyMapStateFlow collect, paramName:${it.key}")
                    // The map key serves both as the log tag and as the render parameter name.
                    collectChange(it.value, it.key, it.key)
                }
            }
        }

        // 监听透明度Item项变化，并且给到渲染服务
        scope.launch {
            opacityTopicFlow.collect { beautyFlow ->
                opacityJob?.let{
                    it.cancel()
                }
                LogWrapper.info(TAG, "mOpacityTopic collect, cur=${beautyFlow?.value}")
                // A null topic flow leaves opacityJob null, so no opacity values are applied until
                // a non-null flow arrives.
                opacityJob = beautyFlow?.let { collectOpacity(it) }
            }
        }
    }

    // 设置索要渲染的美颜模板默认值
    private fun checkSetDefaultValue(renderInfo: RenderInfo) {
        val effectInfo = renderInfo.effectInfo
        val paramName = renderInfo.paramName

        // Walks every param of every filter: "Opacity" is registered under the effect's paramName
        // (the type key), "alpha" is skipped, and every other param is registered under its own
        // name.
        effectInfo.filterListAlias?.forEach { paramLists ->
            paramLists.filterParamsAlias?.forEach { paramInfo ->
                LogWrapper.debug(TAG, "[checkSetDefaultValue] OpacityName:$paramName, paramInfo:$paramInfo")
                getRepository().run {
                    if (paramInfo.paramNameAlias == "Opacity") {
                        checkToSetSdkDefaultValue(
                            paramName,
                            paramInfo.delValueAlias,
                            paramInfo.minValueAlias,
                            paramInfo.maxValueAlias
                        )
                    } else if (paramInfo.paramNameAlias == "alpha") {
                        // nothing to do
                    } else {
                        checkToSetSdkDefaultValue(
                            paramInfo.paramNameAlias,
                            paramInfo.delValueAlias,
                            paramInfo.minValueAlias,
                            paramInfo.maxValueAlias
                        )
                    }
                }
            }
        }
    }

    // 把美颜项数据的变化通知渲染服务
    private fun collectChange(adjustableBeautyFlow: StateFlow<BeautyEffect>, tag: String, paramName: String) {
        val job = scope.launch {
            // combine re-emits when either side changes, so publishing a new RenderInfo re-applies
            // each item's current value to the newly loaded effect.
            renderInfoFlow.combine(adjustableBeautyFlow) { info, beauty ->
                LogWrapper.info(TAG, "combine $tag, paramName:$paramName, renderInfo=${info?.toDebugString()} , item=$beauty ")
                if (info != null) {
                    info to beauty
                } else null

            }.collect {
                it?.let { (renderInfo, item) ->
                    videoRender?.setFilterParam(0, paramName, item.curValue)
                    // The value is passed twice, first by setFilterParam with index 0 and then by
                    // applyFilterParam with the loaded effect's info.
                    videoRender?.let {
                        it.applyFilterParam(TAG, paramName, item.curValue, renderInfo.effectInfo)
                    }
                }
            }
        }
        collectJobs.add(job)
    }

    // 把透明度项数据的变化通知渲染服务
    private fun collectOpacity(beautyFlow: StateFlow<BeautyEffect>):Job {
        return scope.launch {
            renderInfoFlow.combine(beautyFlow) { info, beauty ->
                LogWrapper.info(TAG, "[collectOpacity] renderInfo=${info?.toDebugString() }, beauty=$beauty ")
                if (info != null && beauty != null) {
                    info to beauty
                } else null

            }.collect {
                it?.let { (renderInfo, item) ->
                    if (item.paramName == "alpha") {
                        // "alpha" items go to the mixed parameter rather than a filter parameter,
                        // matching checkSetDefaultValue, which registers no default for "alpha".
                        videoRender?.setMixedParam(item.curValue)
                    } else {
                        videoRender?.let {
                            it.applyFilterParam(TAG, item.paramName, item.curValue, renderInfo.effectInfo)
                        }
                    }
                }
            }
        }
    }

    private fun getRepository(): BeautyEffectRepository {
        return skinEffectRepository
    }

    // 渲染美颜模板
    private suspend fun renderEffect(effectFile: EffectFile, paramName: String) {
        // The first call creates the render. Later calls reuse it and destroy the previous effect,
        // which does nothing if no RenderInfo is set.
        videoRender.run {
            if (this == null) {
                videoRender = videoEffectService.createEffectRender("美肤")
            } else {
                destroyEffect() // 先销毁上个渲染的美颜效果
            }
        }

        videoRender?.let { render ->
            val parameters = RenderParams(300)
            // When loadEffect returns null, renderInfoFlow stays null, so all collectors stay idle
            // until a later load succeeds.
            render.loadEffect(effectFile, parameters)?.let { info ->
                val renderInfo = RenderInfo(paramName, info)
                LogWrapper.info(TAG, "[renderEffect] success info=$renderInfo")
                // Defaults are registered before renderInfoFlow is assigned, so the collectors
                // that fire on that assignment run after the defaults are in place.
                checkSetDefaultValue(renderInfo)
                LogWrapper.info(TAG, "[renderEffect] checkSetDefaultValue finish")
                renderInfoFlow.value = renderInfo
            }
        }
    }

    // 渲染美颜透明度模版
    private suspend fun renderOpacityTypeEffect(paramName: String) {
        var effectFile = effectFiles[paramName] // 静态模版资源
        if (effectFile == null) {
            LogWrapper.info(TAG, "[renderOpacityTypeEffect] load paramName:$paramName effect file")
            LogWrapper.info(TAG, "[renderOpacityTypeEffect] opacityTopicEffectPathFlow:${coreDataApi?.observeEffectExtras()?.value}")
            // first suspends until the extras map holds a non-empty entry for paramName. If
            // coreDataApi is null, effectFile stays null and the failure branch runs.
            effectFile = coreDataApi?.observeEffectExtras()?.first { allOp ->
                LogWrapper.info(TAG, "[renderOpacityTypeEffect] allOp=$allOp")
                !allOp?.get(paramName).isNullOrEmpty()
            }?.get(paramName)?.let {
                LogWrapper.info(TAG, "[renderOpacityTypeEffect] beautyEffectPath: $it")
                val configInfoList = videoEffectService.parseEffectConfig(it, "磨皮")
                // Only the first parsed config is used; an empty parse result counts as a failure.
                if (configInfoList.isEmpty()) {
                    null
                } else {
                    configInfoList.getOrNull(0)
                }
            }
        }

        if (effectFile == null) {
            LogWrapper.error(TAG, "[renderOpacityTypeEffect] fail, paramName:$paramName effectFile is null ")
            LogWrapper.info(TAG, "[renderOpacityTypeEffect]: renderOpacityStatus=true")
            // The status is set to true even on failure, which ends the loading state that the
            // selection collector set before this call.
            getRepository().renderOpacityStatus(paramName, true)
        } else {
            effectFiles[paramName] = effectFile

            renderEffect(effectFile, paramName)
            LogWrapper.info(TAG, "[renderOpacityTypeEffect] renderEffect finish")

            var mergeEditEffectItem: EditEffectItem? = null

            // If the edit item being edited is a beauty item, it is swapped for the repository's
            // matching item, so that edits target the item tied to the new effect.
            val curEditItem = editEffectItemRepoFlow.value?.currentEffectItem?.value
            curEditItem?.let {
                LogWrapper.info(TAG, "[renderOpacityTypeEffect] check editEffectItem:$it")
                if (it.isBeauty) {
                    mergeEditEffectItem = getRepository().getBeautyEditEffectItem(it.effectId, it.paramName)
                }
            }

            // 合并BeautyEffect现有数据
            val mergeItem = mergeEditEffectItem
            if (curEditItem != null && mergeItem != null) {
                // Copies the old item's percent into the merged item before making it current, so
                // the user's value carries over.
                mergeItem.emitCurValue(curEditItem.getParamPercent())
                LogWrapper.info(TAG, "[renderOpacityTypeEffect] release beauty editEffectItem:$mergeItem")
                editEffectItemRepoFlow.value?.updateCurEditEffectItem(mergeItem)
            }

            LogWrapper.info(TAG, "[renderOpacityTypeEffect]: renderOpacityStatus=true")
            getRepository().renderOpacityStatus(paramName, true)
        }
    }

    fun destroyEffect() {
        // Does nothing when no effect is loaded; the render itself is kept for reuse.
        renderInfoFlow.value?.let { curRenderInfo ->
            LogWrapper.info(TAG, "[destroyEffect]  curRenderInfo=$curRenderInfo")
            videoRender?.destroyEffect()
            renderInfoFlow.value = null
        }
    }

    /**
     * 挂起/恢复渲染
     * @param holdOn true-挂起，false-恢复
     */
    fun holdOnRender(holdOn: Boolean) {
        LogHelper.logBooleanValue("[holdOnRender] holdOn:", TAG, holdOn)
        videoRender?.holdOn(holdOn)
    }

    fun release() {
        effectFiles.clear()
        // With videoRender null, the next renderEffect creates a fresh render.
        videoRender?.release()
        videoRender = null
    }
}
