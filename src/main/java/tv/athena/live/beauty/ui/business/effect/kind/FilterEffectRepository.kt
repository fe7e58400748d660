/*
 * Keeps the applied common beauty filter and the applied style effect (filter-up or make-up) in
 * two state flows and routes every change between them. Effects are found by id in the core effect
 * data lists, loaded with loadStyleEffect or loadCommonEffect, and passed to
 * updateStyleFilterEffect or updateCommonFilterEffect. Those methods restore values from the
 * progress cache, record use times, report statistics for the outgoing and incoming effect, and
 * then publish the new value. A filter-up style effect and a common effect never stay applied
 * together, because setting either one clears the other.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.component.beauty.statistics.BeautyStatisticsReport
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.ICommonService
import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.business.effect.data.isFilterUpEffect
import tv.athena.live.beauty.ui.business.effect.data.loadCommonEffect
import tv.athena.live.beauty.ui.business.effect.data.loadStyleEffect
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper
import tv.athena.live.beauty.ui.newui.utils.BeautyProgressCache
import tv.athena.live.beauty.ui.statistics.reportFilterEffectApply
import tv.athena.live.beauty.ui.statistics.reportFilterEffectCancel
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.IVideoEffectService

/**
 * Collects the filter state for one beauty component; the flows below are the state that UI code
 * observes.
 */
class FilterEffectRepository(
    mScope: CoroutineScope,
    private val statisticsReport: BeautyStatisticsReport?,
    private val beautyProgressCacheFlow: StateFlow<BeautyProgressCache?>,
    private val componentContext: BeautyComponentContext
) {
    companion object {
        private const val TAG = "FilterEffectRepository"
    }

    /**
     * Read again from componentContext on each access, but the three fields below use it only
     * once, at construction, so the context must already supply the service when this repository
     * is built.
     */
    private val commonService: ICommonService
        get() = componentContext.getCommonService()

    private val effectDataApi: ICoreEffectDataApi = commonService.getEffectDataApi()

    private val videoEffectService: IVideoEffectService = commonService.getVideoEffectService()

    private val fileDownloadProvider: IFileDownloadProvider = commonService.getLiveBeautyConfig().fileDownloadProvider

    // 美颜过滤器效果
    // 风格素材对应多美颜---美颜
    val commonEffectFlow = MutableStateFlow<FilterEffect.CommonEffect?>(null)

    // 风格美颜---风格素材
    val styleUpEffectFlow = MutableStateFlow<FilterEffect.StyleUpEffect?>(null)

    private val processingFlow = MutableStateFlow(false)

    /**
     * 根据类型获取FilterEffect
     */
    private fun getCurrentEffect(isStyle: Boolean): FilterEffect? {
        // True selects the style slot and false the common slot; an empty slot yields null.
        return if (isStyle) {
            this.styleUpEffectFlow.value
        } else {
            this.commonEffectFlow.value
        }
    }

    /**
     * 根据id应用风格素材效果
     */
    suspend fun applyStyleUpEffectById(id: Int) {
        // Waits 1000 ms before reading the selected-effects list, so the lookup sees that list as
        // it stands after the delay.
        delay(1000)
        val serverEffects = componentContext.coreEffectDataApi.observeSelectedEffects().value
        val targetEfect = serverEffects?.firstOrNull { it.id == id }
        LogWrapper.info(TAG, "applyStyleUpEffectById find targetEfect = $targetEfect")
        // An id missing from the list returns quietly and leaves both slots unchanged.
        if (targetEfect == null) {
            return
        }
        val styleUpEffect =
            targetEfect.loadStyleEffect(videoEffectService, fileDownloadProvider)
        LogWrapper.info(TAG, "applyStyleUpEffectById start updateStyleFilterEffect $styleUpEffect")
        LogWrapper.info(TAG, "applyStyleUpEffectById id = $id, currentEffect id = ${styleUpEffectFlow.value?.effectId}")
        // Beauty mode is set only when the id differs from the applied style effect; applying the
        // same id again leaves the mode alone.
        if (id != styleUpEffectFlow.value?.effectId) {
            commonService.setBeautyMode(ModifyType.Beauty)
        }
        updateStyleFilterEffect(styleUpEffect)
    }

    /**
     * 清理样式或美颜Effect
     */
    fun clearFilterEffect(isStyle: Boolean) {
        LogWrapper.info(TAG, "[clearFilterEffect] isStyle=$isStyle")
        // Reports the outgoing effect through reportFilterEffectApply and then empties the slot.
        // Unlike the update methods, it records no use time.
        if (isStyle) {
            styleUpEffectFlow.value?.apply {
                reportFilterEffectApply(statisticsReport)
            }
            styleUpEffectFlow.value = null
        } else {
            this.commonEffectFlow.value?.apply {
                reportFilterEffectApply(statisticsReport)
            }
            commonEffectFlow.value = null
        }
    }

    /**
     * 准备滤镜数据
     */
    suspend fun prepareFilterEffect(
        lastEffectId: Int,
        filterValue: Float,
        makeUpValue: Float,
        styleUp: Boolean
    ) {
        // Style ids are looked up in observeSelectedEffects and common ids in
        // observeServerEffectList. If the id is missing from its list, the method only logs.
        if (styleUp) {
            // FilterEffect.StyleUpEffect.FilterUpEffect
            //获取当前风格素材效果
            val styleUpEffect =
                effectDataApi.observeSelectedEffects().value?.firstOrNull { it.id == lastEffectId }
            if (styleUpEffect == null) {
                LogWrapper.w(TAG, "[prepareFilterEffect] find sever StyleUpEffect is null ")
                return
            }
            val mCurStyleFilterEffect =
                styleUpEffect.loadStyleEffect(videoEffectService, fileDownloadProvider)
            // Only a filter-up result is applied here; a make-up result is logged and dropped.
            if (mCurStyleFilterEffect is FilterEffect.StyleUpEffect.FilterUpEffect) {
                // updateStyleFilterEffect uses effectFixedValue and makeUpFixedValue when they are
                // non-null, and falls back to the cached params otherwise.
                mCurStyleFilterEffect.fixEffectValue(filterValue)
                mCurStyleFilterEffect.fixMakeUpValue(makeUpValue)
                updateStyleFilterEffect(mCurStyleFilterEffect)
            } else {
                LogWrapper.w(TAG, "[prepareFilterEffect] loadStyleUpEffect is null ")
            }
        } else {
            // FilterEffect.CommonEffect
            //当前服务端数据项中没有效果项的情况下就不用处理了
            val commonEffect =
                effectDataApi.observeServerEffectList().value?.firstOrNull { it.id == lastEffectId }
            if (commonEffect == null) {
                LogWrapper.w(TAG, "[prepareFilterEffect] find sever CommonEffect is null ")
                return
            }
            commonEffect.loadCommonEffect(
                videoEffectService,
                fileDownloadProvider
            )?.also {
                //修正一下value值
                it.fixValue(filterValue)
                // Passing filterValue as lastParamValue skips the cache lookup, so for example 0.6
                // is applied even if the cache holds 0.8.
                updateCommonFilterEffect(it, filterValue)
            } ?: run {
                LogWrapper.w(TAG, "[prepareFilterEffect] loadCommonEffect is null ")
            }
        }
    }

    /**
     * 准备美妆数据
     */
    suspend fun prepareMakeUpEffect(lastEffectId: Int, makeUpValue: Float) {
        //获取当前风格素材效果
        val styleUpEffect =
            effectDataApi.observeSelectedEffects().value?.firstOrNull { it.id == lastEffectId }
        if (styleUpEffect == null) {
            LogWrapper.w(TAG, "[prepareMakeUpEffect] find sever StyleUpEffect is null ")
            return
        }
        val mCurStyleMakeUpEffect =
            styleUpEffect.loadStyleEffect(videoEffectService, fileDownloadProvider)
        // Mirrors the filter path, but it accepts only a make-up result; a filter-up result is
        // logged and dropped.
        if (mCurStyleMakeUpEffect is FilterEffect.StyleUpEffect.MakeUpEffect) {
            mCurStyleMakeUpEffect.fixValue(makeUpValue)
            updateStyleFilterEffect(mCurStyleMakeUpEffect)
        } else {
            LogWrapper.w(TAG, "[prepareMakeUpEffect] loadStyleUpEffect is null ")
        }
    }

    /**
     * 滤镜使用上传
     */
    fun reportEffect(isStyle: Boolean, isAdjustFilter: Boolean) {
        // Picks the report by slot type. A common effect is reported only when adjusting the
        // filter. A filter-up effect reports its effect value with "1","2" when adjusting the
        // filter, and its make-up value with "1","1" otherwise. A make-up effect is reported only
        // when not adjusting the filter, with "2","1". An empty slot reports nothing.
        when (val effect = getCurrentEffect(isStyle)) {
            is FilterEffect.CommonEffect -> {
                if (isAdjustFilter) {
                    statisticsReport?.reportCommonFilterValue(
                        effect.effectId,
                        effect.name,
                        effect.valueFlow.value
                    )
                }
            }
            // 滤镜
            is FilterEffect.StyleUpEffect.FilterUpEffect -> {
                if (isAdjustFilter) {
                    statisticsReport?.reportStyleUpEffectValue(
                        effect.effectId,
                        effect.name,
                        effect.effectValueFlow.value,
                        "1",
                        "2"
                    )
                } else {
                    statisticsReport?.reportStyleUpEffectValue(
                        effect.effectId,
                        effect.name,
                        effect.makeUpValueFlow.value,
                        "1",
                        "1"
                    )
                }
            }
            // 美妆
            is FilterEffect.StyleUpEffect.MakeUpEffect -> {
                if (!isAdjustFilter) {
                    statisticsReport?.reportStyleUpEffectValue(
                        effect.effectId,
                        effect.name,
                        effect.valueFlow.value,
                        "2",
                        "1"
                    )
                }
            }
            null -> {
            }
        }
    }

    /**
     * 重置Effect数据
     */
    fun resetEffect() {
        LogWrapper.info(TAG, "resetEffect")
        // Style is cleared first; each null update still reports the outgoing effect and records
        // its use time.
        updateStyleFilterEffect(null)
        updateCommonFilterEffect(null)
    }

    /**
     * 更新美颜过滤器效果
     */
    fun updateCommonFilterEffect(
        effect: FilterEffect.CommonEffect?,
        lastParamValue: Float? = null
    ): Result<Unit> {
        LogWrapper.info(TAG, "[updateCommonFilterEffect] effect=$effect, lastParamValue=$lastParamValue")
        // The outgoing common effect's use time is recorded before anything else, even when the
        // same effect is being set again.
        commonEffectFlow.value?.apply {
            LogWrapper.info(TAG, "[updateCommonFilterEffect] cacheEffectUseTime, mCurCommonFilterEffect:$this")
            LiveBeautyCacheHelper.cacheEffectUseTime(
                this.effectId
            )
        }
        // 风格滤镜如果存在，则先关掉
        if (styleUpEffectFlow.value?.let { it.isFilterUpEffect() } == true) {
            updateStyleFilterEffect(null)
        }
        // 关掉旧的
        commonEffectFlow.value?.apply {
            // hook，上报结束时间
            reportFilterEffectApply(statisticsReport)
        }

        // 开启当前的
        if (effect != null) {
            LogWrapper.info(TAG, "[updateCommonFilterEffect] cacheEffectUseTime, effect:$effect")
            LiveBeautyCacheHelper.cacheEffectUseTime(
                effect.effectId
            )

            // A null lastParamValue falls back to the cached filterParam keyed by the effect id as
            // a string. If both are null, the effect keeps the value it already has.
            var paramValue = lastParamValue
            if(paramValue == null){
                //这里修正一下 如果进来的paramValue为空的话，则获取一下缓存的值
                paramValue = this.beautyProgressCacheFlow.value?.getFilterParam(effect.effectId.toString())?.filterParam
            }
            LogWrapper.info(TAG, "[updateCommonFilterEffect] ovoId:${effect.effectId}, paramValue:${paramValue}")
            if (paramValue != null) {
                effect.setValue(paramValue.toFloat())
            }
        }
        //hook，上报开始时间
        effect?.setStartTime(System.currentTimeMillis())
        // After publishing, the incoming effect goes through reportFilterEffectCancel, while the
        // outgoing one went through reportFilterEffectApply above.
        commonEffectFlow.value = effect
        commonEffectFlow.value?.also {
            it.reportFilterEffectCancel(statisticsReport)
        }
        // Every path returns Success; failures are only logged elsewhere, never returned.
        return Result.Success(Unit)
    }

    /**
     * 更新特效过滤器参数
     */
    fun updateCurFilterValue(value: Float, isStyle: Boolean) {
        // With isStyle false, this changes the common value. With isStyle true, a filter-up effect
        // gets its effect value, a make-up effect is only logged, and an empty slot does nothing.
        getCurrentEffect(isStyle)?.also {
            when (it) {
                is FilterEffect.CommonEffect -> {
                    LogWrapper.info(TAG, "[updateCurFilterValue] CommonEffect value=$value")
                    (it as? FilterEffect.CommonEffect)?.setValue(value)
                }

                is FilterEffect.StyleUpEffect.FilterUpEffect -> {
                    LogWrapper.info(TAG, "[updateCurFilterValue] FilterUpEffect value=$value")
                    (it as? FilterEffect.StyleUpEffect.FilterUpEffect)?.setEffectValue(value)
                }

                is FilterEffect.StyleUpEffect.MakeUpEffect -> {
                    // 出错啦
                    LogWrapper.w(TAG, "[updateCurFilterValue] error , the effect type is MakeUpEffect")
                }
                else -> {
                }
            }
        }
    }

    /**
     * Always works on the style slot. A filter-up effect gets its make-up value and a make-up
     * effect gets its single value; the common slot is never touched.
     */
    fun updateCurMakeUpValue(value: Float) {
        styleUpEffectFlow.value?.also {
            when (it) {
                is FilterEffect.StyleUpEffect.FilterUpEffect -> {
                    LogWrapper.info(TAG, "[updateCurMakeUpValue] FilterUpEffect value=$value")
                    (it as? FilterEffect.StyleUpEffect.FilterUpEffect)?.setMakeUpValue(value)
                }

                is FilterEffect.StyleUpEffect.MakeUpEffect -> {
                    LogWrapper.info(TAG, "[updateCurMakeUpValue] MakeUpEffect value=$value")
                    (it as? FilterEffect.StyleUpEffect.MakeUpEffect)?.setValue(value)
                }
                else -> {

                }
            }
        }
    }

    /**
     * 更新风格滤镜效果
     */
    fun updateStyleFilterEffect(
        effect: FilterEffect.StyleUpEffect?
    ): Result<Unit> {
        LogWrapper.info(TAG, "[updateStyleFilterEffect] effect=$effect first")
        // The outgoing style effect's use time is recorded first, even if the same effect is being
        // applied again.
        styleUpEffectFlow.value?.apply {
            LogWrapper.info(TAG, "[updateStyleFilterEffect] cacheEffectUseTime, mCurStyleFilterEffect:$this")
            LiveBeautyCacheHelper.cacheEffectUseTime(
                this.effectId
            )
        }

        // 再开启当前的
        if (effect != null) {
            LogWrapper.info(TAG, "[updateStyleFilterEffect] cacheEffectUseTime, effect:$effect")
            LiveBeautyCacheHelper.cacheEffectUseTime(
                effect.effectId
            )
            // One cache entry, keyed by the id as a string, supplies both filterParam and
            // makeUpParam.
            val cacheValue = this.beautyProgressCacheFlow.value?.getFilterParam(effect.effectId.toString())
            LogWrapper.info(TAG, "[updateStyleFilterEffect] ovoId:${effect.effectId}, cacheValue:${cacheValue}")

            when (effect) {
                is FilterEffect.StyleUpEffect.FilterUpEffect -> {
                    //增加修正，外部调用刷新各种参数
                    (effect.effectFixedValue ?: cacheValue?.filterParam)?.also {
                        effect.setEffectValue(it.toFloat())
                    }
                    (effect.makeUpFixedValue ?: cacheValue?.makeUpParam)?.also {
                        effect.setMakeUpValue(it.toFloat())
                    }
                }
                is FilterEffect.StyleUpEffect.MakeUpEffect -> {
                    (effect.fixedValue ?: cacheValue?.makeUpParam)?.also {
                        effect.setValue(it.toFloat())
                    }
                }
            }
        }
        // 清除美颜
        if (effect != null && effect.isFilterUpEffect()) {
            updateCommonFilterEffect(null)
        }
        styleUpEffectFlow.value?.apply {
            // hook，滤镜取消上报结束
            reportFilterEffectApply(statisticsReport)
        }

        //hook，滤镜取消上报开始
        effect?.setStartTime(System.currentTimeMillis())
        // The incoming effect is published first and then reported through
        // reportFilterEffectCancel, matching the common path.
        styleUpEffectFlow.value = effect
        styleUpEffectFlow.value?.also {
            it.reportFilterEffectCancel(statisticsReport)
        }
        return Result.Success(Unit)
    }
}
