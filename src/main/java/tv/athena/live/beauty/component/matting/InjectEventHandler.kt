/*
 * Handles an injected event given as JSON plus a FragmentManager by reading groupBid and effectId
 * and rejecting the call when either is absent. Otherwise it passes a callback to the view model's
 * accessUseEffectEvent. That callback posts an update to an already shown view page or opens the
 * panel on that group.
 */
package tv.athena.live.beauty.component.matting

import androidx.fragment.app.FragmentManager
import org.json.JSONObject
import tv.athena.live.beauty.component.base.Event
import tv.athena.live.beauty.component.base.EventParam
import tv.athena.live.beauty.component.matting.data.MattingViewPageUpdateInfo
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.utils.LogWrapper

private class InjectEventHandler(
    private val event: Event,
    private val viewModel: MattingComponentViewModel,
    private val param: EventParam
) : (JSONObject, FragmentManager) -> Boolean? {

    override fun invoke(params: JSONObject, fragmentManager: FragmentManager): Boolean? {
        val groupId = params.optString("groupBid")
        val effectId = params.optInt("effectId")
        LogWrapper.info("MattingComponentViewModel", "[initInjectEventHandler] dispatch event:$event groupBid:$groupId effectId:$effectId")
        // optInt gives 0 for a missing or non-numeric effectId, so 0 counts as absent; for
        // example, {"groupBid":"g1"} returns false.
        if (groupId.isNullOrEmpty() || effectId == 0) {
            return false
        }

        viewModel.accessUseEffectEvent(param) {

            if (viewModel.isViewPageShown) {
                LogWrapper.info("MattingComponentViewModel", "[initInjectEventHandler] dispatch event update panel")
                viewModel._viewPageUpdateInfo.post(MattingViewPageUpdateInfo(groupId))
            } else {
                val params = PanelShowParams(fragmentManager)
                viewModel.showPanel(params, groupId)
            }

        }

        // True means the input was accepted, not that the panel was updated or shown.
        return true
    }

}
