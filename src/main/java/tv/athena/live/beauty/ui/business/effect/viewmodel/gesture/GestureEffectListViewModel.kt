/*
 * Applies a server-provided effect to one gesture and exposes which effect that gesture currently
 * has. The view model reads the gesture repository through componentViewModel. effectFlow mirrors
 * the repository entry whose gestureId matches. applyEffect downloads the effect files, swaps the
 * matching entry in a copied list and writes that list back to the repository. Because effectFlow
 * follows the repository, a second applyEffect with the same effect id returns early without
 * downloading.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.gesture

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.gesture.GestureComponentViewModel
import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.effect.getEffectFilePath
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.GestureEffect
import tv.athena.live.beauty.ui.business.effect.kind.GestureEffectRepository
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.ui.newui.effect.removeLastMatching
import tv.athena.live.beauty.utils.EffectUtils
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.memberFlow
import tv.athena.live.beauty.component.common.videoEffectService

/**
 * 记录每种手势需要挂载的滤镜信息
 */
class GestureEffectListViewModel(
    private val gestureId: Int,
    private val componentContext: BeautyComponentContext,
    private val componentViewModel: GestureComponentViewModel
) : ViewModel() {
    companion object {
        private const val TAG = "GestureEffectListViewModel"
    }

    /**
     * Holds the LoadEffectUtils object, so the portrait and landscape downloads go through the
     * same loader.
     */
    private val loadEffectUtils = LoadEffectUtils

    /**
     * 获得当前手势挂载的滤镜
     */
    val effectFlow = repository?.run {
        // The lambda maps each emitted gesture list to the first entry matching this view model's
        // gestureId, or to null when that gesture has no effect.
        gestureEffects.memberFlow(viewModelScope) {
            MutableStateFlow(
                it.find { gesture ->
                    gesture.gestureId == gestureId
                }
            )
        }.run {
            // The flow is seeded with the current match and then fed on viewModelScope. If the
            // repository is null when this view model is built, effectFlow stays null for its
            // whole life.
            MutableStateFlow(
                repository?.gestureEffects?.value?.firstOrNull { gesture -> gesture.gestureId == gestureId }
            ).also { seededFlow ->
                viewModelScope.launch {
                    collect {
                        // Writes only on change, so an emission equal to the current entry leaves
                        // the seeded value untouched.
                        if (it != seededFlow.value) {
                            seededFlow.value = it
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-read on each access, so applyEffect sees the repository that is current at call time,
     * while effectFlow binds only at construction.
     */
    private val repository: GestureEffectRepository? get() = componentViewModel.gestureRepoFlow.value

    private val effectDataApi: ICoreEffectDataApi get() = componentContext.coreEffectDataApi

    private val fileDownloadProvider: IFileDownloadProvider get() = componentContext.liveBeautyConfig.fileDownloadProvider

    private val videoEffectService get() = componentContext.commonService.videoEffectService

    /**
     * 应用手势滤镜
     */
    suspend fun applyEffect(effect: ServerEffect, tip: String): Result<Unit> {
        LogWrapper.info(TAG, "[applyEffect] gestureId=$gestureId , effect=$effect")
        // Compares against the mirrored entry. A null flow or a gesture without an effect never
        // matches, so those cases always go on to download.
        if (effectFlow?.value?.effectId == effect.id) {
            LogWrapper.info(TAG, "[applyEffect] same effect return")
            // Re-announces the existing entry, so listeners still get an add event although the
            // list is unchanged.
            repository?.notifyAddGesture(effectFlow!!.value)
            return Result.Success(Unit)
        }
        // The portrait file is required: a null load result ends the call with a failure before
        // the repository is touched.
        val portraitResult = loadEffectUtils
                .loadEffectFile(
                        EffectCacheType.Gesture,
                        effect.id.toString(),
                        effect.name,
                        effect.url,
                        effect.md5,
                        videoEffectService,
                        fileDownloadProvider
                ) ?: return Result.Failure(errorMessage = "资源加载出错~")

        //下载横屏资源
        var gestureLandscapeLocalDir = ""
        // Landscape assets are optional. They are fetched only when the effect supports landscape
        // and has a non-empty url2. They share the portrait md5 but take the name suffix
        // "_landscape", so they go to a separate cache path.
        if(EffectUtils.isSupportLandscape(effectDataApi, effect.id) && !effect.url2.isNullOrEmpty()){
            val landscapeResult = loadEffectUtils
                    .loadEffectFile(
                            EffectCacheType.Gesture,
                            effect.id.toString(),
                            effect.name + "_landscape",
                            effect.url2?:"",
                            effect.md5,
                            videoEffectService,
                            fileDownloadProvider
                    )
            // If the landscape load returns null, the directory stays empty and the effect is
            // still applied with portrait assets only.
            landscapeResult?.let {
                gestureLandscapeLocalDir = getEffectFilePath(EffectCacheType.Gesture, effect.id.toString(), effect.name + "_landscape", effect.md5)
                LogWrapper.d(TAG, "[GestureEffectListViewModel] [applyEffect] landscapeLocalDir = " + gestureLandscapeLocalDir)
            }
        }

        //竖屏资源
        val portraitLocalDir = getEffectFilePath(EffectCacheType.Gesture, effect.id.toString(), effect.name, effect.md5)
        // Passes both the loaded portrait file path and its computed cache directory, plus the
        // landscape directory, which may be empty.
        val gestureEffect = GestureEffect(
                effect.id,
                effect.name,
                gestureId,
                portraitResult.filePath,
                portraitLocalDir,
                tip,
                gestureLandscapeLocalDir
        )

        // Copies the repository's current list so the edits are made on a copy and not on the live
        // value. With no repository, the copy starts empty.
        val list = ArrayList<GestureEffect>().apply {
            repository?.gestureEffects?.value?.let {
                addAll(it)
            }
        }
        //移除原有
        list.removeLastMatching {
            (it.gestureId == gestureId).also { remove ->
                if (remove) {
                    // A cancel is reported only for an entry the predicate approves for removal,
                    // that is, one with this gestureId.
                    componentViewModel.statisticsReport?.reportEffectCancel(it.effectId, it.name)
                    LogWrapper.info(TAG, "[applyEffect] remove last gestureId=$gestureId, effect=$effect")
                }
            }
        }
        LogWrapper.info(TAG, "[applyEffect] add new gestureId=$gestureId, effect=$effect")
        // The new entry is appended at the end of the list.
        list.add(gestureEffect)
        // When the repository is null, the update is skipped, yet the method still returns
        // success.
        repository?.updateGestureEffectList(list)

        LogWrapper.info(TAG, "[GestureEffectListViewModel] [applyEffect] gestureEffect = $gestureEffect")
        return Result.Success(Unit)
    }
}
