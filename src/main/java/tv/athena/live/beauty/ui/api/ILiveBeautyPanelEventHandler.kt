package tv.athena.live.beauty.ui.api

import tv.athena.live.beauty.core.api.bean.PanelDetailFragmentType

/**
 * Told when the beauty entry panel, or one of its detail pages, is shown or hidden.
 */
interface ILiveBeautyPanelEventHandler {
    fun onPanelShown(isShown: Boolean) {}

    fun onPanelDetailsShownV2(isShown: Boolean, pageTag: PanelDetailFragmentType) {}
}
