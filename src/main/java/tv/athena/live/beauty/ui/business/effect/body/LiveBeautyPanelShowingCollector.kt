/*
 * Passes each beauty panel showing value to the manager as its cannot-show-body-bad status, so the
 * status is true while the panel is shown and false otherwise.
 */
package tv.athena.live.beauty.ui.business.effect.body

import kotlinx.coroutines.flow.FlowCollector
import app.log.LogHelper

/**
 * 当前 liveBeautyPanel 是否是显示中
 */
private class LiveBeautyPanelShowingCollector(private val manage: BodyEffectManage) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        LogHelper.logBooleanValue("[init] isLiveBeautyPanelShowing:", "BodyEffectManage", value)
        manage.setCannotShowBodyBadStatus(value)
    }


}
