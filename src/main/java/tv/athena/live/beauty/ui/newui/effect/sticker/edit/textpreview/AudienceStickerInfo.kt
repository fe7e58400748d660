/*
 * Holds a sticker's url, position, size and capture dimensions as mutable fields and serialises
 * them to JSON through the shared Gson instance.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.textpreview

import androidx.annotation.Keep

import tv.athena.live.beauty.utils.GsonUtil
import tv.athena.live.beauty.utils.LogWrapper

@Keep
class AudienceStickerInfo {
    var url: String? = null
    var x: Float = 0f
    var y: Float = 0f
    var h: Float = 0f
    var w: Float = 0f
    var capture_w: Float = 0f
    var capture_h: Float = 0f
    /**
     * Returns an empty string instead of throwing when no Gson instance is available or
     * serialisation fails, and logs the failure.
     */
    fun toJson(): String {
        return try {
            GsonUtil.getGson()?.toJson(this) ?: ""
        } catch (e: Exception) {
            LogWrapper.error("AudienceStickerInfo", e.toString())
            ""
        }
    }

    override fun toString(): String {
        return "AudienceStickerInfo(x=$x, y=$y, h=$h, w=$w, capture_w=$capture_w, capture_h=$capture_h, url=$url)"
    }
}
