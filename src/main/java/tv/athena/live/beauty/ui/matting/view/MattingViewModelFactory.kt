/*
 * A ViewModel factory that builds the matting page view model from the fragment's component
 * context and component view model.
 */
package tv.athena.live.beauty.ui.matting.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import tv.athena.live.beauty.ui.matting.viewmodel.MattingEffectViewPageViewModel

internal class MattingViewModelFactory(
        private val fragment: MattingEffectViewPageDialogFragment
) : ViewModelProvider.Factory {
    /**
     * This ignores modelClass and always casts to T. It throws a NullPointerException if either
     * fragment accessor returns null.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MattingEffectViewPageViewModel(
                fragment.componentContextOf()!!,
                fragment.componentViewModelOf()!!
        ) as T
    }
}
