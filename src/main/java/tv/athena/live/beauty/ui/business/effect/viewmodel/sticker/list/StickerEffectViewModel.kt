/*
 * Exposes sticker operations and sticker lists to a UI by routing each one through whichever
 * StickerRenderRepository the shared StickerComponentViewModel holds in renderRepositoryState.
 * Nothing is cached here: each call reads the repository again, so a repository swap applies to
 * the next apply or list read. The lists are derived in viewModelScope from the repository flow.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.business.effect.kind.StickerRenderRepository
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.memberFlowAsStateFlow

class StickerEffectViewModel(
    private val componentViewModel: StickerComponentViewModel
) : ViewModel() {

    companion object {
        private const val TAG = "StickerEffectViewModel"
    }

    private val currentRepositoryFlow: StateFlow<StickerRenderRepository?>
        get() = componentViewModel.renderRepositoryState

    private val currentRepository: StickerRenderRepository?
        get() = currentRepositoryFlow.value

    suspend fun applyEffect(effect: ServerEffect, isImage: Boolean): Result<Unit> {
        LogWrapper.info(TAG, "[applyEffect] effect=$effect")
        // With no repository yet, no effect is applied and the caller gets a Failure instead of an
        // exception.
        return currentRepository?.applyEffect(effect, isImage)
            ?: Result.Failure(errorMessage = "sticker repo is null")
    }

    // Follows the sticker list of whichever repository is current.
    val curImageStickerList: StateFlow<List<StickerEffect.ImageSticker>?>
        get() = currentRepositoryFlow.memberFlowAsStateFlow(viewModelScope) {
            imageStickers.publicState
        }

    /**
     * Same derivation as the image list, reading textStickers instead.
     */
    val curTextStickerList: StateFlow<List<StickerEffect.TextSticker>?>
        get() = currentRepositoryFlow.memberFlowAsStateFlow(viewModelScope) {
            textStickers.publicState
        }
}
