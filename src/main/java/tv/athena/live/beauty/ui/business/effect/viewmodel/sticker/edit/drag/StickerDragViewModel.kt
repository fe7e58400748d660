/*
 * Gives a sticker drag and edit screen a view of the current sticker render repository, which is
 * held in the component view model's renderRepositoryState, and passes edit actions on to it.
 * Sticker lists and event flows are built from that state flow, and the text property flows and
 * the multi-text list are started eagerly so they hold a value before anyone collects them. Every
 * action calls the repository through a safe call, so it is skipped while no repository is set.
 * Multi-text item changes reach callbacks through collectMultiPropertyList, which runs in the
 * caller's scope.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.drag

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.ui.business.effect.data.MultiTextProperty
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.business.effect.kind.StickerRenderRepository
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.memberFlow
import tv.athena.live.beauty.utils.memberFlowAsStateFlow

class StickerDragViewModel(private val beautyContext: BeautyComponentContext, private val componentViewModel: StickerComponentViewModel) : ViewModel() {
    companion object {
        private const val TAG = "StickerDragViewModel"
    }

    private val repositoryFlow get() = componentViewModel.renderRepositoryState

    /**
     * Read again on each call, so actions always reach whichever repository is current at that
     * moment.
     */
    private val repository: StickerRenderRepository?
        get() {
            return repositoryFlow.value
        }

    /**
     * The lambda runs with the repository as receiver, while the memberFlow blocks below get it as
     * a parameter.
     */
    val curTextStickerList = repositoryFlow.memberFlowAsStateFlow(viewModelScope) {
        textStickers.publicState
    }

    val curImageStickerList = repositoryFlow.memberFlowAsStateFlow(viewModelScope) {
        imageStickers.publicState
    }

    val curTextStickerUpdate = repositoryFlow.memberFlow(viewModelScope) {
        it.textStickerAddedFlow
    }

    /**
     * Only CommonTextSticker and ColorTextSticker supply a property flow; every other text sticker
     * kind, including multi-text, is dropped, and a null list gives an empty result.
     */
    private val textPropertyFlows = curTextStickerList.map {
        it.orEmpty().mapNotNull {
            when(it) {
                is StickerEffect.TextSticker.CommonTextSticker -> it.propertyFlow
                is StickerEffect.TextSticker.ColorTextSticker -> it.propertyFlow
                else -> null
            }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, listOf())

    private val planeTextPropertyFlows = textPropertyFlows

    /**
     * Multi-text stickers are split off here because they carry two text items and are handled by
     * collectMultiPropertyList instead.
     */
    private val multiTextStickers = curTextStickerList.map {
        it.orEmpty().filterIsInstance<StickerEffect.TextSticker.MultiTextSticker>()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, listOf())

    fun getTextPropertyFlows() = planeTextPropertyFlows

    fun stopRender() {
        repository?.releaseRender()
    }

    fun setRenderSize(width: Int, height: Int) {
        repository?.updateRenderSize(width, height)
    }

    fun applyStickerEffect(stickerEffect: StickerEffect) {
        repository?.scheduleStickerPositionUpdate(stickerEffect)
    }

    // Each new multi-text sticker list cancels the previous collectors and starts one per item.
    fun collectMultiPropertyList(scope: CoroutineScope, firstItemUpdate: (MultiTextProperty) -> Unit, secondItemUpdate: (MultiTextProperty) -> Unit) {
        // This runs in the caller's scope, so it stops when that scope is cancelled, not when the
        // view model is cleared.
        scope.launch {
            var job: Job? = null
            multiTextStickers.collect {
                // Cancelling the previous job also cancels all of its child collectors, so
                // stickers from an older list stop sending to the callbacks.
                job?.cancel()
                job = this.launch {
                    // Each sticker gets two child collectors. A list of two multi-text stickers
                    // starts four, and both stickers' first items feed the same firstItemUpdate.
                    it.forEach { multiTextSticker ->
                        this.launch {
                            // combine emits only once both flows have a value. For example, a
                            // plane with w 120 and h 0 yields the text value, and a null result is
                            // never passed to the callback.
                            multiTextSticker.textItemFirst.planeStateFlow.combine(multiTextSticker.textItemFirst.textStateFlow) { plane, text ->
                                LogWrapper.info(TAG, "first plane $plane , text $text")
                                // The plane property wins unless it has no size yet.
                                plane?.let { if (it.h == 0f || it.w == 0f) text else it } ?: text
                            }.collect { it?.let(firstItemUpdate) }
                        }
                        this.launch {
                            multiTextSticker.textItemSecond.planeStateFlow.combine(multiTextSticker.textItemSecond.textStateFlow) { plane, text ->
                                LogWrapper.info(TAG, "second plane $plane , text $text")
                                plane?.let { if (it.h == 0f || it.w == 0f) text else it } ?: text
                            }.collect { it?.let(secondItemUpdate) }
                        }
                    }
                }
            }
        }
    }

    fun addStickerEffect(stickerEffect: StickerEffect) {
        repository?.removeSticker(stickerEffect)
    }

    fun clickTheSameTextSticker() = repositoryFlow.memberFlow(viewModelScope) {
        it.textStickerUpdatedFlow
    }

    fun finishDrag() {
        repository?.notifyFigurationChanged()
    }

    fun moveSticker(stickerEffect: StickerEffect) {
        repository?.updateHierarchy(stickerEffect)
    }

    fun revertPosition(stickerEffect: StickerEffect) {
        // The sticker is used only in this log line; the repository receives just the history
        // label.
        LogWrapper.info(TAG, "updateRevertPosition $stickerEffect")
        repository?.saveStickerHistory("revert Position")
    }

    fun commitEdit() {
        repository?.resetStickerRender()
    }
}
