/*
 * Flow wrapper that turns a nullable EmojiEffect source into a Boolean flow via
 * IsCommonEmojiCollector.
 */
package tv.athena.live.beauty.component.effect

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.ui.business.effect.data.EmojiEffect

internal class IsCommonEmojiFlow(
		private val source : Flow<EmojiEffect?>
) : Flow<Boolean> {
	/**
	 * Each collect subscribes to the source anew; nothing is cached.
	 */
	override suspend fun collect(collector: FlowCollector<Boolean>) {
		source.collect(IsCommonEmojiCollector(collector))
	}
}
