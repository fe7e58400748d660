package tv.athena.live.beauty.ui

import tv.athena.live.beauty.core.api.bean.RedPoint

/**
 * A component's entry in the beauty entry panel: its title, icon, place, "new" dot and tap handler.
 */
class ItemWrapper(
    val text: String,
    val iconId: Int,
    val order: Int,
    val redPoint: RedPoint?,
    val tag: String? = null,
    val clickHandler: ItemClickHandler
)
