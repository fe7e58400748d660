/*
 * The loop ends only through cancellation, which fires the completion handler once; the first "1"
 * is sent a full minute after start.
 */
package com.dorlania.rtc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * 协程结束时上报 "2"；运行期间每 60 秒上报一次 "1"。
 */
internal suspend fun CoroutineScope.runHeartbeat(reportEvent: (String) -> Unit) {
    val job = coroutineContext[Job]
    job?.invokeOnCompletion {
        reportEvent("2")
    }
    while (true) {
        delay(60_000)
        reportEvent("1")
    }
}
