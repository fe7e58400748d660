/*
 * Keeps video effect renders in step with the filter effects selected in the repository. Common
 * filters use a single-effect render, and both style variants (filter-up and makeup) share one
 * multi-effect render. Collectors started at construction react to each new selection: they load
 * its files into the render and publish a RenderInfo, and a null selection destroys that render.
 * Separate combine collectors pair the current RenderInfo with the selection's strength values and
 * push them to the render only when both are non-null. The render fields and RenderInfo flows are
 * shared state, changed from coroutines in the given scope and from release, holdOn and
 * checkAndResumeEffect.
 */
package tv.athena.live.beauty.ui.business.effect.render

import app.log.LogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import tv.athena.live.beauty.ui.business.effect.getItemOrNull
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.business.effect.kind.FilterEffectRepository
import tv.athena.live.beauty.ui.newui.utils.BeautyProgressCache
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.memberFlowAsStateFlow
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

/**
 * 普通滤镜使用单效果渲染接口，风格妆（风格滤镜 / 美妆）使用多效果渲染接口，
 * 并根据当前选中的效果及其程度值更新渲染参数。
 */
class FilterStyleEffectRender constructor(
    private val scope: CoroutineScope,
    private val videoEffectApi: IVideoEffectService,
    private val filterEffectRepo: FilterEffectRepository,
    private val beautyProgressCacheFlow: StateFlow<BeautyProgressCache?>,
) {

    companion object {
        private const val TAG = "FilterStyleEffectRender"
    }

    /**
     * 普通滤镜 渲染接口
     */
    private var commonRender: IVideoEffectRender? = null

    /**
     * 风格妆 渲染接口
     */
    private var styleRender: IMultiVideoEffectRender? = null

    /**
     * 当前选中的普通滤镜
     */
    private val commonEffectFlow: MutableStateFlow<FilterEffect.CommonEffect?> = filterEffectRepo.commonEffectFlow

    /**
     * 当前选中的风格滤镜
     */
    private val styleUpEffectFlow: MutableStateFlow<FilterEffect.StyleUpEffect?> = filterEffectRepo.styleUpEffectFlow

    /**
     * 当前普通滤镜的程度
     */
    private val curCommonFilterValue = commonEffectFlow.memberFlowAsStateFlow(scope) { valueFlow }

    /**
     * 当前风格妆滤镜的程度 或者 null
     */
    private val curStyleUpFilterValue = styleUpEffectFlow.memberFlowAsStateFlow(scope) {
        // Maps each style selection to the flow of its filter strength. For a makeup selection it
        // yields a flow that holds null, so the style filter-value combine never applies anything
        // for makeup.
        when (this) {
            is FilterEffect.StyleUpEffect.FilterUpEffect -> {
                effectValueFlow
            }
            is FilterEffect.StyleUpEffect.MakeUpEffect -> {
                // A new flow that only ever holds null, so the filter-value collector's null check
                // discards every pair.
                MutableStateFlow<Float?>(null)
            }
        }
    }

    /**
     * 当前风格妆妆容的程度 或者 null
     */
    private val curMakeUpValue = styleUpEffectFlow.memberFlowAsStateFlow(scope) {
        // Both style variants feed the makeup collector: a filter-up selection supplies its
        // separate makeup strength, and a makeup selection supplies its only strength.
        when (this) {
            is FilterEffect.StyleUpEffect.FilterUpEffect -> {
                makeUpValueFlow
            }
            is FilterEffect.StyleUpEffect.MakeUpEffect -> {
                valueFlow
            }
        }
    }

    /**
     * 普通滤镜实例信息
     */
    private val commonRenderInfo = MutableStateFlow<RenderInfo?>(null)

    /**
     * 风格妆实例信息
     */
    private val styleRenderInfo = MutableStateFlow<RenderInfo?>(null)

    /**
     * Runs after the property initializers above, so every flow the collectors read already exists
     * when they are launched.
     */
    init {
        // 监听普通滤镜流
        collectOnCommonFilter()
        // 监听风格妆滤镜流
        collectOnStyleFilter()
    }

    private fun collectOnCommonFilter() {
        // render 层面的监听
        scope.launch {
            // collectLatest cancels the block still running for the previous selection at its next
            // suspension point. A quick switch therefore does not finish loading an effect that is
            // no longer selected.
            commonEffectFlow.collectLatest { filterEffect ->
                LogHelper.appendStringValue(
                    StringBuilder("collect to render Common Filter , effectId=")
                        .append(filterEffect?.effectId)
                        .append(" , name="),
                    filterEffect?.name,
                    TAG
                )
                // A null selection releases the whole render, so the next non-null selection goes
                // through the creation branch and gets a fresh instance.
                if (filterEffect == null) {
                    destroyCommonEffect()
                } else {
                    createRender(filterEffect)
                }
            }
        }

        // value 层面监听
        scope.launch {
            // Combine emits whenever either side changes. Example: the strength moves to 0.6 while
            // the render is still loading; RenderInfo is null, so nothing is applied. Once
            // createCommonRender publishes the RenderInfo, the pair (info, 0.6) reaches the
            // render.
            combine(commonRenderInfo, curCommonFilterValue) { renderInfo, filterValue ->
                LogWrapper.info(
                    TAG,
                    "combine common filter value , curFilterValue=${filterValue} , curRenderInfo=${renderInfo}"
                )
                if (renderInfo != null && filterValue != null) {
                    renderInfo to filterValue
                } else null
            }.collect { pair ->
                pair?.let {
                    // Only pairs with both values present get here; the null placeholder from the
                    // combine is skipped by the let.
                    onFilterValueChange(it.first, it.second)
                }
            }
        }
    }

    /**
     * Both style variants share styleRender and styleRenderInfo. One selection flow drives
     * creation, and two value collectors apply the filter strength and the makeup strength
     * separately.
     */
    private fun collectOnStyleFilter() {
        // render 层面的监听
        scope.launch {
            styleUpEffectFlow.collectLatest { filterEffect ->
                LogHelper.appendStringValue(
                    StringBuilder("collect to render Style Up Filter , effectId=")
                        .append(filterEffect?.effectId)
                        .append(" , name="),
                    filterEffect?.name,
                    TAG
                )
                if (filterEffect == null) {
                    destroyStyleEffect()
                } else {
                    createRender(filterEffect)
                }
            }
        }

        // value 层面监听
        scope.launch {
            // For a makeup selection the filter strength is null, so this collector only acts for
            // filter-up selections.
            combine(styleRenderInfo, curStyleUpFilterValue) { renderInfo, filterValue ->
                LogWrapper.info(
                    TAG,
                    "combine style filter value , curFilterValue=${filterValue} , curRenderInfo=${renderInfo}"
                )
                if (renderInfo != null && filterValue != null) {
                    renderInfo to filterValue
                } else null
            }.collect { pair ->
                pair?.let {
                    onFilterValueChange(it.first, it.second)
                }
            }
        }

        scope.launch {
            // Applies the makeup strength for either style variant; onMakeUpValueChange chooses
            // the target entry from the RenderInfo's filterType.
            combine(styleRenderInfo, curMakeUpValue) { renderInfo, makeUpValue ->
                LogWrapper.info(
                    TAG,
                    "combine style makeup value , curMakeUpValue=${makeUpValue} , curRenderInfo=${renderInfo}"
                )
                if (renderInfo != null && makeUpValue != null) {
                    renderInfo to makeUpValue
                } else null
            }.collect { pair ->
                pair?.let {
                    onMakeUpValueChange(it.first, it.second)
                }
            }
        }
    }

    /**
     * filter值改变
     */
    private fun onFilterValueChange(renderInfo: RenderInfo, curValue: Float) {
        // Dispatches on the filterType string written by the create functions; any other type is
        // only logged as an error.
        val filterType = renderInfo.filterType
        val effectInfoList = renderInfo.effectInfoList
        when (filterType) {
            "filter" -> {
                // 普通滤镜
                LogWrapper.info(TAG, "[onFilterValueChange] set EffectType.FILTER filter value=$curValue")
                // A common filter's RenderInfo has one entry. With a mixed config the strength
                // goes to setMixedParam, and the return leaves onFilterValueChange from inside the
                // inline let. Otherwise "Intensity" is set on filter index 0.
                effectInfoList.getItemOrNull(0)?.let { filterEffectInfo ->
                    if (filterEffectInfo.effectInfo.mixedConfigAlias != null) {
                        commonRender?.let { baseVideoEffectRender ->
                            baseVideoEffectRender.setMixedParam(curValue)
                            return
                        }
                    }

                    // Also reached when a mixed config exists but commonRender is null; the safe
                    // call then does nothing.
                    commonRender?.setFilterParam(
                        0,
                        "Intensity",
                        curValue
                    )
                }
            }
            "styleFilterUp" -> {
                // 普通风格滤镜
                LogWrapper.info(
                    TAG,
                    "[onFilterValueChange] set EffectType.STYLE_FILTER_UP filter value=$curValue"
                )
                // Entry 0 of a filter-up RenderInfo is the filter file loaded by
                // createFilterUpRender. The multi render is addressed through that entry's render
                // id.
                effectInfoList.getItemOrNull(0)?.let { filterEffectInfo ->
                    if (filterEffectInfo.effectInfo.mixedConfigAlias != null) {
                        styleRender?.let { multiVideoEffectRender ->
                            multiVideoEffectRender.setMixedParam(
                                filterEffectInfo.effectInfo.renderIdAlias,
                                curValue
                            )
                            return
                        }
                    }

                    // Without a mixed config, "Intensity" is set on filter index 0 inside the
                    // render slot named by the entry's render id.
                    styleRender?.setFilterParam(
                        filterEffectInfo.effectInfo.renderIdAlias,
                        0,
                        "Intensity",
                        curValue
                    )
                }
            }
            else -> {
                LogWrapper.error(
                    TAG,
                    "[onFilterValueChange] error, type is wrong[${renderInfo.filterType}], renderInfo=${renderInfo} "
                )
            }
        }
    }

    /**
     * 风格妆的 妆容值改变
     */
    private fun onMakeUpValueChange(renderInfo: RenderInfo, curValue: Float) {
        // Sends the makeup strength to the multi render. This is always done through
        // setMixedParam, whatever config the entry was loaded with.
        val filterType = renderInfo.filterType
        val effectInfoList = renderInfo.effectInfoList
        when (filterType) {
            "styleMakeUp" -> {
                // 美妆
                LogWrapper.info(
                    TAG,
                    "[onMakeUpValueChange] set EffectType.STYLE_MAKE_UP makeUp value=$curValue"
                )
                // effect type 1 is EffectType.STYLE_MAKE_UP
                effectInfoList.firstOrNull {
                    // Searches the loaded entries by type first, because a makeup selection may
                    // have loaded several files in any order.
                    it.effectType == 1
                }.run {
                    // The fallback and its log run only when no entry has that type. If the list
                    // is empty as well, the chain yields null and nothing is set.
                    this ?: effectInfoList.getItemOrNull(0).apply {
                        LogWrapper.info(
                            TAG,
                            "[onMakeUpValueChange] not found EffectType.STYLE_MAKE_UP type,  use default effectInfo"
                        )
                    }
                }?.let { filterEffectInfo ->
                    styleRender?.setMixedParam(
                        filterEffectInfo.effectInfo.renderIdAlias,
                        curValue
                    )
                }
            }
            "styleFilterUp" -> {
                // 风格滤镜
                LogWrapper.info(
                    TAG,
                    "[onMakeUpValueChange] set EffectType.STYLE_FILTER_UP makeUp value=$curValue"
                )
                // Entry 1 of a filter-up RenderInfo is the makeup file, because
                // createFilterUpRender always stores the filter first and the makeup second.
                effectInfoList.getItemOrNull(1)?.let { filterEffectInfo ->
                    styleRender?.setMixedParam(
                        filterEffectInfo.effectInfo.renderIdAlias,
                        curValue
                    )
                }

            }
            else -> {
                // A common filter's RenderInfo is never paired here because only styleRenderInfo
                // feeds this method; any other type ends in this log.
                LogWrapper.error(
                    TAG,
                    "[onMakeUpValueChange] error, type is wrong[${renderInfo.filterType}], renderInfo=${renderInfo} "
                )
            }
        }
    }

    /**
     * 前 [size] 个 renderId 保留复用，其余的返回用于移除
     */
    private fun splitRenderIds(renderIds: List<String>, size: Int): Pair<List<String>, List<String>> {
        // Splits by position: ids [a, b, c] with size 2 give ([a, b], [c]). With fewer ids than
        // size, all are kept and none are removed.
        val availableRenderIds = renderIds.take(size)
        val removeRenderIds = renderIds.drop(size)
        return Pair(availableRenderIds.toList(), removeRenderIds.toList())
    }

    /**
     * Loads a common filter into the single render, sets the effect's starting strength, then
     * publishes the RenderInfo that lets the value collector run.
     */
    private suspend fun createCommonRender(effect: FilterEffect.CommonEffect) {
        LogWrapper.info(TAG, "createRender: CommonEffect")

        if (commonRender == null) {
            commonRender = videoEffectApi.createEffectRender("Filter")
        } else {
            LogWrapper.info(TAG, "[destroyCommonEffect]  curRenderInfo=$effect")
            // The render instance is kept and only its loaded effect is dropped before the new
            // file loads into it; its RenderInfo goes too, so the strength is set on the new one.
            commonRender?.destroyEffect()
            commonRenderInfo.value = null
        }

        // Null when no render exists or the load returns nothing. In that case no strength default
        // is set and no RenderInfo is published.
        val effectInfo = commonRender?.let {
            it.loadEffect(
                effectFile = effect.filterEffectFile,
                renderParams = RenderParams(
                    500,
                    false
                )
            )
        }

        // Cached progress is looked up by the effect id as a string, and it takes precedence over
        // the defaults from the effect's config.
        val cacheValue = beautyProgressCacheFlow.value?.getFilterParam(effect.effectId.toString())
        LogWrapper.info(
            TAG,
            "createRender: MakeUpEffect effectId:${effect.effectId}, cacheValue:$cacheValue"
        )
        val mixedConfig = effectInfo?.mixedConfigAlias
        if (mixedConfig != null) {
            // 混合配置
            LogWrapper.info(
                TAG,
                "createRender: update CommonEffect mixed default value :${mixedConfig.defaultValueAlias}"
            )
            // With a cached strength of 0.3 and a mixed default of 0.8 the effect gets 0.3; with
            // no cache entry it gets 0.8.
            effect.updateValue(cacheValue?.filterParam ?: mixedConfig.defaultValueAlias)
        } else {
            // 常规配置, 只处理第一个 filter 的 "Intensity"
            effectInfo?.filterListAlias?.getItemOrNull(0)?.let { filterInfo ->
                filterInfo.filterParamsAlias?.firstOrNull {
                    it.paramNameAlias == "Intensity"
                }?.let { filterParam ->
                    LogWrapper.info(
                        TAG,
                        "createRender: update CommonEffect filter default value :${filterParam.valueAlias}"
                    )
                    // When the first filter has no "Intensity" parameter, or there is no filter
                    // list, the effect's strength is not touched.
                    effect.updateValue(cacheValue?.filterParam ?: filterParam.valueAlias)
                }
            }
        }

        // The RenderInfo is written last, after the strength has been updated, so the first
        // combine emission uses a loaded render. On failure it stays null: on reuse it was cleared
        // above, and a new render never had one.
        effectInfo?.let {
            commonRenderInfo.value = RenderInfo(
                filterType = "filter",
                effectInfoList = arrayListOf(
                    FilterEffectInfo(effect.filterEffectFile.type, effectInfo)
                )
            )
            LogWrapper.info(
                TAG,
                "createRender: CommonEffect success , effectInfo = ${commonRenderInfo.value.toString()} "
            )
        } ?: LogWrapper.error(
            TAG,
            "createRender: CommonEffect fail , effectInfo is null "
        )
    }

    /**
     * Loads two files into the multi render, filter first and makeup second. Up to two existing
     * render slots are reused by position, and any extra slots are removed.
     */
    private suspend fun createFilterUpRender(effect: FilterEffect.StyleUpEffect.FilterUpEffect) {
        LogWrapper.info(TAG, "createRender: FilterUpEffect")
        // 风格滤镜
        var filterRenderId: String? = null
        var styleRenderId: String? = null
        val filterUpEffect: FilterEffect.StyleUpEffect.FilterUpEffect = effect
        if (styleRender == null) {
            // The same render name is passed to updateRenderName when an existing render is reused
            // for this variant.
            styleRender = videoEffectApi.createMultiEffectRender("\u98ce\u683c\u5986")
        } else {
            val renderIds: List<String>? = styleRender?.getRenderIds()
            // Example: a previous makeup selection left slots [x, y, z]. The filter reuses x, the
            // makeup reuses y, and z is removed. With only one earlier slot, the makeup load
            // receives a null render id.
            val (availableRenderIds, removeRenderIds) = splitRenderIds(renderIds.orEmpty(), 2)
            // remove
            removeRenderIds.forEach {
                styleRender?.removeEffect(it)
            }
            // reuse
            filterRenderId = availableRenderIds.getOrNull(0)
            styleRenderId = availableRenderIds.getOrNull(1)
            // update renderName
            styleRender?.updateRenderName("\u98ce\u683c\u5986")
        }
        val effectInfo = styleRender?.let {
            it.loadMultiEffect(
                renderId = filterRenderId,
                effectFile = filterUpEffect.filterEffectFile,
                renderParams = RenderParams(500, false)
            )
        }
        val cacheValue = beautyProgressCacheFlow.value?.getFilterParam(effect.effectId.toString())
        LogWrapper.info(
            TAG,
            "createRender: FilterUpEffect effectId:${effect.effectId}, cacheValue:$cacheValue" +
                    ", existFilterRenderId=$filterRenderId" +
                    ", existStyleRenderId=$styleRenderId"
        )
        // The filter default is chosen the same way as for a common filter: a cached filter
        // strength first, then the mixed default or the first filter's "Intensity".
        val mixedConfig = effectInfo?.mixedConfigAlias
        if (mixedConfig != null) {
            // 混合配置
            LogWrapper.info(
                TAG,
                "createRender: update FilterEffect filter mixed default value :${mixedConfig.defaultValueAlias}"
            )
            filterUpEffect.updateEffectValue(
                cacheValue?.filterParam ?: mixedConfig.defaultValueAlias
            )
        } else {
            // 常规配置
            effectInfo?.filterListAlias?.getItemOrNull(0)?.let { filterInfo ->
                filterInfo.filterParamsAlias?.firstOrNull {
                    it.paramNameAlias == "Intensity"
                }?.let { filterParam ->
                    LogWrapper.info(
                        TAG,
                        "createRender: update FilterEffect filter default value :${filterParam.valueAlias}"
                    )
                    filterUpEffect.updateEffectValue(cacheValue?.filterParam ?: filterParam.valueAlias)
                }
            }
        }
        // makeUp
        val makeUpEffectInfo = styleRender?.loadMultiEffect(
            renderId = styleRenderId,
            effectFile = filterUpEffect.makeUpEffectFile,
            renderParams = RenderParams(400, false)
        )
        // A makeup default is applied only when the makeup file has a mixed config and the effect
        // has no fixed makeup value. The cached makeup strength still wins over the config
        // default.
        if (makeUpEffectInfo != null) {
            val makeUpMixedConfig = makeUpEffectInfo.mixedConfigAlias
            if (makeUpMixedConfig != null) {
                // 混合配置
                if (filterUpEffect.makeUpFixedValue == null) {
                    LogWrapper.info(
                        TAG,
                        "createRender: update FilterUpEffect  makeUp  default value :${makeUpMixedConfig.defaultValueAlias}"
                    )
                    filterUpEffect.updateMakeUpValue(
                        cacheValue?.makeUpParam ?: makeUpMixedConfig.defaultValueAlias
                    )
                }
            }
        }

        // Both loads must succeed before a RenderInfo is published. Otherwise only an error is
        // logged and styleRenderInfo is not written here.
        if (effectInfo != null && makeUpEffectInfo != null) {
            styleRenderInfo.value = RenderInfo(
                filterType = "styleFilterUp",
                effectInfoList = arrayListOf(
                    FilterEffectInfo(filterUpEffect.filterEffectFile.type, effectInfo),
                    FilterEffectInfo(filterUpEffect.makeUpEffectFile.type, makeUpEffectInfo)
                )
            )
            LogWrapper.info(
                TAG,
                "createRender: StyleUpEffect.FilterUpEffect success , effectInfo = ${styleRenderInfo.value.toString()} "
            )
        } else {
            LogWrapper.error(
                TAG,
                "createRender: StyleUpEffect.FilterUpEffect fail , effectInfo is null " +
                        " filterEffectInfo=$effectInfo ,makeUpEffectInfo=$makeUpEffectInfo "
            )
        }
    }

    /**
     * Loads every file of a makeup selection into the multi render. At most one existing slot is
     * kept, and only the first file reuses it.
     */
    private suspend fun createMakeUpRender(effect: FilterEffect.StyleUpEffect.MakeUpEffect) {
        LogWrapper.info(TAG, "createRender: MakeUpEffect")
        //美妆
        var styleRenderId: String? = null
        if (styleRender == null) {
            styleRender = videoEffectApi.createMultiEffectRender("\u7f8e\u5986")
        } else {
            val renderIds: List<String> = styleRender?.getRenderIds().orEmpty()
            // Keeps the first slot and removes the rest. Example: slots [f, m] from a filter-up
            // selection become [f], and m is removed.
            val (availableRenderIds, removeRenderIds) = splitRenderIds(renderIds, 1)
            // remove
            removeRenderIds.forEach {
                styleRender?.removeEffect(it)
            }
            // reuse
            styleRenderId = availableRenderIds.getOrNull(0)
            // update renderName
            styleRender?.updateRenderName("\u7f8e\u5986")
        }
        val cacheValue = beautyProgressCacheFlow.value?.getFilterParam(effect.effectId.toString())
        LogWrapper.info(
            TAG,
            "createRender: MakeUpEffect effectId:${effect.effectId}, cacheValue:$cacheValue" +
                    ", existStyleRenderId=$styleRenderId"
        )
        val renderInfoList = arrayListOf<FilterEffectInfo>()
        effect.effectFileList.forEach { filePath ->
            styleRender?.run {
                val effectInfo = loadMultiEffect(
                    renderId = styleRenderId,
                    effectFile = filePath,
                    renderParams = RenderParams(400, false)
                )
                // Cleared after the first load, so each later file is loaded with a null render id
                // instead of the reused slot.
                styleRenderId = null
                effectInfo?.let {
                    val mixedConfig = it.mixedConfigAlias
                    if (mixedConfig != null) {
                        // 混合配置
                        LogWrapper.info(
                            TAG,
                            "createRender: update MakeUpEffect filter mixed default value :${mixedConfig.defaultValueAlias}"
                        )
                        // Every loaded file with a mixed config or an "Intensity" parameter
                        // overwrites the strength, so the last such file decides the default.
                        // Example: defaults 0.5 then 0.7 with no cache give 0.7.
                        effect.updateValue(cacheValue?.makeUpParam ?: mixedConfig.defaultValueAlias)
                    } else {
                        // 常规配置
                        it.filterListAlias?.getItemOrNull(0)?.let { filterInfo ->
                            filterInfo.filterParamsAlias?.firstOrNull { paramInfo ->
                                paramInfo.paramNameAlias == "Intensity"
                            }?.let { filterParam ->
                                LogWrapper.info(
                                    TAG,
                                    "createRender: update MakeUpEffect filter default value :${filterParam.valueAlias}"
                                )
                                effect.updateValue(cacheValue?.makeUpParam ?: filterParam.valueAlias)
                            }
                        }
                    }
                    // Only successful loads are recorded, in load order, each with its file type
                    // so onMakeUpValueChange can find the makeup entry.
                    renderInfoList.add(FilterEffectInfo(filePath.type, it))
                }
            }
        }

        // Publishes as soon as at least one file loaded. Example: three files with one failed load
        // give a RenderInfo with two entries.
        if (renderInfoList.isNotEmpty()) {
            styleRenderInfo.value = RenderInfo(
                filterType = "styleMakeUp",
                effectInfoList = renderInfoList
            )
            LogWrapper.info(
                TAG,
                "createRender: MakeUpEffect success , configFileSize=${effect.effectFileList.size} , effectInfo =${styleRenderInfo.value.toString()} "
            )
        } else {
            LogWrapper.error(
                TAG,
                "createRender: MakeUpEffect fail , renderInfoList is empty"
            )
        }
    }

    /**
     * Dispatches by selection kind. Filter-up and makeup both build on styleRender, so switching
     * between them reuses and trims the same multi render.
     */
    private suspend fun createRender(effect: FilterEffect) {
        when (effect) {
            is FilterEffect.CommonEffect -> { // 普通滤镜
                createCommonRender(effect)
            }
            is FilterEffect.StyleUpEffect.FilterUpEffect -> { // 风格妆
                createFilterUpRender(effect)
            }
            is FilterEffect.StyleUpEffect.MakeUpEffect -> { // 美妆
                createMakeUpRender(effect)
            }
        }
    }

    /**
     * Releasing the render and clearing its RenderInfo stops the value collector from pushing
     * strengths. The next selection then creates a new render.
     */
    private fun destroyCommonEffect() {
        LogWrapper.info(TAG, "[destroyCommonEffect]  curRenderInfo=$this")

        commonRender?.release()
        commonRender = null
        commonRenderInfo.value = null

        LogWrapper.info(TAG, "[destroyCommonEffect]  finish")
    }

    private fun destroyStyleEffect() {
        LogWrapper.info(TAG, "[destroyStyleEffect]  curRenderInfo=$this")

        styleRender?.release()
        styleRender = null
        styleRenderInfo.value = null

        LogWrapper.info(TAG, "[destroyStyleEffect]  finish")
    }

    /**
     * Releases both renders and nulls them. Later holdOn calls then do nothing, and the next
     * selection on either flow creates a new render.
     */
    fun release() {
        commonRender?.release()
        commonRender = null
        styleRender?.release()
        styleRender = null
    }

    /**
     * The single render is held through holdOn, and every effect in the multi render through
     * holdOnAll.
     */
    fun holdOn(holdOn: Boolean) {

        LogHelper.logBooleanValue(
            "[$TAG] [holdOn] ",
            TAG,
            holdOn
        )

        commonRender?.holdOn(holdOn)
        styleRender?.holdOnAll(holdOn)
    }

    /**
     * Affects only the multi render; the common filter render keeps its state.
     */
    fun holdOnStyleUpEffectRender(holdOn: Boolean) {
        LogWrapper.info(
            TAG,
            "[holdOnStyleUpEffectRender] [holdOn] ".plus(
                " mStyleUpEffectApi=${holdOn}"
            ).plus(styleRender)
        )

        styleRender?.holdOnAll(holdOn)
    }

    /**
     * Rebuilds the effect for any selection that has no published RenderInfo, for example after a
     * failed load. It runs in the caller's coroutine, handling the common filter first and then
     * the style selection.
     */
    suspend fun checkAndResumeEffect() {
        if (commonRenderInfo.value == null) {
            filterEffectRepo.commonEffectFlow.value?.let { curCommonFilterEffect ->
                LogWrapper.info(TAG, "checkAndResumeEffect curCommonFilterEffect")
                createRender(curCommonFilterEffect)
            }
        }

        if (styleRenderInfo.value == null) {
            filterEffectRepo.styleUpEffectFlow.value?.let { curStyleFilterEffect ->
                LogWrapper.info(TAG, "checkAndResumeEffect curStyleFilterEffect")
                createRender(curStyleFilterEffect)
            }
        }
    }

    /**
     * filterType is "filter", "styleFilterUp" or "styleMakeUp", as set by the create functions,
     * and effectInfoList follows load order. As a data class, an instance equal to the current one
     * is not re-emitted when written to a StateFlow.
     */
    data class RenderInfo(
        val filterType: String,
        val effectInfoList: MutableList<FilterEffectInfo>,
    ) {
        /**
         * Prints only the list size, not the contents of each EffectInfo.
         */
        override fun toString(): String {
            return "RenderInfo(filterType='$filterType', effectInfoListSize=${effectInfoList.size})"
        }
    }

    /**
     * effectType is the loaded file's type; onMakeUpValueChange looks for the value 1 when picking
     * the makeup entry.
     */
    data class FilterEffectInfo(
        val effectType: Int,
        val effectInfo: EffectInfo,
    )

}
