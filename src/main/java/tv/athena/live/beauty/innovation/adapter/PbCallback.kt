/*
 * Receives a nano protobuf request's result as either a SuccessBody or a FailureBody; getChannel
 * returns null unless overridden.
 */
package tv.athena.live.beauty.innovation.adapter

import com.google.protobuf.nano.MessageNano
import tv.athena.live.beauty.innovation.adapter.api.IChannel

interface PbCallback<T : MessageNano> {
    fun onSuccess(response: SuccessBody<T>)

    fun onFailure(failureBody: FailureBody)

    fun getChannel(): IChannel? {
        return null
    }
}
