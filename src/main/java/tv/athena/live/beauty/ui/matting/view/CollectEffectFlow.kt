/*
 * Collects the flow on the caller's coroutine and hands each value to an EffectCollector bound to
 * the fragment, suspending until the flow completes.
 */
package tv.athena.live.beauty.ui.matting.view

import kotlinx.coroutines.flow.Flow

internal suspend inline fun <T> Flow<T>.collectEffectFlow(fragment: MattingEffectViewPageDialogFragment) {
    val collector = EffectCollector(fragment)
    collect(collector)
}
