/*
 * Suspending predicate that is true whenever the effect list is non-null, even when empty.
 */
package tv.athena.live.beauty.component.matting.repository

import tv.athena.live.beauty.core.tempdata.ServerEffect

internal class MattingEffectResNotNullCheck {
    suspend operator fun invoke(list: List<ServerEffect>?) = list != null
}
