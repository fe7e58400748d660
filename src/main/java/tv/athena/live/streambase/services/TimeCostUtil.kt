package tv.athena.live.streambase.services

import tv.athena.live.streambase.services.base.Operation
import tv.athena.live.streambase.services.logutil.SLog

/**
 * Logs how long each Hydra message took, from its trace id being sent to a message with it coming back.
 */
object TimeCostUtil {
    private const val TAG = "TimeCostUtil"
    private val sent = java.util.concurrent.ConcurrentHashMap<String, Long>()

    fun markSent(traceId: String, operation: Operation) {
        sent[traceId] = System.currentTimeMillis()
        SLog.debug(TAG, "sent $traceId max=${operation.max} min=${operation.min}")
    }

    fun markReceived(traceId: String?) {
        val start = traceId?.let { sent.remove(it) } ?: return
        SLog.debug(TAG, "received $traceId cost=${System.currentTimeMillis() - start}ms")
    }
}
