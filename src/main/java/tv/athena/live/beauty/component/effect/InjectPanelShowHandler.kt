/*
 * Handler that opens the effect panel at the groupBid taken from JSON params, using the supplied
 * fragment manager.
 */
package tv.athena.live.beauty.component.effect

import androidx.fragment.app.FragmentManager
import org.json.JSONObject
import tv.athena.live.beauty.ui.api.PanelShowParams

internal class InjectPanelShowHandler(private val model: EffectComponentViewModel) :
		Function2<JSONObject, FragmentManager, Boolean?> {
	/**
	 * Does not validate groupBid, which is empty when absent, and always returns true.
	 */
	override fun invoke(params: JSONObject, fragmentManager: FragmentManager) : Boolean {
		val groupBid = params.optString("groupBid")
		model.showPanelWithGroup(PanelShowParams(fragmentManager), groupBid)
		return true
	}
}
