/*
 * Keeps one MutableStateFlow of BeautyEffect per topic name and rebuilds the whole set each time
 * the core effect data API emits a new pending list. The items are published as a map of all
 * items, a map of the adjustable items, and the flow of the currently chosen opacity item. Each
 * value update (server percent, SDK range and default, slider value) replaces the BeautyEffect
 * held in the matching flow, so collectors of that flow see the change. Choosing an opacity type
 * writes opacityTypeFlow. A collector restarted with every list maps that name to a non-adjustable
 * item, saves its id in shared preferences and publishes its flow on opacityTopicFlow, while a
 * render-status flag lets callers suspend until that opacity has been rendered. Several calls
 * suspend until the item map is non-empty, so they still take effect when made before the first
 * list arrives.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.live.beauty.component.beauty.edit.EditEffectItemRepository
import tv.athena.live.beauty.component.beauty.statistics.BeautyStatisticsReport
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.BeautyEffect
import tv.athena.live.beauty.ui.business.effect.data.EditEffectItem
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences

/**
 * 美颜数据管理，以响应式流的方式管理美颜数据的更新
 */
class BeautyEffectRepository(
    private val mScope: CoroutineScope,
    private val editEffectItemRepo: StateFlow<EditEffectItemRepository?>,
    /** 数据上报统计的辅助类 */
    private val statisticsReport: BeautyStatisticsReport?,
    private val componentContext: BeautyComponentContext
) {

    /**
     * Job of the opacityTypeFlow collector started for the latest list; it is cancelled and
     * replaced on every rebuild so that only one collector runs, bound to the newest list of
     * non-adjustable items.
     */
    private var collectJob: Job? = null

    /**
     * Null until the first list is collected; keyed by topicName in server order, and a later item
     * with the same topic replaces the earlier one.
     */
    private val allEffectsFlow = MutableStateFlow<Map<String, MutableStateFlow<BeautyEffect>>?>(null)

    /** 当前使用的美颜的不透明度的美颜托片流  */
    internal val opacityTopicFlow =
        MutableStateFlow<MutableStateFlow<BeautyEffect>?>(null)

    /** 可调节的美颜托片流
     *  key: paramName
     *  value：每个美颜托片的响应式流
     */
    internal val adjustableEffectsFlow = MutableStateFlow<Map<String, MutableStateFlow<BeautyEffect>>?>(null)

    /** 不透明度渲染状态，true 表示渲染结束 */
    private val renderOpacityStatusFlow = MutableStateFlow<Boolean?>(null)

    /** 亮白度的绑定  */
    private val brightnessBalanceFlow = MutableStateFlow<Float>(0.0f)
    /**
     * Same object as brightnessBalanceFlow, exposed as mutable, so writes through it change the
     * flow that updateServerParams fills.
     */
    internal val brightnessBalanceView = brightnessBalanceFlow

    /** 当前正在使用的不透明度对应的 paramName */
    private val opacityTypeFlow = MutableStateFlow<String?>(null)
    /**
     * Same object as opacityTypeFlow; writing it directly also drives the opacity collector
     * started in init.
     */
    internal val opacityTypeView = opacityTypeFlow

    /** 磨皮/美白/清晰 的开启上报只需上报一次  */
    private var reportedApply: Boolean = false

    /** 美颜配置是否解析完成 **/
    internal var beautyConfigParsed: Boolean = false

    private companion object {
        const val TAG = "BeautyEffectRepository"
    }

    private fun getCommonService() = componentContext.getCommonService()

    private fun getCoreEffectDataApi() = componentContext.coreEffectDataApi

    /**
     * Returns null before the first list arrives or for an unknown paramName, so every caller
     * below silently does nothing in those cases.
     */
    private fun findEffectFlow(paramName: String): MutableStateFlow<BeautyEffect>? = allEffectsFlow.value?.get(paramName)

    /**
     * 美颜数据处理
     */
    init {
        // If coreEffectDataApi or its pending-effects flow is null, nothing is collected and all
        // item maps stay null.
        mScope.launch {
            getCoreEffectDataApi()?.apply {
                // Delays the start of collection by 100 ms before the first list is taken.
                observePendingEffects()?.onStart {
                    delay(100)
                }?.collect { list ->
                    val skinBeautyEffectGroupList =
                        ArrayList<MutableStateFlow<BeautyEffect>>()
                    // 可调节的美颜托片集合
                    val adjustEffectsFlow =
                        linkedMapOf<String, MutableStateFlow<BeautyEffect>>()
                    // 所有的美颜托片集合
                    val newAllEffectsFlow = linkedMapOf<String, MutableStateFlow<BeautyEffect>>()

                    // The mapNotNull result is not kept; the walk only fills the three
                    // collections, and items whose topicName is null are skipped.
                    list?.mapNotNull { serverEffect ->
                        LogWrapper.info(TAG, "skinBeautyEffectGroupListFlow collect serverEffect:$serverEffect")
                        serverEffect.topicName?.let {
                            // A fresh item starts with current value and default at 0 and its
                            // eighth argument null; real values arrive later through
                            // updateServerParams, checkToSetSdkDefaultValue and updateParamsValue.
                            val newBeautyFlow = MutableStateFlow(
                                BeautyEffect(
                                    serverEffect.id,
                                    serverEffect.name,
                                    it,
                                    0.0f,
                                    serverEffect.minValue,
                                    serverEffect.maxValue,
                                    0.0f,
                                    null,
                                    serverEffect.operationType,
                                    serverEffect.expandJson,
                                )
                            )
                            // Non-adjustable items are the candidates for the opacity topic,
                            // adjustable ones go to adjustableEffectsFlow, and both kinds also
                            // land in the all-items map.
                            if (!newBeautyFlow.value.isAdjustType) {
                                skinBeautyEffectGroupList.add(newBeautyFlow)
                            } else {
                                // 可调节的美颜托片集合
                                adjustEffectsFlow[it] = newBeautyFlow
                            }
                            // 都放进所有的美颜集合之中
                            newAllEffectsFlow[it] = newBeautyFlow
                        }
                    }
                    // 更新处理后的美颜托片
                    allEffectsFlow.value = newAllEffectsFlow
                    adjustableEffectsFlow.value = adjustEffectsFlow
                    // The old collector holds the previous list, so it would keep publishing stale
                    // flows; it is cancelled before the new one starts.
                    collectJob?.cancel()
                    collectJob = mScope.launch {
                        // As a StateFlow, opacityTypeFlow hands the new collector its current
                        // value at once, so the selected opacity is resolved again against the new
                        // list; when nothing matches, opacityTopicFlow keeps its previous flow.
                        opacityTypeFlow.collect { paramName ->
                            LogWrapper.info(TAG, "mUsingOpacityType collect paramName:$paramName, opacityTopicList.size:${skinBeautyEffectGroupList.size}")
                            val opacityBeautyEffect = skinBeautyEffectGroupList.firstOrNull {
                                it.value.paramName == paramName
                            }
                            // The preference key embeds the uid via a string template, so it
                            // contains "null" when the login service or uid is unavailable.
                            opacityBeautyEffect?.let {
                                //  记录上一次选择的不透明度参数对应的美颜ID
                                getDefaultSharedPreferences().edit().putString(
                                    "sp_key_last_using_opacity_id_${getCommonService()?.getLoginService()?.getUid()}",
                                    it.value.ovoId.toString()
                                ).apply()
                                LogWrapper.info(TAG, "mOpacityTopic.tryEmit: ${it.value}")
                                opacityTopicFlow.value = it
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 上报美颜的开启或关闭
     */
    private fun BeautyEffect.reportEffect(isApply: Boolean, isForce: Boolean) {
        // The statistics id is looked up under "Default_" plus the paramName and falls back to 0
        // when no entry exists.
        val serverEffect = statisticsReport?.getServerEffectMap()?.get("Default_$paramName")
        if (isApply) {
            statisticsReport?.reportEffectApply(serverEffect?.id ?: 0, name, paramName, curValue)
        } else {
            statisticsReport?.reportEffectCancel(
                serverEffect?.id ?: 0,
                name,
                paramName,
                curValue,
                isForce,
                extraInfo = null
            )
        }
    }

    /**
     * 更新当前使用的不透明度类型
     *
     * @param paramsName 美颜托片的 paramName
     */
    private fun updateUsingOpacityType(paramsName: String?) {
        LogWrapper.info(TAG, "[updateUsingOpacityType] paramName：$paramsName")
        // A null name falls back to "Opacity".
        opacityTypeFlow.value = paramsName ?: "Opacity"
    }

    /**
     * Writes the slider value as both the current value and the eighth argument while keeping
     * range and default; a new object is assigned, and the flow emits only if it differs from the
     * old one by equals.
     */
    private fun updateValue(flow: MutableStateFlow<BeautyEffect>, curValue: Float) {
        val newBeautyEffect = flow.value
        LogWrapper.info(TAG, "[updateValue] paramName=${newBeautyEffect.paramName} , percent=$curValue")
        // 当前的美颜值滚动条值
        flow.value = BeautyEffect(
            newBeautyEffect.ovoId,
            newBeautyEffect.name,
            newBeautyEffect.paramName,
            curValue,
            newBeautyEffect.minValue,
            newBeautyEffect.maxValue,
            newBeautyEffect.delValue,
            curValue,
            newBeautyEffect.operationType,
            newBeautyEffect.expandJson,
        )
    }

    /**
     * 更新美颜的当前值、SDK 取值范围及默认值
     */
    private fun updateSdkValue(
        flow: MutableStateFlow<BeautyEffect>,
        visualPercent: Float,
        sdkDefaultValue: Float,
        sdkMinValue: Float,
        sdkMaxValue: Float
    ) {
        // Unlike updateValue, this also replaces the range and default with the values reported by
        // the SDK.
        val newBeautyEffect = flow.value
        LogWrapper.info(
            TAG,
            "[updateSdkValue] paramName=${newBeautyEffect.paramName} , percent=$visualPercent, sdkDelValue=$sdkDefaultValue, sdkMinValue=$sdkMinValue, sdkMaxValue=$sdkMaxValue"
        )
        // 当前的美颜值滚动条值
        flow.value = BeautyEffect(
            newBeautyEffect.ovoId,
            newBeautyEffect.name,
            newBeautyEffect.paramName,
            visualPercent,
            sdkMinValue,
            sdkMaxValue,
            sdkDefaultValue,
            visualPercent,
            newBeautyEffect.operationType,
            newBeautyEffect.expandJson,
        )
    }

    /**
     * 根据服务端下发的百分比更新美颜流
     *
     * @param percent       [0~1.0f] 百分比
     */
    private fun updateServerValue(
        flow: MutableStateFlow<BeautyEffect>,
        percent: Float,
        scope: CoroutineScope,
    ) {
        val newBeautyEffect = flow.value
        // In BDGASSIST mode or for "alpha", the percent is used as is; otherwise it is mapped
        // linearly into the item's range, e.g. min -1, max 1, percent 0.25 gives (1 - (-1)) * 0.25
        // + (-1) = -0.5. Building BigDecimal from decimal strings keeps values like 0.3 exact
        // during the arithmetic.
        val curValuePercentDecimal = when {
            componentContext.liveBeautyConfig.beautyMode == BeautyMode.BDGASSIST || newBeautyEffect.paramName == "alpha" -> {
                BigDecimal(percent.toString())
            }
            else -> {
                BigDecimal(newBeautyEffect.maxValue.toString())
                    .subtract(BigDecimal(newBeautyEffect.minValue.toString()))
                    .multiply(BigDecimal(percent.toString()))
                    .add(BigDecimal(newBeautyEffect.minValue.toString()))
            }
        }
        LogWrapper.info(
            TAG,
            "[updateServerValue] paramName=${newBeautyEffect.paramName}, percent=$percent, realValue:$curValuePercentDecimal"
        )
        // 当前的美颜值滚动条值
        flow.value = BeautyEffect(
            newBeautyEffect.ovoId,
            newBeautyEffect.name,
            newBeautyEffect.paramName,
            curValuePercentDecimal.toFloat(),
            newBeautyEffect.minValue,
            newBeautyEffect.maxValue,
            newBeautyEffect.delValue,
            curValuePercentDecimal.toFloat(),
            newBeautyEffect.operationType,
            newBeautyEffect.expandJson,
        )
        // When the editor's current item is this beauty item, it is rebuilt from the just-updated
        // flow and pushed back, so the editor shows the server value.
        editEffectItemRepo.value?.apply {
            getCurrentEffectItem().value?.apply {
                LogWrapper.info(
                    TAG,
                    "[updateServerValue] check paramName:${newBeautyEffect.paramName}, editEffectItem:$this"
                )
                if (isBeauty && paramName == newBeautyEffect.paramName) {
                    scope.launch {
                        getBeautyEditEffectItem(effectId, paramName)?.let {
                            LogWrapper.info(TAG, "[updateServerValue] release beauty editEffectItem:$it")
                            editEffectItemRepo.value?.updateCurEditEffectItem(it)
                        }
                    }
                }
            }
        }
    }

    fun getAllEffectsFlow(): StateFlow<Map<String, MutableStateFlow<BeautyEffect>>?> {
        return allEffectsFlow
    }

    /**
     * The current opacity item is reported on every call, but the adjustable items are reported
     * only on the first apply after reportedApply was cleared; a cancel reports only the opacity
     * item.
     */
    fun reportEffectApplyBySwitch(isApply: Boolean, isForce: Boolean = false) {
        LogWrapper.info(
            TAG,
            "-------- reportEffectApplyBySwitch: isApply=$isApply, inUseClearTopicAndSkinTopicReport:$reportedApply, 磨皮/美白/清晰 --------"
        )
        getOpacityTopicFlow().value?.value?.reportEffect(isApply, isForce)
        if (isApply && !reportedApply) {
            // Set before the loop so repeated switch-on events send the adjustable-item reports
            // once, until setReportedApply(false) re-arms them.
            reportedApply = true
            adjustableEffectsFlow.value?.forEach { entry ->
                LogWrapper.info(TAG, "[reportEffectApplyBySwitch] adjust beauty:${entry.value.value}")
                if (entry.value.value.isAdjustType) {
                    entry.value.value.reportEffect(isApply, isForce)
                }
            }
        }
    }

    fun reportLastEffectCancel(lastParamName: String) {
        findEffectFlow(lastParamName)?.value?.reportEffect(false, false)
    }

    fun getReportedApply() = reportedApply

    fun setReportedApply(value: Boolean) {
        reportedApply = value
    }

    fun setBeautyConfigParsed(value: Boolean) {
        beautyConfigParsed = value
        LogWrapper.info(TAG, "set parseBeautyConfigFinishFlag:$value")
    }

    /**
     * An open event is reported only on the change from exactly 0 to a non-zero value, e.g. 0 ->
     * 0.3 reports and 0.3 -> 0.5 does not; an unknown paramName is ignored entirely, including the
     * report.
     */
    fun updateParamsValue(paramName: String, percent: Float) {
        LogWrapper.info(TAG, "[updateParamsValue] paramName=$paramName , percent=$percent")
        findEffectFlow(paramName)?.let { flow ->
            if (flow.value.curValue == 0f && percent != 0f) {
                // 从零开启美颜上报
                statisticsReport?.getServerEffectMap()?.get("Default_$paramName")?.apply {
                    statisticsReport?.reportBeautyOpen(id, name, paramName)
                }
            }
            updateValue(flow, percent)
        }
    }

    /**  更新服务端下发的美颜参数值  */
    fun updateServerParams(paramName: String, serverValue: Float?) {
        LogWrapper.info(
            TAG,
            "[updateServerParams] paramName=$paramName , serverValue=$serverValue"
        )
        // A null server value is ignored.
        serverValue ?: let { return }
        // BrightnessBalance has no item flow, so it is stored at once without waiting for the
        // list.
        if (paramName == "BrightnessBalance") {
            brightnessBalanceFlow.value = serverValue
        } else {
            // 等待美颜托片集合不为空之后开始更新
            mScope.launch {
                // Suspends until the first non-empty map; the lookup then reads whatever map is
                // current at that moment.
                allEffectsFlow.first { value ->
                    !value.isNullOrEmpty()
                }?.apply {
                    findEffectFlow(paramName)?.let { flow ->
                        updateServerValue(flow, serverValue, getScope())
                    }
                }
            }
        }
    }

    suspend fun waitChangeUsingOpacityType(paramName: String?) {
        LogWrapper.info(TAG, "[waitChangeUsingOpacityType] paramName:$paramName")
        // The target starts as the API's effect directory, or "Opacity" when that is null, and is
        // replaced by the paramName of a matching item; the previous type is captured before
        // suspending so the comparison below uses the value from call time.
        var usingOpacityParamName = getCoreEffectDataApi()?.getEffectDirectory() ?: "Opacity"
        val useOpacityParamName = opacityTypeFlow.value
        allEffectsFlow.first { value ->
            !value.isNullOrEmpty()
        }?.apply {
            val beautyEffect = filterValues {
                if (it.value.paramName == paramName) {
                    return@filterValues true
                }
                return@filterValues false
            }.map { (_, flow) ->
                flow.value
            }.firstOrNull()
            LogWrapper.info(TAG, "[waitChangeUsingOpacityType] update opacity type to beautyEffect:$beautyEffect")
            beautyEffect?.paramName?.let {
                usingOpacityParamName = it
            }
            // Setting the status to false before publishing the new type makes
            // waitRenderOpacityFinish suspend until the renderer reports true for it.
            if (useOpacityParamName != usingOpacityParamName) {
                // 渲染不透明度的状态需要等待直到渲染结束
                renderOpacityStatus(usingOpacityParamName, false)
            }
            updateUsingOpacityType(usingOpacityParamName)
        } ?: run {
            LogWrapper.error(TAG, "[waitChangeUsingOpacityType] update opacity fail, use default paramName=Opacity")
            if (useOpacityParamName != usingOpacityParamName) {
                // 渲染不透明度的状态需要等待直到渲染结束
                renderOpacityStatus(usingOpacityParamName, false)
            }
            updateUsingOpacityType(usingOpacityParamName)
        }
    }

    /**
     * 等待不透明度渲染结束
     */
    suspend fun waitRenderOpacityFinish() {
        LogWrapper.info(
            TAG,
            "[waitRenderOpacityFinish] check renderOpacityName:${opacityTypeFlow.value}" +
                " start, mRenderOpacityStatus:${renderOpacityStatusFlow.value}"
        )
        // Returns at once if the status is already true; it also keeps waiting while the status is
        // still null.
        renderOpacityStatusFlow.first {
            it == true
        }
        LogWrapper.info(
            TAG,
            "[waitRenderOpacityFinish] check renderOpacityName:${opacityTypeFlow.value}" +
                " end, mRenderOpacityStatus:${renderOpacityStatusFlow.value}"
        )
    }

    /**
     * 更改需要使用不透明度的美颜 paramName
     * @param paramName 组件外传入的美颜的参数
     */
    fun changeUsingOpacityType(paramName: String) {
        LogWrapper.info(TAG, "[changeUsingOpacityType] paramName:$paramName, start find")
        // Fire and forget: the change may apply only after the first list arrives.
        mScope.launch {
            waitChangeUsingOpacityType(paramName)
        }
    }

    /**
     * 记录不透明度的渲染状态
     *
     * @param opacityName 不透明度的 paramName
     * @param isRendering 渲染状态
     */
    fun renderOpacityStatus(
        opacityName: String,
        isRendering: Boolean
    ) {
        LogWrapper.info(
            TAG,
            "[renderOpacityStatus] opacityName:$opacityName, renderStatus:$isRendering," +
                " lastStatus:${renderOpacityStatusFlow.value}"
        )
        // Writing the same value again does not re-emit, but first { it == true } reads the
        // current value, so waiters still resume.
        renderOpacityStatusFlow.value = isRendering
    }

    /**
     * 设置 SDK 默认值及取值范围，有服务端值时优先使用服务端值
     */
    fun checkToSetSdkDefaultValue(
        paramName: String,
        delValue: Float,
        sdkMinValue: Float,
        sdkMaxValue: Float
    ) {
        findEffectFlow(paramName)?.let { flow ->
            flow.value.apply {
                LogWrapper.info(
                    TAG,
                    "[checkToSetSdkDefaultValue] title=${this.name}, paramName=$paramName, delValue=$delValue, severValue=${this.severValue}"
                )
                // A server value, when present, stays as the shown value and only range and
                // default come from the SDK; e.g. server 0.6 with SDK default 0.5 gives current
                // 0.6 and default 0.5, and without a server value both become 0.5.
                severValue?.let {
                    updateSdkValue(flow, it, delValue, sdkMinValue, sdkMaxValue)
                } ?: updateSdkValue(flow, delValue, delValue, sdkMinValue, sdkMaxValue)
            }
        }
    }

    fun getRenderOpacityStatusFlow(): StateFlow<Boolean?> {
        return renderOpacityStatusFlow
    }

    suspend fun chooseOpacityItem(effect: ServerEffect) {
        LogWrapper.info(TAG, "[chooseOpacityItem] effect:$effect")
        // Items whose operationType is 3 leave the opacity type unchanged.
        if (effect.operationType != 3) {
            // 选中托片，不透明度需要显示对应的不透明度
            waitChangeUsingOpacityType(effect.topicName)
        }
    }

    /**
     * Publishes the adjustable items again after a choice. The map is equal to the last one, so its collectors see no
     * change: the render applies every item anew on its own once the chosen opacity type is loaded (its renderInfoFlow).
     */
    fun refreshEffectItems() {
        adjustableEffectsFlow.value = adjustableEffectsFlow.value?.let { LinkedHashMap(it) }
    }

    fun getAdjustableEffectsFlow(): StateFlow<Map<String, MutableStateFlow<BeautyEffect>>?> {
        return adjustableEffectsFlow
    }

    fun getBeautyEditEffectItem(
        effectId: Int,
        paramName: String
    ): EditEffectItem? {
        findEffectFlow(paramName)?.value?.apply {
            LogWrapper.info(
                TAG,
                "[getBeautyEditEffectItem] paramName:$paramName, beautyEffect:${this}"
            )
            // expandJson is parsed only when non-empty; malformed JSON is logged and treated as
            // absent.
            val expandJSONObject = this.expandJson?.takeIf {
                it.isNotEmpty()
            }?.let {
                try {
                    JSONObject(it)
                } catch (e: Exception) {
                    LogWrapper.info(
                        TAG,
                        "[getBeautyEditEffectItem] paramName:$paramName, expandJson error:$e"
                    )
                    null
                }
            }
            // The edit item's delValue carries the current value, and ofDefaultValue carries the
            // item's default; effectId comes from the caller, not from ovoId.
            val defaultEffectItem = EditEffectItem(
                effectId = effectId,
                title = this.name,
                paramName = paramName,
                effectType = "beauty", // 美颜 beauty
                delValue = this.curValue,
                minValue = this.minValue,
                maxValue = this.maxValue,
                ofDefaultValue = this.delValue
            )
            expandJSONObject?.let {
                val leftSliderDesc = it.optString("leftSliderDesc")
                val rightSliderDesc = it.optString("rightSliderDesc")
                LogWrapper.info(
                    TAG,
                    "[getBeautyEditEffectItem] expandJSONObject:$it, paramName:$paramName, " +
                        "leftSliderDesc:$leftSliderDesc, rightSliderDesc:$rightSliderDesc"
                )
                // optString returns an empty string for a missing key, so an absent description
                // leaves the title empty.
                defaultEffectItem.title2 = leftSliderDesc ?: ""
                defaultEffectItem.subTitle = rightSliderDesc ?: ""
            }
            return defaultEffectItem
        }
        // Reached when the paramName is unknown or no list has arrived yet.
        return null
    }

    fun getScope(): CoroutineScope {
        return mScope
    }

    /**
     * Returns the mutable flow itself, so callers can overwrite the brightness balance directly.
     */
    fun getBrightnessBalanceView(): MutableStateFlow<Float> {
        return brightnessBalanceView
    }

    fun getOpacityTopicFlow(): StateFlow<MutableStateFlow<BeautyEffect>?> {
        return opacityTopicFlow
    }

    fun getOpacityTypeView(): MutableStateFlow<String?> = opacityTypeView

    fun getBeautyEffect(paramName: String): BeautyEffect? {
        return findEffectFlow(paramName)?.value
    }

    /**
     * Falls back to 0 for an unknown paramName, so callers cannot tell a missing item from one set
     * to 0.
     */
    fun getEffectValue(paramName: String): Float {
        return findEffectFlow(paramName)?.value?.curValue ?: 0f
    }

    /**
     * The flag is only stored and returned here; no logic in this class reads it.
     */
    fun getBeautyConfigParsed() = beautyConfigParsed
}
