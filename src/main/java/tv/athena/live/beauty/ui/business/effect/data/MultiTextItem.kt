/*
 * Holds one sticker text at a fixed index, its position percentages, and two StateFlows that keep
 * the latest plane and text properties; updateItemChange routes each property to one flow.
 */
package tv.athena.live.beauty.ui.business.effect.data

import androidx.annotation.Keep
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.utils.LogWrapper

@Keep
data class MultiTextItem(
    var stickerText: String,
    val index: Int
) {
    var xPercent = 0f
    var yPercent = 0f

    private val mPlaneProperty = MutableStateFlow<MultiTextProperty?>(null)
    /**
     * Exposes the mutable flow itself, so callers can also write it.
     */
    val planeStateFlow = mPlaneProperty

    private val mTextStateFlow = MutableStateFlow<MultiTextProperty?>(null)
    val textStateFlow = mTextStateFlow

    /**
     * Any type other than exactly "plane" goes to the text flow; setting a value equal to the
     * current one emits nothing.
     */
    fun updateItemChange(property: MultiTextProperty) {
        if (property.type == "plane") {
            LogWrapper.info(
                "StickerEffectRender",
                "update plane property: $property"
            )
            mPlaneProperty.value = property
        } else {
            LogWrapper.info(
                "StickerEffectRender",
                "update text property: $property"
            )
            mTextStateFlow.value = property
        }
    }

    override fun toString(): String {
        return "MultiTextItem(stickerText='$stickerText', index=$index, mPlaneProperty=$mPlaneProperty, " +
            "textStateFlow=$textStateFlow, xPercent=$xPercent, yPercent=$yPercent)"
    }
}
