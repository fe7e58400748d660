package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import android.graphics.Rect

/**
 * Width-height pair and bounds of a multi-text sticker view.
 */
data class MultiTextStickerViewParams(val whPair: Pair<Int, Int>, val rect: Rect)
