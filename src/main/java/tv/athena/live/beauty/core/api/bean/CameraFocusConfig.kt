/*
 * Gson-mapped camera focus tip settings, with two tip counts and an interval, each read from the
 * JSON key of the same name.
 */
package tv.athena.live.beauty.core.api.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class CameraFocusConfig(
    @SerializedName("onceTipsCount")
    val onceTipsCount: Int,
    @SerializedName("constTipsCount")
    val constTipsCount: Int,
    @SerializedName("interval")
    val interval: Int
)
