/*
 * Pairs an outline and a text colour string; isDefault lies outside data-class equality.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor

import androidx.annotation.Keep

@Keep
data class StickerTextColor(val outline: String, val textColor: String) {
    var isDefault = false
}
