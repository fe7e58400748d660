/*
 * Applies, switches and clears the style-up effect by writing to the filter repository that the
 * component view model's flow currently holds. applyEffect tries its cases in order: an invalid id
 * clears the style, the current id does nothing, a cached effect is re-applied, and only then is
 * the effect downloaded and loaded. curStyleUpEffect mirrors the repository's style flow, so each
 * path shows up there. The cache is filled only through cacheEffect and is keyed by the effect id
 * as text.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.styleup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.business.effect.data.isIdInvalid
import tv.athena.live.beauty.ui.business.effect.data.loadStyleEffect
import tv.athena.live.beauty.ui.business.effect.kind.FilterEffectRepository
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.memberFlowAsStateFlow
import tv.athena.live.beauty.component.common.videoEffectService

class StyleUpEffectViewModel(
    private val componentContext: BeautyComponentContext,
    private val componentViewModel: BeautyComponentViewModel
) : ViewModel() {
    private val loadEffectUtils: LoadEffectUtils = LoadEffectUtils

    /**
     * Reads the flow's current value; while it is null the updates below do nothing, yet the
     * callers still return success.
     */
    private fun getFilterRepository() = componentViewModel.filterEffectRepositoryFlow.value

    /**
     * Collected in viewModelScope from the repository's styleUpEffectFlow; applyEffect reads its
     * effectId to skip re-applying the selected effect.
     */
    val curStyleUpEffect: StateFlow<FilterEffect.StyleUpEffect?> =
        componentViewModel.filterEffectRepositoryFlow.memberFlowAsStateFlow(viewModelScope) {
            styleUpEffectFlow
        }

    private suspend fun applyNewEffect(serverEffect: ServerEffect): Boolean {
        val videoEffectService = componentContext.commonService.videoEffectService
        val downloadProvider = componentContext.getLiveBeautyConfig().fileDownloadProvider
        // A null from loadStyleEffect makes this return false, which applyEffect turns into a
        // Failure.
        serverEffect.loadStyleEffect(videoEffectService, downloadProvider)?.let {
            getFilterRepository()?.updateStyleFilterEffect(it)
            return true
        }
        return false
    }

    private val effectCache = mutableMapOf<String, FilterEffect.StyleUpEffect>()

    suspend fun applyEffect(effect: ServerEffect): Result<Unit> {
        LogWrapper.info(TAG, "[applyEffect] effect=$effect")
        if (effect.isIdInvalid()) {
            getFilterRepository()?.updateStyleFilterEffect(null)
            return Result.Success(Unit)
        }

        // With the current effectId 12 and a request for id 12, this returns Success with no
        // reload.
        if (effect.id == curStyleUpEffect.value?.effectId) {
            return Result.Success(Unit)
        }

        // A cache hit re-applies the stored object, so a download runs only on a miss.
        if (removeCachedEffect(effect)) {
            return Result.Success(Unit)
        }

        return if (applyNewEffect(effect))
            Result.Success(Unit)
        else
            Result.Failure(errorMessage = "资源加载出错~")
    }

    /** true 表示命中, false 表示未命中 */
    private fun removeCachedEffect(serverEffect: ServerEffect): Boolean {
        // Looks up by the id as text, matching how cacheEffect builds its key.
        val cachedEffect = effectCache[serverEffect.id.toString()]

        if (cachedEffect != null) {
            getFilterRepository()?.run {
                // The fixed values are cleared in place on the cached object, so each switch
                // re-applies it without them.
                if (cachedEffect is FilterEffect.StyleUpEffect.MakeUpEffect) {
                    cachedEffect.fixedValue = null // 这里每次切换去掉
                } else if (cachedEffect is FilterEffect.StyleUpEffect.FilterUpEffect) {
                    cachedEffect.makeUpFixedValue = null // 这里每次切换去掉
                    cachedEffect.effectFixedValue = null // 这里每次切换去掉
                }

                updateStyleFilterEffect(cachedEffect)
            }
            return true
        }
        return false
    }

    fun cacheEffect(faceEffect: FilterEffect.StyleUpEffect) {
        effectCache[faceEffect.effectId.toString()] = faceEffect
    }

    /**
     * Always returns false at once; the emoji check and clearing run later in the coroutine, so
     * the result never reflects them.
     */
    fun checkCanNotUseEffect(): Boolean {
        viewModelScope.launch {
            val innerEffectApi = componentContext.componentManager
                ?.getInnerComponentApi(IInnerEffectComponentApi::class.java)
            val hasMakeUpEmoji = innerEffectApi?.hasMakeUpEmoji()
            LogWrapper.info(TAG, "[checkCanNotUseEffect] hasMakeUpEmoji:$hasMakeUpEmoji")
            // hasMakeUpEmoji is null when the manager or API is missing; comparing with true
            // treats that as false.
            if (true == hasMakeUpEmoji) {
                innerEffectApi?.clearEmojiEffect() // 清除一下
            }
        }
        return false
    }

    fun clearEffect() {
        LogWrapper.info(TAG, "[clearEffect]")
        // Reports a "none" style selection before the repository's style is set to null.
        componentViewModel.beautyStatisticsReport?.reportStyleEffect(null, "none", null)

        getFilterRepository()?.updateStyleFilterEffect(null)
    }

    /**
     * A getter, so each read calls observeSelectedEffects again.
     */
    val serverEffectList: StateFlow<List<ServerEffect>?>
        get() = componentContext.coreEffectDataApi.observeSelectedEffects()

    companion object {
        private const val TAG = "StyleUpEffectViewModel"
    }
}
