/*
 * A MessageNano that carries one max/min type pair and serves as the handle for a broadcast
 * subscription.
 */
package com.duowan.companion.reactnative.yyp

import com.google.protobuf.nano.CodedInputByteBufferNano
import com.google.protobuf.nano.MessageNano

class RnDefaultBroadcastMessage(
    private val maxType: Int,
    private val minType: Int
) : MessageNano() {

    constructor() : this(0, 0)

    override fun toString(): String {
        return "RnDefaultBroadcastMessage{maxType: $maxType, minType: $minType, hash: ${hashCode()}}"
    }

    /**
     * Ignores the input and returns a new instance whose types are both zero.
     */
    override fun mergeFrom(input: CodedInputByteBufferNano?): MessageNano {
        return RnDefaultBroadcastMessage()
    }
}
