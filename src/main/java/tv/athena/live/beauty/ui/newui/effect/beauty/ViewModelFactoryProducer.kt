/*
 * Each call builds a new view model factory bound to the given fragment.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import androidx.lifecycle.ViewModelProvider

private class ViewModelFactoryProducer(
    private val fragment: BeautyEffectViewPageFragment
) : () -> ViewModelProvider.Factory {
    override fun invoke() = BeautyEffectViewPageViewModelFactory(fragment)
}
