/*
 * Picks, caches and applies filter effects for the beauty component, publishing the chosen filter
 * through a repository taken from the component view model. applyFilterEffect is the main path: it
 * records the use time of the filter in use, then clears the filter for an invalid id, stops early
 * when the id is already applied, reuses an entry stored by cacheEffect, or downloads the file and
 * builds a new CommonEffect. The current common and style-up filters are StateFlows mirrored from
 * the repository flow in viewModelScope. checkCanNotUseEffect shows a confirm dialog while a
 * style-up filter is active.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.filter

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.log.LogHelper
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.utils.currentLiveRepository
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.bridge.commonDialogService
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.business.effect.data.isFilterUpEffect
import tv.athena.live.beauty.ui.business.effect.data.isIdInvalid
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper
import tv.athena.live.beauty.ui.newui.effect.dialog.ConfirmDialogBuilder
import tv.athena.live.beauty.utils.getSafeContextWrapper
import tv.athena.live.beauty.utils.memberFlowAsStateFlow
import tv.athena.live.beauty.utils.LogWrapper

class FilterEffectViewModel(
    private val componentContext: BeautyComponentContext,
    private val componentViewModel: BeautyComponentViewModel
) : ViewModel() {

    private companion object {
        const val TAG = "FilterEffectViewModel"
    }

    private val loadEffectUtils = LoadEffectUtils
    /**
     * Mirrors the repository's commonEffectFlow; applyFilterEffect compares against its value to
     * skip re-applying the same id.
     */
    internal val curFilterEffect: StateFlow<FilterEffect.CommonEffect?>
    /**
     * Mirrors styleUpEffectFlow; only read by checkCanNotUseEffect.
     */
    private val curStyleUpFilterEffect: StateFlow<FilterEffect.StyleUpEffect?>
    //下载的缓存管理
    private val effectMap = mutableMapOf<String, FilterEffect.CommonEffect>()

    /**
     * Both flows are collected in viewModelScope, so they stay live only as long as this view
     * model.
     */
    init {
        //当前正在使用的滤镜效果
        curFilterEffect = componentViewModel.getFilterEffectRepositoryFlow().memberFlowAsStateFlow(viewModelScope) {
            commonEffectFlow
        }

        curStyleUpFilterEffect = componentViewModel.getFilterEffectRepositoryFlow().memberFlowAsStateFlow(viewModelScope) {
            styleUpEffectFlow
        }
    }


    fun cacheEffect(faceEffect: FilterEffect.CommonEffect) {
        // A second call with the same id replaces the earlier entry.
        effectMap[faceEffect.effectId.toString()] = faceEffect
    }

    /**
     * 获取视频特效相关的接口
     */
    private fun getVideoEffectService() = componentContext.getCommonService().getVideoEffectService()

    private fun getFileDownloadProvider() = componentContext.getLiveBeautyConfig().fileDownloadProvider

    /**
     * 获取该业务模块相关的仓库
     */
    private fun getRepository() = componentViewModel.getFilterEffectRepositoryFlow().value

    /**
     * 应用滤镜特效
     */
    suspend fun applyFilterEffect(effect: ServerEffect): Result<Unit> {
        LogWrapper.info(TAG, "[applyFilterEffect] effect=$effect")
        // The use time of the outgoing filter is recorded before any check, so it happens even
        // when the requested id equals the current one.
        curFilterEffect.value?.let { curEffect ->
            LogWrapper.info(TAG, "[applyFilterEffect] cacheEffectUseTime, curFilterEffect:$curEffect")
            LiveBeautyCacheHelper.cacheEffectUseTime(curEffect.effectId)
        }
        //查看是否是空特效
        if (effect.isIdInvalid()) {
            getRepository()?.updateCommonFilterEffect(null)
            return Result.Success(Unit)
        }
        // Requesting the filter already in use succeeds without touching the repository.
        if (effect.id == curFilterEffect.value?.effectId) {
            return Result.Success(Unit)
        }
        //使用缓存
        if (applyCachedEffect(effect)) {
            return Result.Success(Unit)
        }
        //下载并应用该特效
        return if (downloadAndApplyEffect(effect)) {
            Result.Success(Unit)
        } else {
            Result.Failure(errorMessage = "资源加载出错~")
        }
    }

    /**
     * Returns true only when a live repository exists, a style-up filter is active and the dialog
     * result is false; for example, an active style-up filter with showConfirmDialog returning
     * false gives isCancel = true, so this returns true.
     */
    suspend fun checkCanNotUseEffect(fragmentManager: FragmentManager): Boolean {
        if (componentContext.currentLiveRepository() == null) {
            return false
        }
        // A null style-up effect counts as not in use.
        val isUseStyleUp = curStyleUpFilterEffect.value?.isFilterUpEffect() ?: false
        LogHelper.logBooleanValue("[checkCanNotUseEffect] isUseStyleUp:", TAG, isUseStyleUp)
        if (isUseStyleUp) {
            val isCancel = !commonDialogService().showConfirmDialog(
                fragmentManager,
                ConfirmDialogBuilder(
                    getSafeContextWrapper().getString(R.string.W)
                ).apply {
                    confirmText = getSafeContextWrapper().getString(R.string.M1)
                    confirmColor = componentContext.getCommonService().getResourceAdapter().getThemeColor()
                    cancelText = getSafeContextWrapper().getString(R.string.P1)
                    commonSingleService().getContextProvider().let { activity ->
                        cancelColor = ContextCompat.getColor(activity, R.color.Q)
                    }
                }
            )
            return isCancel
        }
        return false
    }

    fun getServerEffects(): StateFlow<List<ServerEffect>?> =
        componentContext.coreEffectDataApi.observeServerEffectList()

    fun getCurFilterEffect() = curFilterEffect


    /**
     * 直接使用缓存的效果
     *
     * @return  true：缓存可以使用；false：缓存不可以使用；
     */
    private fun applyCachedEffect(serverEffect: ServerEffect): Boolean {
        val cachedEffect = effectMap[serverEffect.id.toString()]
        if (cachedEffect != null) {
            getRepository()?.let {
                // Clears the fixed value on the cached instance itself before publishing it, so
                // the same object stored in effectMap is changed.
                cachedEffect.setFixedValue(null)
                it.updateCommonFilterEffect(cachedEffect)
            }
            // Reports the cache as used even when the repository is null and nothing was applied.
            return true
        }
        return false
    }

    /**
     * 下载并应用特效
     * @param serverEffect 特效
     *
     * @return  true：资源应用成功；
     *          false：资源应用失败；
     */
    private suspend fun downloadAndApplyEffect(serverEffect: ServerEffect)
        : Boolean {
        // A null file means the resource could not be obtained; id, name, url and md5 are passed
        // for the Filter cache type.
        val cacheFile = loadEffectUtils.loadEffectFile(
            EffectCacheType.Filter, serverEffect.id.toString(),
            serverEffect.name, serverEffect.url, serverEffect.md5,
            getVideoEffectService(), getFileDownloadProvider()
        )

        return if (cacheFile != null) {
            // The newly built effect is published but not added to effectMap.
            getRepository()?.updateCommonFilterEffect(
                FilterEffect.CommonEffect(serverEffect.id, serverEffect.name, cacheFile)
            )
            true
        } else {
            false
        }
    }

    /**
     * 清除效果
     */
    fun clearEffect() {
        LogWrapper.info(TAG, "[clearEffect]")
        // The statistics report with "none" is sent before the repository is cleared.
        componentViewModel.getBeautyStatisticsReport()?.reportFilterEffect(null, "none")
        getRepository()?.updateCommonFilterEffect(null)
    }
}
