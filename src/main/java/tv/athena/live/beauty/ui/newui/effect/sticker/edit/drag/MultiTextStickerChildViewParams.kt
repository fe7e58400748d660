package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import android.graphics.Rect

/**
 * Index, width-height pair and bounds of one multi-text sticker child.
 */
data class MultiTextStickerChildViewParams(val index: Int, val whPair: Pair<Int, Int>, val rect: Rect)
