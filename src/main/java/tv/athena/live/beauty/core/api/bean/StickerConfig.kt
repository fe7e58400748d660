/*
 * Gson fills allStickerSize from the JSON key of that name, and the field is null if the key is
 * absent.
 */
package tv.athena.live.beauty.core.api.bean

import com.google.gson.annotations.SerializedName

data class StickerConfig(
    @SerializedName("allStickerSize")
    val allStickerSize: Int?
)
