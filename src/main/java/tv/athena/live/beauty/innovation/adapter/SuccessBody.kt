/*
 * Wraps a nano protobuf response; rsp is mutable and null by default.
 */
package tv.athena.live.beauty.innovation.adapter

import androidx.annotation.Keep
import com.google.protobuf.nano.MessageNano

@Keep
data class SuccessBody<T : MessageNano>(
    var rsp: T? = null
)
