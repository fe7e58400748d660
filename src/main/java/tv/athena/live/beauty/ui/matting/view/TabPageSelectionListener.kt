/*
 * Holds the matting pager adapter and is passed to the tab layout's bindViewPager as its listener.
 */
package tv.athena.live.beauty.ui.matting.view

import tv.athena.live.beauty.ui.matting.view.list.MattingEffectViewPageAdapter

internal class TabPageSelectionListener(private val adapter: MattingEffectViewPageAdapter)
