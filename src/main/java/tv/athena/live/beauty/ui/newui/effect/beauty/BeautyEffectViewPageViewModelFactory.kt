/*
 * Builds the beauty effect page view model from the fragment's component context and view model.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.BeautyEffectViewPageViewModel

/**
 * @des 美颜效果VM工厂
 */
internal class BeautyEffectViewPageViewModelFactory(
    private val fragment: BeautyEffectViewPageFragment
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The requested class is ignored, and this throws if either fragment value is still null.
        return BeautyEffectViewPageViewModel(
            fragment.componentContext!!, fragment.componentViewModel!!
        ) as T
    }
}
