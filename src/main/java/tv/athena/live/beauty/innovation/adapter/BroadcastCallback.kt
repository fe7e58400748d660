/*
 * Receives broadcast messages of a nano protobuf type wrapped in SuccessBody; isRetryable returns
 * false unless overridden.
 */
package tv.athena.live.beauty.innovation.adapter

import com.google.protobuf.nano.MessageNano

interface BroadcastCallback<T : MessageNano> {
    fun onSuccess(successBody: SuccessBody<T>)

    /**
     * 默认为 false。
     */
    fun isRetryable(): Boolean = false
}
