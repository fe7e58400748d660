/*
 * Applies the page view model's filter with flags true, false, and does nothing when pageViewModel
 * is null.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

internal class LandScapeCommonApplyAction(private val fragment: BeautyEffectViewPageFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.pageViewModel?.applyFilter(true, false)
    }
}
