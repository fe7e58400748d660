/*
 * Wraps the adapter's tabNameOf as a function value from position to tab name.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

class TabNameFunction(private val adapter: BeautyEffectViewPageAdapter) : (Int) -> String {
    override fun invoke(position: Int): String = adapter.tabNameOf(position)
}
