/*
 * Reports the outcome of a sticker audio check: a success flag, a result code and a message.
 */
package tv.athena.live.beauty.core.tempdata.sticker

import androidx.annotation.Keep

@Keep
data class StickerAudioResult(
        val isSuccess: Boolean, // 是否成功
        val checkResult: Int, // 返回值
        val msg: String, // 描述信息
)
