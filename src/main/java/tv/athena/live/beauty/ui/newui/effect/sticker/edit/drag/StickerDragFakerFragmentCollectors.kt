/*
 * Extension functions that let StickerDragFakerFragment react to flows: one hands each value to
 * OnViewCreatedCollector, one pushes text sticker updates to the fake view, and one moves a
 * dragged sticker back to its stored place. The revert path finds children of dragLayout by the
 * StickerEffect in their tag, lays them out, notifies position listeners, then updates the drag
 * view model. collectOnViewCreatedFlow and collectRevertPosition suspend until their flow
 * completes, so callers must run them in a coroutine.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.bean.StickerPosition
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.drag.StickerDragViewModel
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper

internal suspend fun <T> StickerDragFakerFragment.collectOnViewCreatedFlow(flow: Flow<T>) {
    flow.collect(OnViewCreatedCollector(this))
}

// Forwards every non-null text sticker update to the fake view while the fragment is resumed.
internal fun StickerDragFakerFragment.observeTextStickerUpdates(model: StickerDragViewModel) {
    val flow = model.curTextStickerUpdate
    viewLifecycleScope().launchWhenResumed {
        flow.collect { stickerEffect ->
            stickerEffect?.let {
                dispatchUpdateTextStickerFakeView(it)
            }
        }
    }
}

// Moves the sticker matching the requested position back to its last stored place,
// falls back when no last place is stored, and clears the request afterwards.
internal suspend fun StickerDragFakerFragment.collectRevertPosition(flow: Flow<StickerPosition?>) {
    flow.collect { position ->
        this@collectRevertPosition.dragLayout?.apply {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val effect = child.tag as? StickerEffect
                // A child matches when its tag is a StickerEffect whose effectId, as text, equals
                // the position name; a null position matches nothing, and the loop checks every
                // child, so each match is handled.
                if (effect != null && effect.effectId.toString() == position?.name) {
                    LogWrapper.info(
                        "StickerDragFakerFragment",
                        "revertStickerLastPosition find " + "target child left = ${child.left}, top = ${child.top}, right = ${child.right}, bottom = ${child.bottom}"
                    )
                    if (effect.location.lastLeftX != null && effect.location.lastTopY != null) {
                        val lastLeft = effect.location.lastLeftX!!
                        val lastTop = effect.location.lastTopY!!
                        LogWrapper.info(
                            "StickerDragFakerFragment",
                            "revertStickerLastPosition find " + "target child lastLeft = $lastLeft, top = $lastTop, "
                        )
                        // Places the child at the stored top-left corner and keeps its current
                        // size, e.g. last (40, 90) with a 100x50 child gives bounds 40, 90, 140,
                        // 140.
                        child.layout(
                            effect.location.lastLeftX!!,
                            effect.location.lastTopY!!,
                            effect.location.lastLeftX!! + child.width,
                            effect.location.lastTopY!! + child.height
                        )
                        requestLayout()
                        dispatchViewPosChange(this, child, child.left, child.top)
                        LogWrapper.info(
                            "StickerDragFakerFragment",
                            "revertStickerLastPosition find " + "target child new Layout left = ${child.left}, top = ${child.top},  right = ${child.right}, bottom = ${child.bottom}"
                        )
                        // The store update and the view model revert wait until the view lifecycle
                        // is resumed, after the layout above has already been applied.
                        viewLifecycleScope().launchWhenResumed {
                            dispatchUpdateStickerPosition(child, false)
                            fetchDragViewModel()?.revertPosition(effect)
                        }
                    } else {
                        LogWrapper.info("StickerDragFakerFragment", "revertStickerLastPosition should delete")
                        // Without a stored place the sticker is deleted (addStickerEffect removes it).
                        fetchDragViewModel()?.addStickerEffect(effect)
                    }
                }
            }
        }
        // Runs after every emission, whether or not a child matched and even when dragLayout is
        // null.
        componentContext?.commonService?.revertStickerPosition?.value = null
    }
}
