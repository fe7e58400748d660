/*
 * Backs the sticker effect view pager. It uses the BeautyComponentContext for reloading, syncing
 * and group data, and the StickerComponentViewModel's render repository state for text-sticker
 * notifications. Both constructor arguments are required, so context calls run directly, while the
 * repository itself may be null.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.sticker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.ui.business.effect.kind.StickerRenderRepository
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.memberFlow

class StickerEffectViewPageViewModel(private val beautyContext: BeautyComponentContext, private val componentViewModel: StickerComponentViewModel) : ViewModel() {

    companion object {
        private const val TAG = "StickerEffectViewPageViewModel"
    }

    /**
     * Hands on the StateFlow rather than its value, so memberFlow receives the repository state
     * even while it is null.
     */
    private val renderRepositoryFlow: StateFlow<StickerRenderRepository?>
        get() {
            return componentViewModel.renderRepositoryState
        }

    fun reloadEffectData(isReloadIfNecessaryDataUnready: Boolean) {
        beautyContext.commonService.loadComponentsWhenReady(beautyContext.componentManager, isReloadIfNecessaryDataUnready)
    }

    suspend fun fetchStickerData() {
        LogWrapper.info(TAG, "[fetchStickerData]")
        beautyContext.coreEffectDataApi.syncEffectList()
    }

    /**
     * memberFlow maps each repository to one of its flows within viewModelScope.
     */
    fun applyMultiTextNotify() = renderRepositoryFlow.memberFlow(viewModelScope) {
        it.multiTextStickerFlow
    }

    fun clickTheSameTextSticker() = renderRepositoryFlow.memberFlow(viewModelScope) { it.textStickerUpdatedFlow }
    fun readyTextStickerNotify() = renderRepositoryFlow.memberFlow(viewModelScope) { it.previewTextStickerFlow }
    fun getEffectGroupsFlow() = beautyContext.coreEffectDataApi.observeEffectGroupList()
    fun setPanelVisible(visible: Boolean) {
        // Panel visibility sets sticker editing mode, but only on a repository already present;
        // with none set, the call is dropped.
        componentViewModel.renderRepositoryState.value?.run {
            setStickerEditing(visible)
        }
    }
}
