/*
 * Handles an injected event by reading groupBid and effectId from JSON, logging them, and, when
 * both are set, asking the model to show the panel for the stored event parameter with an
 * InjectEventPanelAction attached.
 */
package tv.athena.live.beauty.component.effect

import androidx.fragment.app.FragmentManager
import org.json.JSONObject
import tv.athena.live.beauty.component.base.Event
import tv.athena.live.beauty.component.base.EventParam
import tv.athena.live.beauty.utils.LogWrapper

internal class InjectEventDispatchHandler(private val event: Event,
					  private val model : EffectComponentViewModel,
					  private val param: EventParam)
	: Function2<JSONObject, FragmentManager, Boolean?> {
	override fun invoke(params: JSONObject, fragmentManager: FragmentManager): Boolean {
		val groupBid = params.optString("groupBid")
		val effectId = params.optInt("effectId")
		LogWrapper.info("EffectComponentViewModel",
					 "[initInjectEventHandler] dispatch event:$event groupBid:$groupBid effectId:$effectId")
		// optString gives an empty string and optInt gives 0 for missing keys, so
		// {"groupBid":"g1","effectId":5} returns true while a missing effectId returns false;
		// effectId serves only as this gate and in the log.
		return if (!groupBid.isNullOrEmpty() && effectId != 0) {
			model.showPanelWithEffect(param,
									InjectEventPanelAction(model, groupBid, fragmentManager))
			true
		} else {
			false
		}
	}
}
