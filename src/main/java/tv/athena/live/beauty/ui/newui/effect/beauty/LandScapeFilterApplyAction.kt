/*
 * Applies the page view model's filter with both flags true, and does nothing when pageViewModel
 * is null.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

internal class LandScapeFilterApplyAction(private val fragment: BeautyEffectViewPageFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.pageViewModel?.applyFilter(true, true)
    }
}
