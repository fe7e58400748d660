/*
 * Shows a loading indicator over a layout of the fragment and suspends until the page view model
 * finishes fetching. It then hides the indicator.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import androidx.constraintlayout.widget.ConstraintLayout

import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.ui.newui.utils.LoadingManage
import tv.athena.live.beauty.utils.LogWrapper

suspend fun startLoadingManage(
    fragment: BeautyEffectViewPageFragment,
) {
    LogWrapper.info("BeautyEffectViewPageFragment", "loading manage")
    // requireView throws if the fragment's view does not exist yet.
    val constraintLayout: ConstraintLayout = fragment.requireView().findViewById(R.id.F1)

    val loadingManage = LoadingManage(constraintLayout).apply {
        showLoading()
    }
    // With a null pageViewModel this returns at once. An exception thrown here skips hideLoading.
    fragment.pageViewModel?.ensureFetchFinish()
    loadingManage.hideLoading()
}
