/*
 * Action run after an effect panel is shown: it either updates an already visible emoji page in
 * place or opens the panel at the given group.
 */
package tv.athena.live.beauty.component.effect

import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.business.effect.data.EmojiViewPageUpdateInfo
import tv.athena.live.beauty.utils.LogWrapper

internal class InjectEventPanelAction(
		private val model : EffectComponentViewModel,
		private val groupBid: String,
		private val fragmentManager: FragmentManager
) : () -> Unit {
	override fun invoke() {
		// If the emoji page is showing, tryEmit pushes the groupBid without suspending; otherwise
		// a new panel is shown on the fragment manager.
		if (model.isEmojiViewPageShow()) {
			LogWrapper.info("EffectComponentViewModel", "[initInjectEventHandler] dispatch event update panel")
			model.emojiViewPageUpdateFlow.tryEmit(EmojiViewPageUpdateInfo(groupBid))
		} else {
			model.showPanelWithGroup(
					PanelShowParams(
							fragmentManager
					), groupBid
			)
		}
	}
}
