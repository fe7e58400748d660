/*
 * A function object that returns the adapter's tabNameOf result for a page position and fits the
 * (Int) -> String type.
 */
package tv.athena.live.beauty.ui.matting.view

import tv.athena.live.beauty.ui.matting.view.list.MattingEffectViewPageAdapter

internal class UpdateViewPageTabNameFunction(private val adapter: MattingEffectViewPageAdapter) : Function1<Int, String> {
    override fun invoke(pos: Int): String = adapter.tabNameOf(pos)
}
