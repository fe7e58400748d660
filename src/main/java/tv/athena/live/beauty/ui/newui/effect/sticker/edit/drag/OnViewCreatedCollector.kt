package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import kotlinx.coroutines.flow.FlowCollector

/**
 * Each value of a flow that the fake views depend on (the text stickers' sizes, say) lays the edit layer's fake views
 * out again.
 */
internal class OnViewCreatedCollector<T>(
    private val fragment: StickerDragFakerFragment
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        fragment.dragLayout?.let { StickerDragLayoutRunnable(it, fragment, 1).run() }
    }
}
