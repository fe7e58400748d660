package tv.athena.live.beauty.core.api.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * 美颜下线模式
 */
@Keep
data class BeautyOfflineMode(

    @SerializedName("mode")
    val mode: Int,
) {
}
