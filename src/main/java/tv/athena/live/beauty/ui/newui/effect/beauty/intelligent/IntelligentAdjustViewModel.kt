/*
 * Backs an intelligent face-adjust panel by turning slider and topic choices into filter parameter
 * values on a face effect and its renderer. Choosing a topic builds an EditEffectItem and
 * publishes it through updateCurEditEffectItem, which also hands it to the part-light repository.
 * A progress change writes curPercent on that item and emits the new value. A collector started in
 * init watches the current item's param flow, filtered to "faceList", and copies each new percent
 * into the matching filter alias. A shared-preferences flag, keyed per style-up effect, records
 * whether the first-use tip was shown.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.intelligent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.EditEffectItem
import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.ui.business.effect.data.FaceEffect
import tv.athena.live.beauty.ui.business.effect.render.IntelligentShapeRender
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.memberFlowAsStateFlow
import tv.athena.live.videoeffect.api.EffectInfo

/**
 *  智能调节ViewModel
 */
internal class IntelligentAdjustViewModel(
    intelligentFaceEffect: FaceEffect?,
    intelligentShapeRender: IntelligentShapeRender?,
    private val componentContext: BeautyComponentContext,
    private val componentViewModel: BeautyComponentViewModel
) : ViewModel() {
    companion object {
        private const val TAG = "IntelligentAdjustViewModel"
    }

    private val faceEffect: FaceEffect? = intelligentFaceEffect
    private val shapeRender: IntelligentShapeRender? = intelligentShapeRender

    /**
     * The beauty mode is read once, at construction, so a later mode change does not switch
     * between the filter-group flow and the cached-group flow.
     */
    internal val effectGroups: StateFlow<List<EffectGroup>?> =
        if (componentContext.liveBeautyConfig.beautyMode == BeautyMode.BDGASSIST) {
            assistGroupsFlow()
        } else {
            defaultGroupsFlow()
        }
    /** 当前编辑的effect item */
    internal val editItem: MutableStateFlow<EditEffectItem?> = MutableStateFlow(null)
    /** 当前编辑的effect param*/
    private val curEditEffectParam = editItem.memberFlowAsStateFlow(viewModelScope) { paramFlow }

    /**
     * Built once from the style-up effect id current at construction; if that value is null,
     * string concatenation gives a key ending in "null", and all such view models share that one
     * flag.
     */
    private val firstTipKey =
        "sp_key_show_intelligent_adjust_first_tip_" + componentViewModel.styleUpEffectStateFlow.value?.effectId

    init {
        LogWrapper.info(
            TAG,
            "init intelligentFaceEffect:$intelligentFaceEffect"
        )
        // The init block must stay below curEditEffectParam, because Kotlin runs initializers in
        // order and collectChange reads it. With no face effect, no collector runs and slider
        // changes never reach any filter.
        if (intelligentFaceEffect != null) {
            collectChange(intelligentFaceEffect, intelligentShapeRender?.effectInfo)
        }
    }

    private fun collectChange(faceEffect: FaceEffect, effectInfo: EffectInfo?) {
        viewModelScope.launch {
            // Runs for the whole life of viewModelScope; "partiallyLight" items are dropped here,
            // so only face-list params are applied to filters.
            getCurEditEffectParam().filter { it?.effectType == "faceList" }.collect(ParamChangeCollector(effectInfo, faceEffect, this@IntelligentAdjustViewModel))
        }
    }

    /**
     * Applies one emitted param to every filter alias whose param name matches, keeping the alias,
     * the face effect and the renderer in step.
     */
    private class ParamChangeCollector(
        private val info: EffectInfo?,
        private val effect: FaceEffect,
        private val model: IntelligentAdjustViewModel
    ) :
        FlowCollector<EditEffectItem.Param?> {
        override suspend fun emit(value: EditEffectItem.Param?) {
            collectParamChange(value)
        }

        private suspend fun collectParamChange(param: EditEffectItem.Param?) {
            if (param == null) {
                return
            }
            val percent = param.curPercent
            LogWrapper.info(
                TAG,
                "[collectParamChange] effectParam=$param , percent=$percent"
            )
            // Without effect info from the shape render there are no aliases to match, so the
            // value is dropped.
            val filterListAlias = info?.filterListAlias ?: return

            filterListAlias.forEach {
                it.filterParamsAlias?.forEach { paramInfo ->
                    LogWrapper.debug(TAG, "//paramInfo:$paramInfo")
                }
                // Only the first alias in each filter with the same param name is used; filters
                // with no match are skipped.
                val filterAlias = it.filterParamsAlias?.firstOrNull { infoObj ->
                    infoObj.paramNameAlias == param.paramName
                } ?: return@forEach

                LogWrapper.debug(TAG, "[collectParamChange] param=$filterAlias")
                // Skips writes when the alias already holds the value, e.g. alias 0.6 and param
                // 0.6 does nothing, while 0.6 to 0.7 runs the three updates below.
                if (filterAlias.valueAlias != param.curPercent) {
                    LogWrapper.info(
                        TAG,
                        "[setFilterParams] set filter params curValue=${param.curPercent} " +
                            ",filterIndex=${filterAlias.filterIndexAlias},value =$filterAlias"
                    )
                    // The alias value is set first so that updateParamValue and the renderer both
                    // work from the new percent.
                    filterAlias.value = param.curPercent
                    effect.updateParamValue(param.curPercent, filterAlias, "faceList")
                    model.shapeRender?.let { shapeRender ->
                        shapeRender.effectRender?.setFilterParam(
                            filterAlias.filterIndexAlias,
                            filterAlias.paramNameAlias,
                            param.curPercent
                        )
                    }
                }

                LogWrapper.warn(TAG, "[collectParamChange]: ignore, param=$param, $info")
                return@forEach
            }
        }
    }

    private fun assistGroupsFlow(): StateFlow<List<EffectGroup>?> {
        return componentContext.coreEffectDataApi.observeFilterGroups()
    }

    private fun defaultGroupsFlow(): StateFlow<List<EffectGroup>?> {
        return componentContext.coreEffectDataApi.observeCachedEffectGroups()
    }

    /**
     * 修改当前编辑美颜effect的参数和百分比
     *
     * @param progress 美颜调节程度
     */
    suspend fun changeCurEditFaceBeautyParamProgress(progress: Float) {
        val curEditEffectItem = editItem.value
        if (curEditEffectItem != null) {
            LogWrapper.debug(
                TAG,
                "[changeCurEditFaceBeautyParamProgress] edit to progress:$progress, pre:${curEditEffectItem.getParamPercent()}"
            )
            // Equal progress is ignored, so repeated slider callbacks at one value emit nothing.
            if (progress != curEditEffectItem.getParamPercent()) {
                curEditEffectItem.curPercent = progress
                curEditEffectItem.emitCurValue(progress)
            }
        }
    }

    suspend fun chooseTopicItem(effectEntity: ServerEffect) {
        LogWrapper.info(
            TAG,
            "[chooseTopicItem] effect:$effectEntity"
        )
        // With no face effect, or no stored value for the topic, the slider starts at 0.0f.
        val curValue = faceEffect?.getParamValue(effectEntity.topicName ?: "") ?: 0.0f
        LogWrapper.info(
            TAG,
            "chooseTopicItem updateCurEditEffectItem: topicName=${effectEntity.topicName}, curValue=$curValue"
        )

        // Part-light topics get the "partiallyLight" type, which the init-time collector filters
        // out.
        val type = if (effectEntity.isPartLight) {
            "partiallyLight"
        } else {
            "faceList"
        }

        // Every choice builds a fresh item, so any edit state held by the previous item is not
        // carried over.
        updateCurEditEffectItem(
            EditEffectItem(
                effectEntity.id,
                effectEntity.name,
                effectEntity.topicName ?: "",
                type,
                curValue,
                effectEntity.minValue,
                effectEntity.maxValue
            )
        )
    }

    fun endEditItemOnChange() {
        val curItem = editItem.value

        if (curItem != null) {
            LogWrapper.info(
                TAG,
                "endEditItemOnChange: title=${curItem.title}, isMixedType=${curItem.isMixedConfig}, " +
                        "paramName:${curItem.paramName}，effectType=${curItem.effectType}，" +
                        "mLastEffectPercent=${curItem.lastPercent}, cur=${curItem.getParamPercent()}"
            )
            // Commits the current percent as the baseline once an edit ends; with no item being
            // edited this does nothing.
            curItem.lastPercent = curItem.getParamPercent()
        }
    }

    fun getEditItem(): StateFlow<EditEffectItem?> {
        return editItem
    }

    fun getCurEditEffectParam(): StateFlow<EditEffectItem.Param?> {
        return curEditEffectParam
    }

    fun getFaceEffectParams(): MutableStateFlow<Map<String, EffectParam>>? {
        return faceEffect?.paramsFlow
    }

    fun getEffectGroups(): StateFlow<List<EffectGroup>?> {
        return effectGroups
    }

    fun shouldShowFirstTip(): Boolean {
        // The stored default is false, so this returns true until markFirstTipShown runs for the
        // same key.
        return !getDefaultSharedPreferences().getBoolean(firstTipKey, false)
    }

    fun markFirstTipShown() {
        // apply() saves the flag asynchronously, and shouldShowFirstTip in this process sees it at
        // once.
        getDefaultSharedPreferences().edit().putBoolean(firstTipKey, true).apply()
    }

    suspend fun updateCurEditEffectItem(effectParam: EditEffectItem?) {
        // The item is emitted before the repository is told, and nothing is forwarded while the
        // part-light repository flow holds null.
        editItem.emit(effectParam)
        componentViewModel.partLightEffectRepositoryFlow.value?.updateEditEffectItem(effectParam)
        LogWrapper.info(TAG, "[updateCurEditEffectItem] param=$effectParam")
    }
}
