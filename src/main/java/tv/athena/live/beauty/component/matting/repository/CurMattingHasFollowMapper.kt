/*
 * Function object that returns a matting effect's hasFollowFlow, a nullable flow of Boolean
 * values.
 */
package tv.athena.live.beauty.component.matting.repository

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.matting.model.MattingEffect

internal object CurMattingHasFollowMapper : (MattingEffect) -> Flow<Boolean>? {
    override fun invoke(it: MattingEffect) = it.hasFollowFlow
}
