/*
 * Keeps one send time per opId in a concurrent map. onRequest stamps it, onResponse removes it and
 * logs the elapsed milliseconds, and a retry or discard drops it so no cost is logged.
 */
package tv.athena.live.streambase.services

import tv.athena.live.streambase.services.logutil.SLog

/**
 * Follows each operation over the line: sent, retried, discarded or answered, with the time it took.
 */
object LineProtocolTest {
    private const val TAG = "LineProtocolTest"
    private val sentAt = java.util.concurrent.ConcurrentHashMap<Int, Long>()

    fun onRequest(opId: Int, seq: Long, max: Int, min: Int, channel: IChannel?) {
        // A second request with the same opId overwrites the stamp, so the cost runs from the
        // latest send.
        sentAt[opId] = System.currentTimeMillis()
        SLog.debug(TAG, "request opId=$opId seq=$seq max=$max min=$min sid=${channel?.subSid}")
    }

    fun onResponse(opId: Int) {
        // With no stamp, as after a retry or discard, nothing is logged.
        val start = sentAt.remove(opId) ?: return
        SLog.debug(TAG, "response opId=$opId cost=${System.currentTimeMillis() - start}ms")
    }

    fun onOperationRetry(opId: Int) {
        sentAt.remove(opId)
        SLog.debug(TAG, "retry opId=$opId")
    }

    fun onOperationDiscard(opId: Int) {
        sentAt.remove(opId)
        SLog.warn(TAG, "discard opId=$opId")
    }
}
