/*
 * Suspends until the flow ends, passing each value to a LevelEffectInfoCollector bound to the
 * fragment.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.business.effect.data.LevelEffectInfo

internal suspend fun collectLevelEffectInfo(flow: Flow<LevelEffectInfo?>, fragment: EmojiEffectViewPageDialogFragment) {
    flow.collect(LevelEffectInfoCollector(fragment))
}
