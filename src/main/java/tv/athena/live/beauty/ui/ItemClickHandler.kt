package tv.athena.live.beauty.ui

import tv.athena.live.beauty.ui.api.PanelShowParams

/**
 * What an entry of the beauty entry panel does when tapped: opens its panel and says whether it was handled.
 */
interface ItemClickHandler {
    fun onClick(params: PanelShowParams): Boolean

    fun isEnabled(): Boolean = true
}
