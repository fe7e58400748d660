/*
 * Holds a sticker's position values as a mutable data class: locationX and locationY default to 0,
 * the other constructor fields stay null until set, and four body properties sit outside the
 * constructor, so the generated equals, hashCode and copy ignore them.
 */
package tv.athena.live.beauty.ui.business.effect.data

import androidx.annotation.Keep

@Keep
data class StickerLocation(
    var locationX: Float = 0f,
    var locationY: Float = 0f,
    var leftX: Int? = null,
    var topY: Int? = null,
    var centerX: Int? = null,
    var centerY: Int? = null,
    var viewWidthOccupy: Float? = null,
    var viewHeightOccupy: Float? = null,
    var x: Float? = null,
    var y: Float? = null
) {

    /**
     * The backing field is transient, so serializers that honor that flag skip it.
     */
    @Transient
    var lastLeftX: Int? = null
    @Transient
    var lastTopY: Int? = null

    // 此字段不参与prot字段序列化
    @Transient
    var locationOnScreenLeft: Int? = null
    @Transient
    var locationOnScreenTop: Int? = null

    /**
     * The generated toString prints constructor properties only, so this one also appends the four
     * body fields.
     */
    override fun toString(): String {
        return "StickerLocation(locationX=" + locationX + ", locationY=" + locationY + ", leftX=" + leftX +
                ", topY=" + topY + ", centerX=" + centerX + ", centerY=" + centerY +
                ", viewWidthOccupy=" + viewWidthOccupy + ", viewHeightOccupy=" + viewHeightOccupy +
                ", x=" + x + ", y=" + y + ", lastLeftX=" + lastLeftX + ", lastTopY=" + lastTopY +
                ", locationOnScreenLeft=" + locationOnScreenLeft +
                ", locationOnScreenTop=" + locationOnScreenTop + ")"
    }
}
