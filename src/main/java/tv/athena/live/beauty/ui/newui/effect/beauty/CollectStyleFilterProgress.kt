/*
 * Collects the flow, passing each value to a StyleFilterProgressCollector for the fragment.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow

suspend fun Flow<Any?>.collectStyleFilterProgress(fragment: BeautyEffectViewPageFragment) {
    collect(StyleFilterProgressCollector(fragment))
}
