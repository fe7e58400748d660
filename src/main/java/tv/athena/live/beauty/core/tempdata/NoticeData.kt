/*
 * Wraps a notice response: a status code, a message and the notice group payload.
 */
package tv.athena.live.beauty.core.tempdata

import androidx.annotation.Keep

@Keep
internal data class NoticeData(
    val code : Int,
    val msg : String,
    val data : NoticeGroup
)
