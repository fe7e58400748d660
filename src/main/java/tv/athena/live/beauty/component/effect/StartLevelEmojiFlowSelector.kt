/*
 * Selector object mapping an EmojiEffectRepository to its current emoji effect flow.
 */
package tv.athena.live.beauty.component.effect

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.business.effect.data.EmojiEffect
import tv.athena.live.beauty.ui.business.effect.kind.EmojiEffectRepository

internal object StartLevelEmojiFlowSelector :
		Function1<EmojiEffectRepository, Flow<EmojiEffect?>?> {
	/**
	 * Returns the same curEmojiEffectFlow property as IsCommonEmojiFlowSelector.
	 */
	override fun invoke(repo: EmojiEffectRepository) = repo.curEmojiEffectFlow
}
