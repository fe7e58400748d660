/*
 * Collects operations under string keys and runs them later in one batch. A second addPending with
 * the same key replaces the first, so each key runs at most once per batch.
 */
package tv.athena.live.videoeffect.api.util

import android.util.Log

class MethodPendingHandler {

    companion object {
        const val TAG = "MethodPendingHandler"
    }

    // key 用于去重，防止多次调用
    private val pendingOps = hashMapOf<String /*key*/, Runnable /*exOp*/>()

    fun clearPending() {
        pendingOps.clear()
    }


    fun runPending() {
        // A HashMap does not keep insertion order, so operations may run in a different order than
        // they were added. An operation that throws is logged and the rest still run.
        pendingOps.forEach {
            val key = it.key
            val exOp = it.value
            LogWrapper.logInfo(TAG, "-> $key")
            try {
                exOp.run()
            } catch (throwable: Throwable) {
                LogWrapper.logInfo(TAG, "run exception: ${Log.getStackTraceString(throwable)}")
            }
        }
        clearPending()
    }

    fun addPending(key: String, exOp: Runnable) {
        LogWrapper.logInfo(TAG, "pending: $key")
        pendingOps[key] = exOp
    }
}
