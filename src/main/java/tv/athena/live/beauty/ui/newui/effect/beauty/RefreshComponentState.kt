/*
 * Sets the new-beauty state to the opposite of lastSelected, then waits 100 ms.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.delay

internal suspend fun BeautyEffectViewPageFragment.refreshComponentState(lastSelected: Boolean) {
    readComponentViewModel()?.switchNewBeautyState(!lastSelected)
    delay(100)
}
