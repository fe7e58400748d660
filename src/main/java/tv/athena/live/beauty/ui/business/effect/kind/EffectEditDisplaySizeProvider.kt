/*
 * Supplies a MutableStateFlow seeded with the current screen width and height as a pair; each call
 * reads the size again and returns a separate flow.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.flow.MutableStateFlow

import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenHeight
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenWidth

private object EffectEditDisplaySizeProvider : () -> MutableStateFlow<Pair<Int, Int>> {
    override fun invoke() = MutableStateFlow(Pair(getScreenWidth(), getScreenHeight()))
}
