/*
 * Builds an EmojiEffectViewPageViewModel from the fragment's component context and component view
 * model, whatever class is requested.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import tv.athena.live.beauty.ui.business.effect.viewmodel.emoji.EmojiEffectViewPageViewModel

internal class EmojiViewPageViewModelFactory(private val fragment: EmojiEffectViewPageDialogFragment) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(p0: Class<T>): T {
        // Both values must be set before creation, because a null one throws NullPointerException.
        return EmojiEffectViewPageViewModel(
            fragment.getComponentContext()!!,
            fragment.componentViewModel!!
        ) as T
    }
}
