/*
 * Black-screen timing settings whose JSON field names are fixed for Gson by SerializedName.
 */
package tv.athena.live.beauty.core.api.bean

import com.google.gson.annotations.SerializedName

data class FocusBlackConfig(
    //开启黑屏
    @SerializedName("isBlack") val isBlack: Boolean,
    //延迟时间
    @SerializedName("delayTime") val delayTime: Int,
    //黑屏间隔时间
    @SerializedName("resumeIntervalTime") val resumeIntervalTime: Int,
    //标识是否开启黑屏
    @SerializedName("resumeLocked") val resumeLocked: Boolean
) {
    /**
     * All-off default: no black screen, zero times, not locked.
     */
    constructor() : this(false, 0, 0, false)
}
