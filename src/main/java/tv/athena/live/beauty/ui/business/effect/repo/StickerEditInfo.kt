/*
 * Holds the editable state of one text sticker: its id, text, colour, image url, edit result, text
 * property and saved location. All seven are vars in the data class constructor, so equals and
 * hashCode change whenever any of them is changed.
 */
package tv.athena.live.beauty.ui.business.effect.repo

import tv.athena.live.beauty.ui.business.effect.data.StickerLocation
import tv.athena.live.beauty.ui.business.effect.data.TextProperty
import tv.athena.live.beauty.ui.business.effect.repo.history.impl.TextStickerItem
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor

/**
 * 贴纸编辑信息
 */
data class StickerEditInfo(
    // 文字贴纸Id
    var textStickerId: String?,
    // 文字内容
    var textContent: String,
    // 文字颜色信息
    var textColorInfo: StickerTextColor?,
    /* textSticker对应的图片url */
    var imageUrl: String?,
    /* 编辑结果 */
    var editResult: TextStickerItem? = null,
    // 文字属性
    var textProperty: TextProperty,

    // 位置属性
    var historyLocation: StickerLocation? = null
) {
    /**
     * Prints all seven properties in constructor order, the same shape a data class prints by
     * default.
     */
    override fun toString(): String {
        return "StickerEditInfo(textStickerId=$textStickerId, textContent=$textContent, textColorInfo=$textColorInfo, imageUrl=$imageUrl, editResult=$editResult, textProperty=$textProperty, historyLocation=$historyLocation)"
    }
}
