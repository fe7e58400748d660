package tv.athena.live.beauty.core.api.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * 美颜榜单推荐配置
 */
@Keep
data class BeautyRankEffectConfig(
    @SerializedName("period")
    val period: Long,
)
