/*
 * Message reporting the entry state of a media stream, with the entry time in milliseconds; status
 * uses the codes below: entering 0, success 1, failure -1, exit 2.
 */
package tv.athena.live.status

import androidx.annotation.Keep

import tv.athena.core.sly.SlyMessage

@Keep
data class MediaChannelStatusEvent(
    /**
     *  状态
     */
    val status: Int,

    /**
     * 媒体流id
     */
    val mediaStreamId: String,

    /**
     * 进入的时间，毫秒
     */
    val enterTime: Long
) : SlyMessage {
    companion object {
        /**
         * 正在进入频道
         */
        const val ENTERING = 0

        /**
         * 进入频道成功
         */
        const val ENTER_SUCCESS = 1

        /**
         * 进入频道失败
         */
        const val ENTER_FAIL = -1

        /**
         * 退出频道
         */
        const val EXIT = 2
    }
}
