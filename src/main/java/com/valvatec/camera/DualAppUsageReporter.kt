package com.valvatec.camera

import com.yy.mobile.util.log.MLog
import java.util.UUID

/**
 * Keeps one usage session per dual-space app: DualAppManager starts a new session each time it
 * launches the app, and the page reports of that app carry the session's id.
 */
object DualAppUsageReporter {
    private const val TAG = "DualAppUsageReporter"

    private val sessions = HashMap<String, String>()

    @JvmStatic
    @Synchronized
    fun recordStart(packageName: String) {
        val sessionId = UUID.randomUUID().toString()
        sessions[packageName] = sessionId
        MLog.logInfo(TAG, "recordStart: $packageName, session: $sessionId")
    }

    /** The id of the app's current session; empty when the app was not started in this process. */
    @JvmStatic
    @Synchronized
    fun getDualAppSessionId(packageName: String, desc: String): String {
        val sessionId = sessions[packageName] ?: ""
        MLog.logInfo(TAG, "getDualAppSessionId: $packageName ($desc) -> $sessionId")
        return sessionId
    }
}
