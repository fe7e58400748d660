/*
 * Builds a StickerDragViewModel from the fragment's componentContext and componentViewModel,
 * whatever modelClass is asked for; both must be non-null when create runs, or the !! throws.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.drag.StickerDragViewModel

class StickerDragViewModelFactory(
    val fragment: StickerDragFakerFragment
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val context = fragment.componentContext!!
        val model = fragment.componentViewModel!!
        return StickerDragViewModel(context, model) as T
    }
}
