/*
 * Message reporting a channel's entry state for the channel given by sid, with the entry time in
 * milliseconds; status holds one of the codes in the companion object.
 */
package tv.athena.live.status

import androidx.annotation.Keep

import tv.athena.core.sly.SlyMessage

@Keep
data class BzChannelStatusEvent(
    val status: Int,
    val sid: String,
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
