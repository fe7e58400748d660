/*
 * Builds the camera focus view model from the fragment's focus view model, beauty context and user
 * scope, ignoring the requested class; each fetch must return non-null or creation throws.
 */
package tv.athena.live.beauty.ui.focus

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class EntShowLiveCameraFocusViewModelFactory(
    private val fragment: EntShowLiveCameraFocusFragment
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(p0: Class<T>): T {
        return EntShowLiveCameraFocusViewModel(
            fragment.fetchFocusViewModel()!!,
            fragment.fetchBeautyContext()!!,
            fragment.fetchUserScope()!!
        ) as T
    }
}
