/*
 * Forwards an Int progress, converted by toEffectProgress, to the page view model's
 * setFilterProgress with true.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.ui.business.effect.toEffectProgress
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope

internal class ProgressFilterAction(private val fragment: BeautyEffectViewPageFragment) :
    (Int) -> Unit {
    override fun invoke(progress: Int) {
        // launchWhenResumed holds the update until the lifecycle reaches RESUMED, and a null view
        // model drops it.
        fragment.viewLifecycleScope.launchWhenResumed {
            val viewModel = fragment.pageViewModel
            viewModel?.setFilterProgress(progress.toEffectProgress(), true)
        }
    }
}
