/*
 * Forwards an Int progress, converted by toEffectProgress, to the page view model's
 * setCommonFilterProgress.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.ui.business.effect.toEffectProgress
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope

internal class LandScapeCommonAction(private val fragment: BeautyEffectViewPageFragment) :
    (Int) -> Unit {
    override fun invoke(progress: Int) {
        // launchWhenCreated lets the update run once the lifecycle is at least CREATED, where the
        // other progress actions wait for RESUMED.
        fragment.viewLifecycleScope.launchWhenCreated {
            val viewModel = fragment.pageViewModel
            viewModel?.setCommonFilterProgress(progress.toEffectProgress())
        }
    }
}
