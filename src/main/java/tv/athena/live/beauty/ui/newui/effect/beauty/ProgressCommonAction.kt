/*
 * Forwards an Int progress, converted by toEffectProgress, to the page view model's
 * setCommonFilterProgress.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.ui.business.effect.toEffectProgress
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope

internal class ProgressCommonAction(private val fragment: BeautyEffectViewPageFragment) :
    (Int) -> Unit {
    override fun invoke(progress: Int) {
        // Runs only once the lifecycle is at least RESUMED, unlike LandScapeCommonAction, which
        // waits only for CREATED.
        fragment.viewLifecycleScope.launchWhenResumed {
            val viewModel = fragment.pageViewModel
            viewModel?.setCommonFilterProgress(progress.toEffectProgress())
        }
    }
}
