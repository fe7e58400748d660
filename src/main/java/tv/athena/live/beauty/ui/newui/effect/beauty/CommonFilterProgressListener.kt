/*
 * A callback taking an integer, such as a seek-bar value, that converts it with toProgressValue
 * and sets it as the page view model's common filter progress.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.ui.business.effect.toProgressValue
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope

internal class CommonFilterProgressListener(
    private val fragment: BeautyEffectViewPageFragment
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        // The update is deferred until the view lifecycle is resumed, and it is skipped when there
        // is no page view model.
        fragment.viewLifecycleScope().launchWhenResumed {
            fragment.readPageViewModel()?.setCommonFilterProgress(value.toProgressValue())
        }
    }
}
