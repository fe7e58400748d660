/*
 * Selector object mapping an EmojiEffectRepository to its current emoji effect flow.
 */
package tv.athena.live.beauty.component.effect

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.business.effect.data.EmojiEffect
import tv.athena.live.beauty.ui.business.effect.kind.EmojiEffectRepository

internal object IsCommonEmojiFlowSelector :
		Function1<EmojiEffectRepository, Flow<EmojiEffect?>?> {
	/**
	 * Returns the repository's curEmojiEffectFlow property as is.
	 */
	override fun invoke(repo: EmojiEffectRepository) = repo.curEmojiEffectFlow
}
