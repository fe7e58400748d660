/*
 * Gson-mapped face-white flag stored as an Int that defaults to 0.
 */
package tv.athena.live.beauty.core.api.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class EffectFaceWhiteConfig(
    @SerializedName("isWhite")
    val isWhite: Int = 0,
)
